import java.util.Vector;

public final class SceneController {
	private static GameState game;
	private static BoardView hud;
	private static SlotSelectView inputHandler;
	private static Navigator mapView;
	private static TableView unitSelector;
	private static final Vector dialogQueue = new Vector();
	private static BaseScene currentDialog;
	private static boolean dialogStarted = false;
	private static final Vector menuStack = new Vector();
	private static boolean alertShown = false;
	private static boolean automated = false;
	private static boolean localOnly = false;
	private static final Vector scheduledEvents = new Vector(3);
	public static GameConnection musicPlayer;
	private static MessageHandler packetSender;
	static boolean turnEndRequested;
	private static boolean unitLimitHit;

	public static void beginSession(GameState gameState, boolean automatedFlag, boolean localOnlyFlag) {
		unitLimitHit = false;
		currentDialog = null;
		dialogQueue.removeAllElements();
		alertShown = false;
		SceneController.game = gameState;
		packetSender = new MessageHandler(gameState);
		automated = automatedFlag;
		SceneController.localOnly = localOnlyFlag;
		gameState.refreshBlockers();
		gameState.notifyPlayers();
	}

	public static void initSubsystems(GameState gameState) {
		hud = new BoardView(gameState.getBoard());
		mapView = new Navigator(gameState.getBoard(), hud);
		unitSelector = new TableView(gameState, CatanCanvas.font, CatanCanvas.minidigits);
		inputHandler = new SlotSelectView();
		unitSelector.setCurrentPlayer(gameState.getPlayer(0));
	}

	public static void shutdown() {
		game = null;
		packetSender = null;
		System.gc();
	}

	public static void releaseResources() {
		BoardView.unloadImages();
		TableView.unloadImages();
		hud = null;
		mapView = null;
		unitSelector = null;
		inputHandler = null;
	}

	public static void processTurn() {
		if (!automated) {
			if (packetSender.isNetworked())
				prependDialog(new SetupScreen2(6));
			if (!localOnly) {
				finishUnitTurn(game.getCurrentPlayer(), (Unit) null);
				return;
			}
			trackUnitMove(game.getCurrentPlayer(), null);
			game.getCurrentPlayer().onDraw();
		}
		showNextDialog();
	}

	public static void resetScreen(boolean turnEnded) {
		if (packetSender.isNetworked()) {
			musicPlayer.awaitReplies();
			if (!menuStack.isEmpty())
				((BaseScene) menuStack.firstElement()).back();
			else if (currentDialog != null)
				currentDialog.back();
		}
		currentDialog = null;
		menuStack.removeAllElements();
		dialogQueue.removeAllElements();
		int index = 0;
		int state;
		if (turnEnded) {
			if (game.getCurrentPlayer().getSubtypeId() == 0)
				state = 20;
			else
				state = 5;
		} else if (automated)
			state = 12;
		else if (isMultiplayerTurn())
			state = 11;
		else
			state = 5;
		CatanCanvas.beginTransition(state);
	}

	public static Navigator getSceneView() {
		return mapView;
	}

	public static BoardView getOverlay() {
		return hud;
	}

	public static TableView getUnitSelector() {
		return unitSelector;
	}

	public static BaseScene getCurrentDialog() {
		return currentDialog;
	}

	public static MessageHandler getPacketSender() {
		return packetSender;
	}

	public static SlotSelectView getInputHandler() {
		return inputHandler;
	}

	public static Unit getActivePlayer() {
		return game.getCurrentPlayer();
	}

	public static GameState getGame() {
		return game;
	}

	public static void dismissMenu() {
		if (!menuStack.isEmpty()) {
			menuStack.removeElementAt(0);
			return;
		}
		showNextDialog();
	}

	public static void advanceDialog() {
		showNextDialog();
	}

	public static void enqueueDialog(BaseScene dialog) {
		dialogQueue.addElement(dialog);
	}

	public static void prependDialog(BaseScene dialog) {
		dialogQueue.insertElementAt(dialog, 0);
	}

	public static void openMenu(TimedState menu) {
		menu.running = false;
		menuStack.addElement(menu);
	}

	public static void broadcastMessage(String text, Vector excluded) {
		for (int index = 0; index < game.getPlayerCount(); index++) {
			Unit unit = game.getPlayer(index);
			if (excluded == null || !excluded.contains(unit))
				unit.addLog(text);
		}
	}

