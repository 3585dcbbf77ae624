/**
 * Lets a player pick one resource on the shared resource panel. On key 4 or 9 it sends the choice
 * as a monopoly and closes; any other input goes to the panel. Two explanatory strings are drawn
 * just above and below textY.
 */
public final class SummaryScreen extends BaseScene {

	private final SlotSelectView picker;
	private final TableView table;

	private final int textY;

	public SummaryScreen(final Unit unit) {
		super(unit, false);
		this.picker = SceneController.getResourcePanel();
		this.table = SceneController.getTableView();
		this.textY = CatanCanvas.layout.getHeaderHeight() + 40
				+ CatanCanvas.font.lineHeight;
	}

	public final void onShow() {
		// Limits are reset for this player on each show, before any input reaches the panel.
		picker.resetLimits(player);
		CatanCanvas.setSlots(0, -1);
	}

	public final void update() {
		if (KeyHandler.isJustPressed(4) || KeyHandler.isJustPressed(9)) {
			SceneController.sendMonopoly(player, picker.getSelected());
			back();
			return;
		}
		picker.handleInput();
	}

	public final void draw() {
		picker.render();
		picker.drawTitle(LocaleStrings.getString(23));
		picker.drawAll();
		CatanCanvas.drawPlayerBar(player.getId());
		table.drawActions(player);

		CatanCanvas.font.drawString(
				CatanCanvas.graphics, LocaleStrings.getString(24), 160, textY - 1,
				33);

		CatanCanvas.font.drawString(
				CatanCanvas.graphics, LocaleStrings.getString(25), 160, textY + 1,
				17);
	}
}
