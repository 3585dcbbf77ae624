/*
 * Has a player pick exactly target resources in the shared slot picker, shows how many are still
 * to pick, and sends the picked amounts as a transfer before leaving the screen.
 */
import javax.microedition.lcdui.Graphics;

public final class CountdownScreen extends BaseScene {

	private final TableView table = SceneController.getTableView();

	private final SlotSelectView picker = SceneController.getResourcePanel();

	private final int target;

	private int remaining;

	private final String titleText;

	private String promptText;

	private int selection;

	public CountdownScreen(Unit unit, int target) {
		super(unit, true);
		this.target = target;
		this.remaining = target;
		this.titleText = LocaleStrings.getString(19);
		this.promptText = LocaleStrings.wrapString(21, String.valueOf(this.target));
	}

	public final void onShow() {
		picker.setMaxGain(unit, target);
		picker.setSelected(selection);
		CatanCanvas.setSlots(-1, 8);
	}

	public final void update() {
		// Key 10 saves the picker's cursor and reapplies the picker setup from onShow.
		if (KeyHandler.isJustPressed(10)) {
			selection = picker.getSelected();
			onShow();
			return;
		} else if (KeyHandler.isJustPressed(9)
				|| KeyHandler.isJustPressed(4)) {
			// Confirming with key 9 or 4 does nothing until the picked total equals target.
			if (picker.getTotalGained() == target) {
				SceneController.sendSplitTransfer(unit, picker.getGained(), null, unit,
						false);
				back();
				return;
			}
		} else {
			picker.handleInput();
			// The prompt is rebuilt only when the remainder changes; e.g. target 4 with 1 picked
			// shows 3, and 0 switches to the done prompt and sets the left slot to 0.
			if (target - picker.getTotalGained() != remaining) {
				remaining = target - picker.getTotalGained();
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

	protected final void draw() {
		picker.render();
		picker.drawTitle(titleText);
		picker.drawCenteredImage(TableView.getDeselectIcon());
		picker.drawAll();
		CatanCanvas.drawPlayerBar(unit.getId());
		table.drawActions(unit);
		Graphics gfx = CatanCanvas.graphics;
		// Anchor 17 is HCENTER | TOP, so the prompt is centred on x 160 with its top at y 120.
		CatanCanvas.font.drawString(gfx, promptText, 160, 120, 17);
	}
}
