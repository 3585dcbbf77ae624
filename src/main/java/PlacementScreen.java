import java.util.Vector;

public final class PlacementScreen extends BaseScene {

	public static BaseScene activeScreen = null;

	private int step =
		0;
	private final SlotSelectView board;
	private final TableView tableView;

	private final MainMenu2 owner;
	private int selectedIndex =
		-1;
	private Vector items;
	private Offer pending;
	private final int[] states =
		new int[3];
	private boolean hasValidChoice;
	private final Vector options;
	private int resource;

	public PlacementScreen(
			final Unit unit, final MainMenu2 parent) {
		super(unit, false);
		this.board = SceneController.getInputHandler();
		this.tableView = SceneController.getUnitSelector();
		this.owner = parent;
		options = SceneController.getGame().getTurnOrder();
		SceneController.getTradeAnswers().removeAllElements();
	}

	public final void onShow() {
		setStep(step);
	}

	public final void update() {
		switch (step) {
			case 0:
				if (KeyHandler.isJustPressed(10)) {
					SceneController.getTradeAnswers().removeAllElements();
					SceneController.prependDialog(owner);
					back();
					return;
				}
				if (KeyHandler.isJustPressed(23) && owner.isSixthEnabled()) {
					back();
					return;
				}
				if (KeyHandler.isJustPressed(9) || KeyHandler.isJustPressed(4)) {
					if (hasRequiredResources()) {
						resource = board.getSelected();
						pending = new Offer(player, board.getBonus(), board.getSpent());
						((GameMenuScreen) player).setController(this);
						activeScreen = this;
						SceneController.sendTradeOffer(player, pending);
						setStep(2);
					}
					else {
						CatanCanvas.showMessage(LocaleStrings.getString(2), LocaleStrings.getString(170));
					}
					return;
				}
				board.handleInput();
				updateButtons();
				break;
			case 1:
				if (KeyHandler.isJustPressed(10)) {
					SceneController.getTradeAnswers().removeAllElements();
					if (SceneController.getPacketSender().isNetworked()) {
						final byte[] data = new byte[]
						                             { (byte) (hasValidChoice ? 27
                                                             : 26), (byte) player.getId() };
						final Level packet = MessageHandler.parseMessage(data);
						if (SceneController.connection.isServerSide()) {
							SceneController.connection.sendPacket(packet);
						}
						else {
							SceneController.connection.sendRaw(packet);
						}
					}
					setStep(0);
					return;
				}
				if (KeyHandler.isJustPressed(4) || KeyHandler.isJustPressed(9)) {
					if (!(states[selectedIndex] == 1 ||
							states[selectedIndex] == 3)) {
						final Unit choice = findOption(selectedIndex).owner;
						final String name = choice.getName();
						if (states[selectedIndex] == 2) {
							final String mess = LocaleStrings.wrapString(
									29, name);
							CatanCanvas.showMessage(LocaleStrings.getString(2), mess);
							return;
						}
						final String mess = LocaleStrings.wrapString(
								30, name);
						CatanCanvas.showMessage(LocaleStrings.getString(2), mess);
						return;
					}
					final Offer sel = findOption(selectedIndex);
					SceneController.sendSplitTransfer(player, sel.offered, player, sel.owner, true);
					SceneController.sendSplitTransfer(player, sel.requested, sel.owner, player, false);
					SceneController.getTradeAnswers().removeAllElements();
					step = 0;
					if (SceneController.isAutomated() == false) {
						SceneController.enqueueDialog(this);
					}
					back();
					return;
				}
				else if (KeyHandler.isJustPressed(0)) {
					selectIndex(selectedIndex - 1);
				}
				else if (KeyHandler.isJustPressed(1)) {
					selectIndex(selectedIndex + 1);
				}
				break;
		}
	}

	private void selectIndex(final int delta) {
		selectedIndex =
			(delta + options.size()) % options.size();
		updateButtons();
	}

