public final class BuildMenuScreen extends Screen {

	private int state =
		0;

	public BuildMenuScreen(final Player unit) {
		super(unit, true);
	}

	public final void show() {
		setState(0);
	}

	public final void update() {
		switch (state) {
			case 0:
				if (Input.isJustPressed(10)) {
					final TurnScreen rline = new TurnScreen(
							player, this, false, 1);
					Engine.enqueueDialog(rline);
					back();
				}
				else if (Input.isJustPressed(9)) {
					final String mess =
						Strings.getString(22);
					GameCanvas.showMessage(
							Strings.getString(12), mess);
				}
				else if (Input.isJustPressed(23)) {
					back();
					return;
				}
				else if (Input.isJustPressed(22)) {
					setState(1);
				}
				else if (Input.isJustPressed(12)) {
					final TurnScreen city =
						new TurnScreen(
								player, this, false, 4);
					Engine.enqueueDialog(city);
					back();
				}
				else if (Input.isJustPressed(19)) {
					final TurnScreen path =
						new TurnScreen(
								player, this, false, 2);
					Engine.enqueueDialog(path);
					back();
				}
				else {
					Engine.getSceneView().handleInput();
				}
				break;
			case 1:
				if (Input.isJustPressed(10)) {
					setState(0);
				}
				else {
					GameCanvas.getGameScreen().
						handleInput();
				}
				break;
		}
	}

	public final void back() {
		super.back();
		TurnScreen.clearFlags();
	}

	protected final void draw() {
		if (state == 1) {
			GameCanvas.getGameScreen().
				draw();
		}
	}

	private void setState(final int modeBuildsec) {
		switch (modeBuildsec) {
			case 1:
				GameCanvas.getGameScreen().
					setActive(false);
				break;
		}
		switch (modeBuildsec) {
			case 0:
				TurnScreen.setFlagsFor(1);
				GameCanvas.setLeftSlot(2);
				GameCanvas.setRightSlot(5);
				break;
			case 1:
				TurnScreen.setFlagsFor(5);
				GameCanvas.getGameScreen().setPlayer(player, false);
				GameCanvas.getGameScreen().setActive(true);
				break;
		}
		state = modeBuildsec;
	}
}
