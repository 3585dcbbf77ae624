/*
 * Runs a trade offer in three steps. In step 0 the player sets gains and costs on the shared
 * resource panel; confirming needs at least one of each, then builds an Offer, registers this
 * screen, sends the offer and moves to step 2, which only shows a waiting text. The player's
 * onTradeAnswers calls setStep(1), which orders the collected answers by seat and grades them. In
 * step 1 the player scrolls through the answers and either accepts one with two transfers or
 * cancels back to step 0.
 */
import java.util.Vector;

public final class PlacementScreen extends BaseScene {

	/**
	 * Static field, set to this scene just before the offer is sent.
	 */
	public static BaseScene activeScreen = null;

	private int step =
		0;
	private final SlotSelectView picker;
	private final TableView table;

	private final MainMenu2 parent;
	private int selectedIndex =
		-1;
	private Vector answers;
	private Offer offer;
	/**
	 * Status for each position, using the codes listed above updateStates; each entry defaults to
	 * 2.
	 */
	private final int[] states =
		new int[3];
	private boolean hasValidChoice;
	private final Vector players;
	/**
	 * Panel selection saved when the offer is sent and restored by setStep(0).
	 */
	private int selection;

	public PlacementScreen(
			final Unit unit, final MainMenu2 parent) {
		super(unit, false);
		this.picker = SceneController.getResourcePanel();
		this.table = SceneController.getTableView();
		this.parent = parent;
		players = SceneController.getGame().getTurnOrder();
		// Clears any answers left from an earlier offer.
		SceneController.getTradeAnswers().removeAllElements();
	}

	public final void onShow() {
		// Re-enters the current step. After an accepted trade, step is set to 0 directly, so a
		// screen queued again resets its panel here.
		setStep(step);
	}

