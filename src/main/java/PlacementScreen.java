import java.util.Vector;

public final class PlacementScreen extends Screen {

	public static Screen activeScreen = null;

	private int step =
		0;
	private final ResourcePanel board;
	private final TableView tableView;

	private final TurnScreen owner;
	private int selectedIndex =
		-1;
	private Vector items;
	private TradeOffer pending;
	private final int[] states =
		new int[3];
	private boolean hasValidChoice;
	private final Vector options;
	private int resource;

	public PlacementScreen(
			final Player unit, final TurnScreen parent) {
		super(unit, false);
		this.board = Engine.getResourcePanel();
		this.tableView = Engine.getTableView();
		this.owner = parent;
		options = Engine.getGame().getTurnOrder();
		Engine.getScheduledEvents().removeAllElements();
	}

	public final void show() {
		setStep(step);
	}

	public final void update() {
		switch (step) {
			case 0:
				if (Input.isJustPressed(10)) {
					Engine.getScheduledEvents().removeAllElements();
					Engine.prependDialog(owner);
					back();
					return;
				}
				if (Input.isJustPressed(23) && owner.isSixthEnabled()) {
					closeSubmenu();
					back();
					return;
				}
				if (Input.isJustPressed(9) || Input.isJustPressed(4)) {
					if (hasRequiredResources()) {
						resource = board.getSelected();
						pending = new TradeOffer(player, board.getBonus(), board.getSpent());
						((GameMenuScreen) player).setController(this);
						activeScreen = this;
						Engine.replaceEvents(player, pending);
						setStep(2);
					}
					else {
						GameCanvas.showMessage(Strings.getString(2), Strings.getString(170));
					}
					return;
				}
				board.handleInput();
				updateButtons();
				break;
			case 1:
				if (Input.isJustPressed(10)) {
					Engine.getScheduledEvents().removeAllElements();
					if (Engine.getPacketSender().isConnected()) {
						final byte[] data = new byte[]
						                             { (byte) (hasValidChoice ? 27
                                                             : 26), (byte) player.getId() };
						final Packet packet = MessageCodec.parseMessage(data);
						if (Engine.connection.isHost()) {
							Engine.connection.broadcast(packet);
						}
						else {
							Engine.connection.sendToHost(packet);
						}
					}
					setStep(0);
					return;
				}
				if (Input.isJustPressed(4) || Input.isJustPressed(9)) {
					if (!(states[selectedIndex] == 1 ||
							states[selectedIndex] == 3)) {
						final Player choice = findOption(selectedIndex).owner;
						final String name = choice.getName();
						if (states[selectedIndex] == 2) {
							final String mess = Strings.wrapString(
									29, name);
							GameCanvas.showMessage(Strings.getString(2), mess);
							return;
						}
						final String mess = Strings.wrapString(
								30, name);
						GameCanvas.showMessage(Strings.getString(2), mess);
						return;
					}
					final TradeOffer sel = findOption(selectedIndex);
					Engine.sendSplitTransfer(player, sel.requested, player, sel.owner, true);
					Engine.sendSplitTransfer(player, sel.offered, sel.owner, player, false);
					Engine.getScheduledEvents().removeAllElements();
					step = 0;
					if (Engine.isAutomated() == false) {
						Engine.enqueueDialog(this);
					}
					back();
					return;
				}
				else if (Input.isJustPressed(0)) {
					selectIndex(selectedIndex - 1);
				}
				else if (Input.isJustPressed(1)) {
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
				GameCanvas.setSlots(0, 3);
			}
			else {
				GameCanvas.setSlots(2, 3);
			}
		}
		else if (step == 1) {
			switch (states[selectedIndex]) {
				case 1:
				case 3:
					GameCanvas.setSlots(0, 3);
					break;
				case 2:
				case 4:
					GameCanvas.setSlots(2, 3);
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

	protected final void draw() {
		switch (step) {
			case 0:
				board.drawBackground();
				board.drawSlots(options, null, true, -1);
				board.drawSubtitle(Strings.getString(173));
				board.drawAll();
				board.drawTitle(Strings.getString(54));
				break;
			case 1:
				board.drawBackground();
				board.drawTitle(Strings.getString(54));
				final TradeOffer sel =
					findOption(selectedIndex);
				board.drawColumns(
						options, selectedIndex, states, sel.owner.getName());
				board.drawStatus(sel);
				board.drawSubtitle(Strings.getString(175));
				board.drawFooter(pending);
				break;
			case 2:
				board.drawBackground();
				board.drawTitle(Strings.getString(54));
				GameCanvas.font.drawString(
						GameCanvas.graphics, Strings.getString(174), 160, 120, 3);
				break;
		}

		GameCanvas.drawPlayerBar(player.getId());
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
				items = Engine.
					getScheduledEvents();
				// order the answers by seat, starting after the current player
				final Vector list = new Vector(items.size());
				final int self = Engine.getGame().getCurrentPlayer().getId();
				for (int i = self + 1; i < Engine.getGame().getPlayerCount(); i++) {
					for (int j = 0; j < items.size(); j++) {
						final TradeOffer event = (TradeOffer) items.
							elementAt(j);
						if (event.owner.getId() == i) {
							list.addElement(event);
							break;
						}
					}
				}
				for (int i = 0; i < self; i++) {
					for (int j = 0; j < items.size(); j++) {
						final TradeOffer event = (TradeOffer) items.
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
				GameCanvas.setSlots(-1, -1);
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
			TradeOffer event = (TradeOffer) list.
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
						if (event.requested[k] > player.getStat(k)) {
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

	private TradeOffer findOption(final int index) {
		final Player unit = (Player) options.
			elementAt(index);
		for (int i = 0; i < items.size(); i++) {
			final TradeOffer event = (TradeOffer) items.
				elementAt(i);
			if (event.owner == unit) {
				return event;
			}
		}
		return null;
	}
}
