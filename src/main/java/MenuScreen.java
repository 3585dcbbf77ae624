public final class MenuScreen extends BaseScene {

	private int state = 0;

	public MenuScreen(Unit header) {
		super(header, true);
	}

	public final void onShow() {
		setState(1);
	}

	public final void update() {

		switch (state) {

		case 1:
			if (KeyHandler.isJustPressed(10)) {
				setState(0);
				return;
			}
			CatanCanvas.getGameScreen().handleInput();
			return;
		case 0:
			if (KeyHandler.isJustPressed(10)) {
				SceneController.resetScreen(true);
				return;
			}
			if (KeyHandler.isJustPressed(9)) {
				setState(1);
				return;
			}
			SceneController.getNavigator().handleInput();
			break;
		}
	}

	private void setState(int newState) {
		switch (newState) {
		case 0:
			CatanCanvas.getGameScreen().setVisible(false);
			CatanCanvas.setSlots(2, 1);
			break;
		case 1:
			CatanCanvas.getGameScreen().setData(unit, true);
			CatanCanvas.getGameScreen().setVisible(true);
			break;
		}
		state = newState;
	}

	protected final void onEnter() {
		if (state == 1) {
			CatanCanvas.getGameScreen().render();
		}
	}

	public final void onHide() {
	}
}