	public final void update() {
		switch (step) {
			case 0:
				if (KeyHandler.isJustPressed(10)) {
					SceneController.getTradeAnswers().removeAllElements();
					SceneController.prependDialog(parent);
					back();
					return;
				}
				if (KeyHandler.isJustPressed(23) && parent.isEndTurnEnabled()) {
					back();
					return;
				}
				if (KeyHandler.isJustPressed(9) || KeyHandler.isJustPressed(4)) {
					if (hasSelection()) {
						selection = picker.getSelected();
						offer = new Offer(player, picker.getGained(), picker.getSpent());
						((GameMenuScreen) player).setController(this);
						activeScreen = this;
						SceneController.sendTradeOffer(player, offer);
						setStep(2);
					}
					else {
						CatanCanvas.showMessage(LocaleStrings.getString(2), LocaleStrings.getString(170));
					}
					return;
				}
				picker.handleInput();
				updateButtons();
				break;
			case 1:
				if (KeyHandler.isJustPressed(10)) {
					SceneController.getTradeAnswers().removeAllElements();
					// In a networked game, cancelling sends a two-byte message. Its first byte
					// depends on hasValidChoice and its second is the player id; the server side
					// sends it to all, and a client sends it to the host.
					if (SceneController.getMessageHandler().isNetworked()) {
						final byte[] data = new byte[]
						                             { (byte) (hasValidChoice ? 27
                                                             : 26), (byte) player.getId() };
						final Level packet = MessageHandler.parseMessage(data);
						if (SceneController.connection.isServerSide()) {
							SceneController.connection.sendToAll(packet);
						}
						else {
							SceneController.connection.sendToHost(packet);
						}
					}
					setStep(0);
					return;
				}
				if (KeyHandler.isJustPressed(4) || KeyHandler.isJustPressed(9)) {
					// Only codes 1 and 3 can be accepted. Code 2 shows string 29 and any other
					// code shows string 30, both naming the answering player.
					if (!(states[selectedIndex] == 1 ||
							states[selectedIndex] == 3)) {
						final Unit choice = findAnswer(selectedIndex).owner;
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
					final Offer sel = findAnswer(selectedIndex);
					// The answer's offered counts are sent with player then sel.owner, and its
					// requested counts with that order reversed.
					SceneController.sendSplitTransfer(player, sel.offered, player, sel.owner, true);
					SceneController.sendSplitTransfer(player, sel.requested, sel.owner, player, false);
					SceneController.getTradeAnswers().removeAllElements();
					step = 0;
					// Outside the tutorial the screen queues itself again with step 0, so another
					// offer can follow after back.
					if (SceneController.isTutorial() == false) {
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

	private void selectIndex(final int index) {
		// Wraps both ways: with 4 players, -1 becomes 3 and 4 becomes 0; adding the size first
		// keeps the remainder non-negative.
		selectedIndex =
			(index + players.size()) % players.size();
		updateButtons();
	}

	private void updateButtons() {
		if (step == 0) {
			if (hasSelection()) {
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

	private boolean hasSelection() {
		if (picker.getTotalSpent() >= 1 && picker.getTotalGained() >= 1) {
			return true;
		}
		return false;
	}

	protected final void draw() {
		switch (step) {
			case 0:
				picker.render();
				picker.drawSlots(players, null, true, -1);
				picker.drawSubtitle(LocaleStrings.getString(173));
				picker.drawAll();
				picker.drawTitle(LocaleStrings.getString(54));
				break;
			case 1:
				picker.render();
				picker.drawTitle(LocaleStrings.getString(54));
				final Offer sel =
					findAnswer(selectedIndex);
				picker.drawColumns(
						players, selectedIndex, states, sel.owner.getName());
				picker.drawStatus(sel);
				picker.drawSubtitle(LocaleStrings.getString(175));
				picker.drawFooter(offer);
				break;
			case 2:
				picker.render();
				picker.drawTitle(LocaleStrings.getString(54));
				CatanCanvas.font.drawString(
						CatanCanvas.graphics, LocaleStrings.getString(174), 160, 120, 3);
				break;
		}

		CatanCanvas.drawPlayerBar(player.getId());
		table.drawActions(player);
	}

	public final void setStep(final int next) {
		step = next;
		switch (step) {
			case 0:
				answers = null;
				offer = null;
				selectedIndex =
					-1;
				picker.setPlayerCounts(player);
				picker.setSelected(selection);
				updateButtons();
				return;
			case 1:
				answers = SceneController.
					getTradeAnswers();
				// order the answers by seat, starting after the current player
				final Vector list = new Vector(answers.size());
				final int self = SceneController.getGame().getCurrentPlayer().getId();
				// With 4 players and self 2, seats are read as 3, then 0 and 1. Each seat adds
				// only its first answer, and the seat of self is skipped.
				for (int i = self + 1; i < SceneController.getGame().getPlayerCount(); i++) {
					for (int j = 0; j < answers.size(); j++) {
						final Offer event = (Offer) answers.
							elementAt(j);
						if (event.owner.getId() == i) {
							list.addElement(event);
							break;
						}
					}
				}
				for (int i = 0; i < self; i++) {
					for (int j = 0; j < answers.size(); j++) {
						final Offer event = (Offer) answers.
							elementAt(j);
						if (event.owner.getId() == i) {
							list.addElement(event);
							break;
						}
					}
				}
				answers = list;
				picker.relayout();
				updateStates(answers);
				updateButtons();
				return;
			case 2:
				CatanCanvas.setSlots(-1, -1);
				break;
		}
	}

	// 1: same as the offer made, 3: affordable, 4: not affordable, 2: no answer
	private void updateStates(final Vector list) {
		selectedIndex =
			-1;
		hasValidChoice =
			false;
		for (int i = 0; i < states.length; i++)
			states[i] =
				2;
		// An answer with data sets hasValidChoice. If it does not match the offer, it is
		// affordable only when each of the 5 counts in event.offered is at most the player's own
		// stock; for example, 2 of resource 1 against a stock of 1 gives code 4. The first entry
		// graded 1 or 3 becomes selectedIndex, and 0 is the fallback.
		for (int i = 0; i < list.size(); ++i) {
			Offer event = (Offer) list.
				elementAt(i);

			if (event.hasData()) {
				hasValidChoice =
					true;
				if (event.matches(offer)) {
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

	/**
	 * Finds the answer from the unit at that turn-order index, comparing by identity; returns null
	 * when that unit has not answered.
	 */
	private Offer findAnswer(final int index) {
		final Unit unit = (Unit) players.
			elementAt(index);
		for (int i = 0; i < answers.size(); i++) {
			final Offer event = (Offer) answers.
				elementAt(i);
			if (event.owner == unit) {
				return event;
			}
		}
		return null;
	}
}
