/*
 * Base for boxes at a fixed position and size. render skips a hidden component and otherwise
 * stores the canvas's current Graphics in graphics before calling paintContent.
 */
import javax.microedition.lcdui.Graphics;

public abstract class UiComponent {
	protected Graphics graphics;
	protected final int offsetX;
	protected final int offsetY;
	protected final int width;
	protected final int height;

	private boolean visible = true;

	protected abstract void paintContent();

	public UiComponent(int x, int y, int width, int height) {
		this.offsetX = x;
		this.offsetY = y;
		this.width = width;
		this.height = height;
	}

	public final void render() {
		if (visible) {
			graphics = CatanCanvas.graphics;
			paintContent();
		}
	}

	public final void setVisible(boolean v) {
		visible = v;
	}
}
