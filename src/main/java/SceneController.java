import java.util.Vector;

public final class SceneController {
	private static GameState game;
	private static BoardView boardView;
	private static SlotSelectView inputHandler;
	private static Navigator navigator;
	private static TableView unitSelector;
	private static final Vector dialogQueue = new Vector();
	private static BaseScene currentDialog;
	private static boolean dialogStarted = false;
	private static final Vector menuStack = new Vector();
	private static boolean alertShown = false;
	private static boolean automated = false;
	private static boolean localOnly = false;
	private static final Vector tradeAnswers = new Vector(3);
	public static GameConnection connection;
	private static MessageHandler packetSender;
	static boolean turnEndRequested;
	private static boolean victoryReached;

	public static void beginSession(GameState gameState, boolean automatedFlag, boolean localOnlyFlag) {
		victoryReached = false;
		currentDialog = null;
		dialogQueue.removeAllElements();
		alertShown = false;
		SceneController.game = gameState;
		packetSender = new MessageHandler(gameState);
		automated = automatedFlag;
		SceneController.localOnly = localOnlyFlag;
		gameState.updateDistances();
		gameState.notifyPlayers();
	}

	public static void initSubsystems(GameState gameState) {
		boardView = new BoardView(gameState.getBoard());
		navigator = new Navigator(gameState.getBoard(), boardView);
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
		boardView = null;
		navigator = null;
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
			game.getCurrentPlayer().onMainPhase();
		}
		showNextDialog();
	}

	public static void resetScreen(boolean turnEnded) {
		if (packetSender.isNetworked()) {
			connection.sendLeaveAndWait();
			if (!menuStack.isEmpty())
				((BaseScene) menuStack.firstElement()).back();
			else if (currentDialog != null)
				currentDialog.back();
		}
		currentDialog = null;
		menuStack.removeAllElements();
		dialogQueue.removeAllElements();
		int state;
		if (turnEnded) {
			if (game.getCurrentPlayer().getKind() == 0)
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

	public static Navigator getNavigator() {
		return navigator;
	}

	public static BoardView getBoardView() {
		return boardView;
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

	public static void checkVictory(Unit unit) {
		if (game.getTotalScore(unit) >= game.getVictoryGoal()) {
			int hiddenPoints = game.getHiddenVictoryPoints(unit);
			victoryReached = true;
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
		if (unit.getKind() != 1)
			return;
		sendMessage(unit, text, lines[unit.getType()][GameState.random.nextInt(lines[unit.getType()].length)], false);
	}

	public static void sendMessage(Unit unit, String text, String detail, boolean flag) {
		if (!SettingsStore.isChatOn() || game.getTurnRound() < 2)
			return;
		enqueueDialog(new TimedPopup(unit, text, detail, flag));
	}

	public static void sendDevCardPurchase(Unit unit) {
		int drawn = game.drawDevCard(unit);
		byte[] msg = { 16, (byte) unit.getId(), (byte) drawn };
		packetSender.handleMessage(msg, true);
	}

	public static void sendDevCardPlay(Unit unit, int count) {
		byte[] msg = { 19, (byte) unit.getId(), (byte) count };
		packetSender.handleMessage(msg, true);
	}

	public static void sendKnight(Unit unit) {
		sendDevCardPlay(unit, 4);
		byte[] msg = { 17, (byte) unit.getId() };
		packetSender.handleMessage(msg, true);
	}

	public static void sendCity(Intersection intersection, Unit unit, boolean flag) {
		byte[] msg = MessageHandler.encodeCity(intersection, unit, flag);
		packetSender.handleMessage(msg, true);
	}

	public static void sendSettlement(Intersection intersection, Unit unit, boolean flag) {
		byte[] msg = MessageHandler.encodeSettlement(intersection, unit, flag);
		packetSender.handleMessage(msg, true);
	}

	public static void sendRoad(ScreenSlot slot, Unit unit, boolean flag) {
		byte[] msg = MessageHandler.encodeRoad(slot, unit, flag);
		packetSender.handleMessage(msg, true);
	}

	public static void sendRobberMove(Unit unit, Card card) {
		byte[] msg = { 18, (byte) unit.getId(), (byte) card.col, (byte) card.row };
		packetSender.handleMessage(msg, true);
	}

	public static Vector getTradeAnswers() {
		return tradeAnswers;
	}

	public static void sendTradeAnswer(Unit unit, Offer offer) {
		byte[] msg = MessageHandler.encodeOffer(unit, offer, true);
		packetSender.handleMessage(msg, true);
	}

	public static int countAcceptances() {
		int count = 0;
		for (int index = 0; index < tradeAnswers.size(); index++) {
			if (((Offer) tradeAnswers.elementAt(index)).hasData())
				count++;
		}
		return count;
	}

	public static void sendTradeOffer(Unit unit, Offer offer) {
		tradeAnswers.removeAllElements();
		byte[] msg = MessageHandler.encodeOffer(unit, offer, false);
		packetSender.handleMessage(msg, true);
	}

	public static void stealRandomCard(Unit unit, Unit other) {
		int[] weights = other.getResources();
		Vector indices = new Vector(weights.length);
		for (int idx = 0; idx < weights.length; idx++) {
			for (int idx2 = 0; idx2 < weights[idx]; idx2++)
				indices.addElement(new Integer(idx));
		}
		if (indices.isEmpty())
			return;
		int pick = ((Integer) indices.elementAt(GameState.random.nextInt(indices.size()))).intValue();
		int[] picks;
		(picks = new int[5])[pick] = 1;
		sendTransfer(unit, other, picks, unit, true);
	}

	public static void sendDiscard(Unit unit, int[] counts) {
		byte[] msg = { 15, (byte) unit.getId(), (byte) counts[0], (byte) counts[1], (byte) counts[2],
				(byte) counts[3], (byte) counts[4] };
		packetSender.handleMessage(msg, true);
	}

	public static void sendTransfer(Unit unit, Unit other, int[] counts, Unit source, boolean flag) {
		byte[] msg = MessageHandler.encodeTransfer(unit, other, counts, source, flag);
		packetSender.handleMessage(msg, true);
	}

	public static void sendSplitTransfer(Unit unit, int[] counts, Unit other, Unit source, boolean flag) {
		Check.check(other != null || source != null);
		byte[] msg = { 13, (byte) unit.getId(), (byte) (other != null ? other.getId() : -1), (byte) (source != null ? source.getId() : -1), (byte) (flag ? 1 : 0), (byte) counts[0], (byte) counts[1], (byte) counts[2], (byte) counts[3], (byte) counts[4] };
		packetSender.handleMessage(msg, true);
	}

	public static void sendDistribution(Unit unit, int type) {
		Vector vector = game.getTurnOrder();
		int[] counts = new int[5];
		for (int idx = 0; idx < vector.size(); idx++) {
			Unit other;
			int stat;
			if ((stat = (other = (Unit) vector.elementAt(idx)).getResource(type)) > 0) {
				counts[type] = stat;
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
				unit.onSetupTurn();
			else
				unit.onTurnStart();
		}
		// a timed dialog still showing (a popup, a production animation) shows the next one when it ends
		if (!(currentDialog instanceof TimedState))
			showNextDialog();
	}

	private static void trackUnitMove(Unit unit, Unit other) {
		if (unit != other && unit.getKind() == 0
				&& packetSender.isSelectable(unit.getId()))
			unitSelector.setCurrentPlayer(unit);
	}

	public static void sendSnapshot(Unit unit) {
		byte[] msg = SceneController.packetSender.encodeRollRequest(unit);
		packetSender.handleMessage(msg, true);
	}

	public static void produceResources(int number) {
		int[] counts = new int[game.getPlayerCount()];
		Vector cards = game.getBoard().cellsWithNumber(number);
		for (int idx = 0; idx < cards.size(); idx++) {
			Card card = (Card) cards.elementAt(idx);
			for (int idx2 = 0; idx2 < 6; idx2++) {
				Intersection intersection;
				if ((intersection = card.getVertex(idx2)).hasBuilding()) {
					Unit owner = intersection.getBuilding();
					int bonus = intersection.isCity() ? 2 : 1;
					counts[owner.getId()] += bonus;
					enqueueDialog(new MoveAnimation(card, intersection, owner, bonus));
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
		game.accumulateIncome(number, false);
		if (game.getIdleBonusRule() == 1)
			packetSender.checkIdlePlayers(game.getCurrentPlayer().getId());
	}

	protected static synchronized void insertTradeAnswer(Offer event) {
		if (tradeAnswers.isEmpty()) {
			tradeAnswers.addElement(event);
			return;
		}
		int inserted = 0;
		for (int idx = 0; idx < tradeAnswers.size(); idx++) {
			Offer existing = (Offer) tradeAnswers.elementAt(idx);
			if (event.owner.getId() < existing.owner.getId()) {
				tradeAnswers.insertElementAt(event, idx);
				inserted = 1;
				break;
			}
		}
		if (inserted == 0)
			tradeAnswers.addElement(event);
	}

	public static void handleKey() {
		if (GameConnection.isDialogShowing()) {
			GameConnection.handleDialogInput();
			return;
		}
		if (boardView.handleZoomKey())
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

	public static void render() {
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
			boardView.render();
			unitSelector.render();
		}
	}

	public static void tick() {
		boardView.updateAnimation();
		int proceed = 1;
		if (packetSender.isNetworked()) {
			if (connection.hasPeerLeft() && !GameConnection.isDialogShowing()) {
				GameConnection.showMessage(connection.isServerSide() ? 1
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
						byte[] msg = { 8, (byte) game.getCurrentPlayer().getId() };
						packetSender.handleMessage(msg, true);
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

	public static boolean isVictoryReached() {
		return victoryReached;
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
