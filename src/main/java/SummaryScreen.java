public final class SummaryScreen extends BaseScene {

	private final SlotSelectView display;
	private final TableView layout;

	private final int menuY;

	public SummaryScreen(final Unit unit) {
		super(unit, false);
		this.display = SceneController.getResourcePanel();
		this.layout = SceneController.getTableView();
		this.menuY = CatanCanvas.layout.getHeight() + 40
				+ CatanCanvas.font.height;
	}

	public final void show() {
		display.resetLimits(player);
		CatanCanvas.setSlots(0, -1);
	}

	public final void update() {
		if (KeyHandler.isJustPressed(4) || KeyHandler.isJustPressed(9)) {
			SceneController.claimResource(player, display.getSelected());
			back();
			return;
		}
		display.handleInput();
	}

	public final void draw() {
		display.drawBackground();
		display.drawTitle(LocaleStrings.getString(23));
		display.drawAll();
		CatanCanvas.drawPlayerBar(player.getId());
		layout.drawActions(player);

		CatanCanvas.font.drawString(
				CatanCanvas.graphics, LocaleStrings.getString(24), 160, menuY - 1,
				33);

		CatanCanvas.font.drawString(
				CatanCanvas.graphics, LocaleStrings.getString(25), 160, menuY + 1,
				17);
	}
}
