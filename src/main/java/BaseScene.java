/**
 * A base for scenes: start calls onShow, and paint renders the board and table views first when
 * built with drawBoard, then draw. Both back and dismiss call SceneController.advanceDialog; unit
 * and player hold the same reference.
 */
public abstract class BaseScene {

	protected final Unit unit;

	protected final Unit player;

	private final boolean drawBoard;

	protected BaseScene(boolean drawBoard) {
		this(null, drawBoard);
	}

	protected BaseScene(Unit unit, boolean drawBoard) {
		this.unit = unit;
		this.player = unit;
		this.drawBoard = drawBoard;
	}

	public void start() {
		onShow();
	}

	public void onShow() {
	}

	public void update() {
	}

	public void tick() {
	}

	public final void paint() {
		if (drawBoard) {
			SceneController.getBoardView().render();
			SceneController.getTableView().render();
		}
		draw();
	}

	protected void draw() {
	}

	public void back() {
		SceneController.advanceDialog();
	}

	public final void dismiss() {
		back();
	}
}
