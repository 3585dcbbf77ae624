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
					final MainMenu2 rline = new MainMenu2(
							player, this, false, 1);
					SceneController.enqueueDialog(rline);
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
					final MainMenu2 city =
						new MainMenu2(
								player, this, false, 4);
					SceneController.enqueueDialog(city);
					back();
				}
				else if (KeyHandler.isJustPressed(19)) {
					final MainMenu2 path =
						new MainMenu2(
								player, this, false, 2);
					SceneController.enqueueDialog(path);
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
					CatanCanvas.getGameScreen().
						handleInput();
				}
				break;
		}
	}

	public final void back() {
		super.back();
		MainMenu2.clearFlags();
	}

	protected final void onEnter() {
		if (state == 1) {
			CatanCanvas.getGameScreen().
				render();
		}
	}

	private void setState(final int modeBuildsec) {
		switch (modeBuildsec) {
			case 1:
				CatanCanvas.getGameScreen().
					setVisible(false);
				break;
		}
		switch (modeBuildsec) {
			case 0:
				MainMenu2.setFlagsFor(1);
				CatanCanvas.setLeftSlot(2);
				CatanCanvas.setRightSlot(5);
				break;
			case 1:
				MainMenu2.setFlagsFor(5);
				CatanCanvas.getGameScreen().setData(player, false);
				CatanCanvas.getGameScreen().setVisible(true);
				break;
		}
		state = modeBuildsec;
	}
}
