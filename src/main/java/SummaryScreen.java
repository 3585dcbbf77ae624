public final class SummaryScreen extends BaseScene {

	private final SlotSelectView display;
	private final TableView layout;

	private final int menuY;

	public SummaryScreen(final Unit unit) {
		super(unit, false);
		this.display = SceneController.getInputHandler();
		this.layout = SceneController.getUnitSelector();
		this.menuY = CatanCanvas.layout.getHeaderHeight() + 40
				+ CatanCanvas.font.lineHeight;
	}

	public final void onShow() {
		display.resetLimits(player);
		CatanCanvas.setSlots(0, -1);
	}

	public final void update() {
		if (KeyHandler.isJustPressed(4) || KeyHandler.isJustPressed(9)) {
			SceneController.sendDistribution(player, display.getSelected());
			back();
			return;
		}
		display.handleInput();
	}

	public final void onEnter() {
		display.render();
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