	private void updateButtons() {
		if (step == 0) {
			if (hasRequiredResources()) {
				CatanCanvas.setSlots(0, 3);
			}
			else {
				CatanCanvas.setSlots(2, 3);
			}
		}
		else if (step == 1) {
			switch (states[selectedIndex]) {
				case 1:
				case 3:
					CatanCanvas.setSlots(0, 3);
					break;
				case 2:
				case 4:
					CatanCanvas.setSlots(2, 3);
					break;
			}
		}
	}

	private boolean hasRequiredResources() {
		if (board.getTotalSpent() >= 1 && board.getTotalGained() >= 1) {
			return true;
		}
		return false;
	}

	protected final void onEnter() {
		switch (step) {
			case 0:
				board.render();
				board.drawSlots(options, null, true, -1);
				board.drawSubtitle(LocaleStrings.getString(173));
				board.drawAll();
				board.drawTitle(LocaleStrings.getString(54));
				break;
			case 1:
				board.render();
				board.drawTitle(LocaleStrings.getString(54));
				final Offer sel =
					findOption(selectedIndex);
				board.drawColumns(
						options, selectedIndex, states, sel.owner.getName());
				board.drawStatus(sel);
				board.drawSubtitle(LocaleStrings.getString(175));
				board.drawFooter(pending);
				break;
			case 2:
				board.render();
				board.drawTitle(LocaleStrings.getString(54));
				CatanCanvas.font.drawString(
						CatanCanvas.graphics, LocaleStrings.getString(174), 160, 120, 3);
				break;
		}

		CatanCanvas.drawPlayerBar(player.getId());
		tableView.drawActions(player);
	}

	public final void setStep(final int next) {
		step = next;
		switch (step) {
			case 0:
				items = null;
				pending = null;
				selectedIndex =
					-1;
				board.setPlayerCounts(player);
				board.setSelected(resource);
				updateButtons();
				return;
			case 1:
				items = SceneController.
					getTradeAnswers();
				// order the answers by seat, starting after the current player
				final Vector list = new Vector(items.size());
				final int self = SceneController.getGame().getCurrentPlayer().getId();
				for (int i = self + 1; i < SceneController.getGame().getPlayerCount(); i++) {
					for (int j = 0; j < items.size(); j++) {
						final Offer event = (Offer) items.
							elementAt(j);
						if (event.owner.getId() == i) {
							list.addElement(event);
							break;
						}
					}
				}
				for (int i = 0; i < self; i++) {
					for (int j = 0; j < items.size(); j++) {
						final Offer event = (Offer) items.
							elementAt(j);
						if (event.owner.getId() == i) {
							list.addElement(event);
							break;
						}
					}
				}
				items = list;
				board.relayout();
				updateStates(items);
				updateButtons();
				return;
			case 2:
				CatanCanvas.setSlots(-1, -1);
				break;
		}
	}

	// 1: same as the pending offer, 3: affordable, 4: not affordable, 2: no answer
	private void updateStates(final Vector list) {
		selectedIndex =
			-1;
		hasValidChoice =
			false;
		for (int i = 0; i < states.length; i++)
			states[i] =
				2;
		for (int i = 0; i < list.size(); ++i) {
			Offer event = (Offer) list.
				elementAt(i);

			if (event.hasData()) {
				hasValidChoice =
					true;
				if (event.matches(pending)) {
					states[i] =
						1;

					if (selectedIndex == -1) {
						selectedIndex = i;
					}
				}
				else {
					boolean valid = true;
					for (int k = 0; k < 5; ++k) {
						if (event.offered[k] > player.getResource(k)) {
							valid =
								false;
							break;
						}
					}
					if (valid) {
						states[i] =
							3;

						if (selectedIndex == -1) {
							selectedIndex = i;
							continue;
						}
					}
					else {
						states[i] =
							4;

					}
				}
			}
		}
		if (selectedIndex == -1)
			selectedIndex =
				0;
	}

	private Offer findOption(final int index) {
		final Unit unit = (Unit) options.
			elementAt(index);
		for (int i = 0; i < items.size(); i++) {
			final Offer event = (Offer) items.
				elementAt(i);
			if (event.owner == unit) {
				return event;
			}
		}
		return null;
	}
}
