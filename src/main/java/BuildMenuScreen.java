/**
 * Main-phase hub for a human turn. In state 0, keys 10, 12 and 19 open a MainMenu2 in mode 1, 4 or
 * 2, with this scene passed in, and then leave via back. Key 9 shows message 22, key 23 leaves,
 * and any other input goes to the board navigator. Key 22 switches to state 1, where the standings
 * screen gets the input and the drawing until key 10 returns to state 0. setState sets the
 * shortcuts and slot buttons for each state.
 */
public final class BuildMenuScreen extends BaseScene {

	private int state =
		0;

	public BuildMenuScreen(final Unit unit) {
		super(unit, true);
	}

	public final void onShow() {
		setState(0);
	}

	public final void update() {
		switch (state) {
			case 0:
				if (KeyHandler.isJustPressed(10)) {
					final MainMenu2 menu = new MainMenu2(
							player, this, false, 1);
					SceneController.enqueueDialog(menu);
					back();
				}
				else if (KeyHandler.isJustPressed(9)) {
					final String mess =
						LocaleStrings.getString(22);
					CatanCanvas.showMessage(
							LocaleStrings.getString(12), mess);
				}
				else if (KeyHandler.isJustPressed(23)) {
					back();
					return;
				}
				else if (KeyHandler.isJustPressed(22)) {
					setState(1);
				}
				else if (KeyHandler.isJustPressed(12)) {
					final MainMenu2 trade =
						new MainMenu2(
								player, this, false, 4);
					SceneController.enqueueDialog(trade);
					back();
				}
				else if (KeyHandler.isJustPressed(19)) {
					final MainMenu2 build =
						new MainMenu2(
								player, this, false, 2);
					SceneController.enqueueDialog(build);
					back();
				}
				else {
					SceneController.getNavigator().handleInput();
				}
				break;
			case 1:
				if (KeyHandler.isJustPressed(10)) {
					setState(0);
				}
				else {
					CatanCanvas.getStandingsScreen().
						handleInput();
				}
				break;
		}
	}

	public final void back() {
		super.back();
		// The shortcuts set in setState are cleared each time this scene leaves.
		MainMenu2.clearShortcuts();
	}

	protected final void draw() {
		if (state == 1) {
			CatanCanvas.getStandingsScreen().
				render();
		}
	}

	private void setState(final int newState) {
		switch (newState) {
			case 1:
				// The standings view is hidden before the second switch fills it with setData, and
				// is then shown again.
				CatanCanvas.getStandingsScreen().
					setVisible(false);
				break;
		}
		switch (newState) {
			case 0:
				MainMenu2.setShortcutsFor(1);
				CatanCanvas.setLeftSlot(2);
				CatanCanvas.setRightSlot(5);
				break;
			case 1:
				MainMenu2.setShortcutsFor(5);
				CatanCanvas.getStandingsScreen().setData(player, false);
				CatanCanvas.getStandingsScreen().setVisible(true);
				break;
		}
		state = newState;
	}
}