	public static void warnUnitOverflow(Unit unit) {
		if (game.getTotalScore(unit) >= game.getVictoryGoal()) {
			int hiddenPoints = game.getHiddenVictoryPoints(unit);
			unitLimitHit = true;
			String text;
			if (hiddenPoints == 0)
                text = LocaleStrings.wrapString(13, unit.getName());
			else if (hiddenPoints == 1)
                text = LocaleStrings.wrapString(14, unit.getName());
			else
				text = LocaleStrings.buildMessage(8, new String[] { unit.getName(), String.valueOf(hiddenPoints) });
			MapScreen dialog = new MapScreen(LocaleStrings.getString(14), text);
			prependDialog(new MenuScreen(unit));
			prependDialog(dialog);
			alertShown = true;
			if (currentDialog instanceof BuildMenuScreen)
				showNextDialog();
			if (currentDialog instanceof SetupScreen2)
				showNextDialog();
		}
	}

	public static void sendRandomLine(Unit unit, String text, String[][] lines, boolean flag) {
		if (unit.getSubtypeId() != 1)
			return;
		sendMessage(unit, text, lines[unit.getType()][GameState.random.nextInt(lines[unit.getType()].length)], false);
	}

	public static void sendMessage(Unit unit, String text, String detail, boolean flag) {
		if (!SettingsStore.isChatOn() || game.getTurnRound() < 2)
			return;
		TimedPopup popup;
		enqueueDialog(popup = new TimedPopup(unit, text, detail, flag));
	}

	public static void sendUnitOrder(Unit unit) {
		int drawn = game.drawDevCard(unit);
		MessageHandler sender = packetSender;
		byte[] msg = { 16, (byte) unit.getId(), (byte) drawn };
		MessageHandler senderCopy = sender;
		senderCopy.handleMessage(msg, true);
	}

	public static void sendUnitCounter(Unit unit, int count) {
		MessageHandler sender = packetSender;
		byte[] msg = { 19, (byte) unit.getId(), (byte) count };
		MessageHandler senderCopy = sender;
		senderCopy.handleMessage(msg, true);
	}

	public static void sendUnitDone(Unit unit) {
		sendUnitCounter(unit, 4);
		MessageHandler sender = packetSender;
		byte[] msg = { 17, (byte) unit.getId() };
		MessageHandler senderCopy = sender;
		senderCopy.handleMessage(msg, true);
	}

	public static void sendAction(Intersection intersection, Unit unit, boolean flag) {
		MessageHandler sender = packetSender;
		byte[] msg = MessageHandler.encodeUpdate(intersection, unit, flag);
		MessageHandler senderCopy = sender;
		byte[] msgCopy = msg;
		senderCopy.handleMessage(msgCopy, true);
	}

	public static void sendActionAlt(Intersection intersection, Unit unit, boolean flag) {
		byte[] msg = MessageHandler.encodeSetup(intersection, unit, flag);
		MessageHandler sender = packetSender;
		byte[] msgCopy = msg;
		MessageHandler senderCopy = sender;
		senderCopy.handleMessage(msgCopy, true);
	}

	public static void sendCommand(ScreenSlot slot, Unit unit, boolean flag) {
		byte[] msg = MessageHandler.encodeMove(slot, unit, flag);
		MessageHandler sender = packetSender;
		byte[] msgCopy = msg;
		MessageHandler senderCopy = sender;
		senderCopy.handleMessage(msgCopy, true);
	}

	public static void sendCardPlay(Unit unit, Card card) {
		MessageHandler sender = packetSender;
		Card cardCopy = card;
		byte[] msg = { 18, (byte) unit.getId(), (byte) cardCopy.col, (byte) cardCopy.row };
		MessageHandler senderCopy = sender;
		senderCopy.handleMessage(msg, true);
	}

	public static Vector getScheduledEvents() {
		return scheduledEvents;
	}

	public static void sendEvent(Unit unit, Offer offer) {
		MessageHandler sender = packetSender;
		byte[] msg = MessageHandler.encodeOffer(unit, offer, true);
		MessageHandler senderCopy = sender;
		senderCopy.handleMessage(msg, true);
	}

	public static int countReadyEvents() {
		int count = 0;
		for (int index = 0; index < scheduledEvents.size(); index++) {
			if (((Offer) scheduledEvents.elementAt(index)).hasData())
				count++;
		}
		return count;
	}

	public static void replaceEvents(Unit unit, Offer offer) {
		scheduledEvents.removeAllElements();
		MessageHandler sender = packetSender;
		byte[] msg = MessageHandler.encodeOffer(unit, offer, false);
		MessageHandler senderCopy = sender;
		senderCopy.handleMessage(msg, true);
	}

	public static void pickWeightedTarget(Unit unit, Unit other) {
		int[] weights = other.getStats();
		Vector indices = new Vector(weights.length);
		for (int idx = 0; idx < weights.length; idx++) {
			for (int idx2 = 0; idx2 < weights[idx]; idx2++)
				indices.addElement(new Integer(idx));
		}
		Vector indicesCopy = indices;
		if (indices.isEmpty())
			return;
		int pick = ((Integer) indicesCopy.elementAt(GameState.random.nextInt(indicesCopy.size()))).intValue();
		int[] picks;
		(picks = new int[5])[pick] = 1;
		sendTransfer(unit, other, picks, unit, true);
	}

