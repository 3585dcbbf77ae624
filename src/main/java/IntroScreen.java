/*
 * Shows a floating panel with a player's portrait, a symbol and a message, and holds it until the
 * player dismisses it; introRunning stays true from start until that dismissal.
 */
import javax.microedition.lcdui.Image;

public final class IntroScreen extends BaseScene {
	public static boolean introRunning = false;
	private long timeLeft = 0L;
	private final Panel panel;

	public IntroScreen(Unit portraitUnit, String messageText) {
		super(portraitUnit, true);
		panel = Panel.createFloating(LocaleStrings
				.getString(13), 160, 120, 304,
				3,
				CatanCanvas
						.layout);
		panel.textAlign = 1;
		MenuItem item;
		(item = MenuItem
				.createIcon(CatanCanvas
						.getPortrait(
								portraitUnit
										.getPortrait(),
								true)))
				.data = new Image[]{
						CatanCanvas
								.getGuiSymbol(25)
				};
		panel
				.addItem(item);
		panel
				.addItem(MenuItem
						.createLabel(messageText));
	}

	public final void start() {
		timeLeft = 1L;
		CatanCanvas.setSlots(-1, -1);
		panel.open();
		introRunning = true;
	}

	public final void back() {
		super.back();
		panel.close();
	}

	public final void closePanel() {
		panel.close();
	}

	/**
	 * Input is ignored while timeLeft is positive; afterwards keys 4 or 9 close the panel, clear
	 * the flag and leave the scene, and any other input goes to the panel.
	 */
	public final void update() {
		if (timeLeft <= 0L) {
			if (!(KeyHandler.isJustPressed(4) || KeyHandler.isJustPressed(9))) {
				panel.handleInput();
			} else {
				panel.close();
				introRunning = false;
				this.back();
			}
		}

	}

	public final void draw() {
	}

	public final void tick() {
		if (timeLeft > 0L) {
			timeLeft -= CatanCanvas.frameDelta;
		} else {
			CatanCanvas.setLeftSlot(0);
		}

	}
}
