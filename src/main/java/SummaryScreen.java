public final class SummaryScreen extends Screen {

	private final ResourcePanel display;
	private final TableView layout;

	private final int menuY;

	public SummaryScreen(final Player unit) {
		super(unit, false);
		this.display = Engine.getResourcePanel();
		this.layout = Engine.getTableView();
		this.menuY = GameCanvas.layout.getHeight() + 40
				+ GameCanvas.font.height;
	}

	public final void show() {
		display.resetLimits(player);
		GameCanvas.setSlots(0, -1);
	}

	public final void update() {
		if (Input.isJustPressed(4) || Input.isJustPressed(9)) {
			Engine.claimResource(player, display.getSelected());
			back();
			return;
		}
		display.handleInput();
	}

	public final void draw() {
		display.drawBackground();
		display.drawTitle(Strings.getString(23));
		display.drawAll();
		GameCanvas.drawPlayerBar(player.getId());
		layout.drawActions(player);

		GameCanvas.font.drawString(
				GameCanvas.graphics, Strings.getString(24), 160, menuY - 1,
				33);

		GameCanvas.font.drawString(
				GameCanvas.graphics, Strings.getString(25), 160, menuY + 1,
				17);
	}
}
