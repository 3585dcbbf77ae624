import javax.microedition.lcdui.Graphics;

public final class CountdownScreen extends BaseScene {

	private final TableView panel = SceneController.getUnitSelector();

	private final SlotSelectView board = SceneController.getInputHandler();

	private final int target;

	private int remaining;

	private final String titleText;

	private String promptText;

	private int result;

	public CountdownScreen(Unit locationInfo, int target) {
		super(locationInfo, true);
		this.target = target;
		this.remaining = target;
		this.titleText = LocaleStrings.getString(19);
		this.promptText = LocaleStrings.wrapString(21, String.valueOf(this.target));
	}

	public final void onShow() {
		board.setMaxGain(unit, target);
		board.setSelected(result);
		CatanCanvas.setSlots(-1, 8);
	}

	public final void update() {
		if (KeyHandler.isJustPressed(10)) {
			result = board.getSelected();
			onShow();
			return;
		} else if (KeyHandler.isJustPressed(9)
				|| KeyHandler.isJustPressed(4)) {
			if (board.getTotalGained() == target) {
				SceneController.sendSplitTransfer(unit, board.getBonus(), null, unit,
						false);
				back();
				return;
			}
		} else {
			board.handleInput();
			if (target - board.getTotalGained() != remaining) {
				remaining = target - board.getTotalGained();
				if (remaining == 0) {
					CatanCanvas.setLeftSlot(0);
					promptText = LocaleStrings.getString(28);
					return;
				} else {
					promptText = LocaleStrings.wrapString(21, String.valueOf(remaining));
					CatanCanvas.setLeftSlot(-1);
				}
			}
		}

	}

	protected final void onEnter() {
		board.render();
		board.drawTitle(titleText);
		board.drawCenteredImage(TableView.getDeselectIcon());
		board.drawAll();
		CatanCanvas.drawPlayerBar(unit.getId());
		panel.drawActions(unit);
		Graphics gfx = CatanCanvas.graphics;
		CatanCanvas.font.drawString(gfx, promptText, 160, 120, 17);
	}
}