	public static void sendAllocation(Unit unit, int[] counts) {
		MessageHandler sender = packetSender;
		int[] countsCopy = counts;
		byte[] msg = { 15, (byte) unit.getId(), (byte) countsCopy[0], (byte) countsCopy[1], (byte) countsCopy[2],
				(byte) countsCopy[3], (byte) countsCopy[4] };
		byte[] msgCopy = msg;
		MessageHandler senderCopy = sender;
		senderCopy.handleMessage(msgCopy, true);
	}

	public static void sendTransfer(Unit unit, Unit other, int[] counts, Unit source, boolean flag) {
		MessageHandler sender = packetSender;
		byte[] msg = MessageHandler.encodeTransfer(unit, other, counts, source, flag);
		MessageHandler senderCopy = sender;
		byte[] msgCopy = msg;
		senderCopy.handleMessage(msgCopy, true);
	}

	public static void sendSplitTransfer(Unit unit, int[] counts, Unit other, Unit source, boolean flag) {
		Check.check(other != null || source != null);
		MessageHandler sender = packetSender;
		boolean flagCopy = flag;
		Unit otherCopy = other;
		Unit sourceCopy = source;
		int[] countsCopy = counts;
		byte[] msg = { 13, (byte) unit.getId(), (byte) (otherCopy != null ? otherCopy.getId() : -1), (byte) (sourceCopy != null ? sourceCopy.getId() : -1), (byte) (flagCopy ? 1 : 0), (byte) countsCopy[0], (byte) countsCopy[1], (byte) countsCopy[2], (byte) countsCopy[3], (byte) countsCopy[4] };
		byte[] msgCopy = msg;
		MessageHandler senderCopy = sender;
		senderCopy.handleMessage(msgCopy, true);
	}

	public static void sendDistribution(Unit unit, int i) {
		Vector vector = game.getTurnOrder();
		int[] counts = new int[5];
		for (int idx = 0; idx < vector.size(); idx++) {
			Unit other;
			int stat;
			if ((stat = (other = (Unit) vector.elementAt(idx)).getStat(i)) > 0) {
				counts[i] = stat;
				sendSplitTransfer(unit, counts, other, unit, false);
			}
		}
	}

	protected static void finishUnitTurn(Unit unit, Unit other) {
		trackUnitMove(unit, other);
		unit.refresh();
		if (!automated) {
			if (game.getTurnRound() == 0 && game.getTurnIndex() == 0 && !packetSender.isNetworked()) {
                String text = LocaleStrings.wrapString(17, unit.getName());
                enqueueDialog(new TimedPopup(LocaleStrings.getString(5), text));
			}

			if (game.getTurnRound() < 2)
				unit.onUpdate();
			else
				unit.onAttack();
		}
		// a timed dialog still showing (a popup, a production animation) shows the next one when it ends
		if (!(currentDialog instanceof TimedState))
			showNextDialog();
	}

	private static void trackUnitMove(Unit unit, Unit other) {
		if (unit != other && unit.getSubtypeId() == 0
				&& packetSender.isSelectable(unit.getId()))
			unitSelector.setCurrentPlayer(unit);
	}

	public static void sendSnapshot(Unit unit) {
		MessageHandler sender = packetSender;
		byte[] msg = SceneController.packetSender.encodeRollRequest(unit);
		MessageHandler senderCopy = sender;
		senderCopy.handleMessage(msg, true);
	}

	public static void resolveTurnEvents(int turn) {
		int[] counts = new int[game.getPlayerCount()];
		Vector cards = game.getBoard().cellsWithNumber(turn);
		for (int idx = 0; idx < cards.size(); idx++) {
			Card card = (Card) cards.elementAt(idx);
			for (int idx2 = 0; idx2 < 6; idx2++) {
				Intersection intersection;
				if ((intersection = card.getVertex(idx2)).hasBuilding()) {
					Unit owner = intersection.getBuilding();
					int bonus = intersection.hasRobber() ? 2 : 1;
					counts[owner.getId()] += bonus;
					MoveAnimation anim;
					enqueueDialog(anim = new MoveAnimation(card, intersection, owner, bonus));
				}
			}
		}
		for (int idx = 0; idx < game.getPlayerCount(); idx++) {
			Unit unit = game.getPlayer(idx);
			if (counts[idx] > 0) {
				String text;
				if (counts[idx] == 1)
                    text = LocaleStrings.wrapString(7, unit.getName());
				else
					text = LocaleStrings.buildMessage(4, new String[] { unit.getName(), String.valueOf(counts[idx]) });
				broadcastMessage(text, (Vector) null);
			}
		}
		game.accumulateIncome(turn, false);
		if (game.getPendingAction() == 1)
			packetSender.checkIdlePlayers(game.getCurrentPlayer().getId());
	}

