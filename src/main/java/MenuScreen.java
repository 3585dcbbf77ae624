/**
 * Switches between two states, and onShow always starts in state 1. State 1 shows the standings
 * screen and passes input to it; key 10 moves to state 0. State 0 hides the standings and runs the
 * navigator; there key 10 leaves the game and key 9 returns to state 1.
 */
public final class MenuScreen extends BaseScene {

	private int state = 0;

	public MenuScreen(Unit unit) {
		super(unit, true);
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
			CatanCanvas.getStandingsScreen().handleInput();
			return;
		case 0:
			if (KeyHandler.isJustPressed(10)) {
				SceneController.leaveGame(true);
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
			CatanCanvas.getStandingsScreen().setVisible(false);
			CatanCanvas.setSlots(2, 1);
			break;
		case 1:
			CatanCanvas.getStandingsScreen().setData(unit, true);
			CatanCanvas.getStandingsScreen().setVisible(true);
			break;
		}
		state = newState;
	}

	protected final void draw() {
		if (state == 1) {
			CatanCanvas.getStandingsScreen().render();
		}
	}

	public final void onHide() {
	}
}
