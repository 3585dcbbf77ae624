import javax.microedition.lcdui.Image;

public final class IntroScreen extends BaseScene {
	public static boolean introRunning = false;
	private long timeLeft = 0L;
	private final Panel timeline;

	public IntroScreen(Unit portraitUnit, String messageText) {
		super(portraitUnit, true);
		timeline = Panel.createFloating(LocaleStrings
				.getString(13), 160, 120, 304,
				3,
				CatanCanvas
						.layout);
		timeline.textAlign = 1;
		MenuItem item;
		(item = MenuItem
				.createIcon(CatanCanvas
						.getPortrait(
								portraitUnit
										.getType(),
								true)))
				.data = new Image[]{
						CatanCanvas
								.getGuiSymbol(25)
				};
		timeline
				.addItem(item);
		timeline
				.addItem(MenuItem
						.createLabel(messageText));
	}

	public final void start() {
		timeLeft = 1L;
		CatanCanvas.setSlots(-1, -1);
		timeline.open();
		introRunning = true;
	}

	public final void back() {
		super.back();
		timeline.close();
	}

	public final void pause() {
		timeline.close();
	}

	public final void update() {
		if (timeLeft <= 0L) {
			if (!(KeyHandler.isJustPressed(4) || KeyHandler.isJustPressed(9))) {
				timeline.handleInput();
			} else {
				timeline.close();
				introRunning = false;
				this.back();
			}
		}

	}

	public final void onEnter() {
	}

	public final void tick() {
		if (timeLeft > 0L) {
			timeLeft -= CatanCanvas.frameDelta;
		} else {
			CatanCanvas.setLeftSlot(0);
		}

	}
}