	protected static synchronized void insertScheduledEvent(Offer event) {
		if (scheduledEvents.isEmpty()) {
			scheduledEvents.addElement(event);
			return;
		}
		int inserted = 0;
		for (int idx = 0; idx < scheduledEvents.size(); idx++) {
			Offer existing = (Offer) scheduledEvents.elementAt(idx);
			if (event.owner.getId() < existing.owner.getId()) {
				scheduledEvents.insertElementAt(event, idx);
				inserted = 1;
				break;
			}
		}
		if (inserted == 0)
			scheduledEvents.addElement(event);
	}

	public static void handleAction() {
		if (GameConnection.isDialogShowing()) {
			GameConnection.handleDialogInput();
			return;
		}
		if (hud.handleZoomKey())
			return;
		if (KeyHandler.isJustPressed(15) && !(automated && currentDialog != null)) {
			SoundPlayer2.stopPlayback();
			return;
		}
		if (!menuStack.isEmpty()) {
			TimedState menu;
			(menu = (TimedState) menuStack.elementAt(0)).update();
		} else if (currentDialog != null) {
			if (KeyHandler.isJustPressed(15) && automated) {
				MapScreen mapScreen;
				if ((mapScreen = MapScreen.current()) != null && mapScreen != currentDialog) {
					prependDialog(currentDialog);
					prependDialog(mapScreen);
					showNextDialog();
				}

				return;
			}

			if (dialogStarted) {
				currentDialog.start();
				dialogStarted = false;
			}

			currentDialog.update();
		}
	}

	public static boolean isMultiplayerTurn() {
		int index = 0;
		boolean result;
		if (!automated && game.getTurnRound() >= 2) {
			if (packetSender.isNetworked())
				result = packetSender.isHost();
			else
				result = true;
		} else
			result = false;
		return result;
	}

	public static void handleCancel() {
		int proceed = 1;
		if (packetSender.isNetworked())
			proceed = !GameConnection.isDialogShowing() ? 1 : 0;
		if (proceed != 0) {
			if (!menuStack.isEmpty()) {
				TimedState menu;
				if (!(menu = (TimedState) menuStack.elementAt(0)).running)
					menu.start();
				menu.paint();
				return;
			}
			if (currentDialog != null) {
				if (dialogStarted) {
					currentDialog.start();
					dialogStarted = false;
				}
				currentDialog.paint();
				return;
			}
		} else {
			hud.render();
			unitSelector.render();
		}
	}

	public static void handleConfirm() {
		hud.updateAnimation();
		int proceed = 1;
		if (packetSender.isNetworked()) {
			if (musicPlayer.hasPeerLeft() && !GameConnection.isDialogShowing()) {
				int choice;
				GameConnection.showMessage(choice = musicPlayer.isServerSide() ? 1
						: 2);
			}

			proceed = !GameConnection.isDialogShowing() ? 1 : 0;
		}
		if (proceed != 0) {
			if (!menuStack.isEmpty()) {
				TimedState menu;
				if (!(menu = (TimedState) menuStack.elementAt(0)).running)
					menu.start();
				menu.tick();
			} else if (!packetSender.processNextMessage()) {
				if (currentDialog != null) {
					if (dialogStarted) {
						currentDialog.start();
						dialogStarted = false;
					}
					currentDialog.tick();
				} else {
					if (automated) {
						CatanCanvas.beginTransition(12);
						return;
					}
					if (!turnEndRequested) {
						turnEndRequested = true;
						MessageHandler sender = packetSender;
						byte[] msg = { 8, (byte) game.getCurrentPlayer().getId() };
						MessageHandler senderCopy = sender;
						senderCopy.handleMessage(msg, true);
					}
				}
			}
		}
	}

	public static boolean hasPendingMenus() {
		if (!menuStack.isEmpty())
			return true;
		return false;
	}

	public static boolean isAutomated() {
		return automated;
	}

	public static boolean isAlertShown() {
		return alertShown;
	}

	public static boolean isUnitLimitHit() {
		return unitLimitHit;
	}

	private static void showNextDialog() {
		if (!dialogQueue.isEmpty()) {
			if (currentDialog instanceof SetupScreen2)
				((SetupScreen2) currentDialog).closeMenus();
			currentDialog = (BaseScene) dialogQueue.firstElement();
			dialogQueue.removeElementAt(0);
			dialogStarted = true;
			return;
		}
		currentDialog = null;
	}
}
