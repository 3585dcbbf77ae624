/*
 * Runs a game session from static state: the game, its views and a message handler, driven each
 * frame through handleKey, tick and render. Scenes come from two queues. The first timed scene, if
 * any, takes each frame; otherwise the head of the dialog queue becomes currentDialog and is
 * started by whichever of the three runs next. Player actions are encoded as byte messages and
 * passed to messageHandler.handleMessage. beginSession must run before methods that use game or
 * messageHandler, and initSubsystems before those that use the views.
 */
import java.util.Vector;

public final class SceneController {
	private static GameState game;
	private static BoardView boardView;
	private static SlotSelectView resourcePanel;
	private static Navigator navigator;
	private static TableView tableView;
	/**
	 * Pending dialogs in show order; prependDialog puts one ahead of all others.
	 */
	private static final Vector dialogQueue = new Vector();
	private static BaseScene currentDialog;
	/**
	 * Set by showNextDialog; the next of handleKey, render or tick calls start() once and clears
	 * it.
	 */
	private static boolean dialogNeedsStart = false;
	/**
	 * Only the first element is updated, ticked and painted, and it is started when it reaches the
	 * front without running.
	 */
	private static final Vector timedScenes = new Vector();
	private static boolean alertShown = false;
	private static boolean tutorial = false;
	private static boolean resumed = false;
	/**
	 * Kept sorted by owner id by insertTradeAnswer and emptied by sendTradeOffer.
	 */
	private static final Vector tradeAnswers = new Vector(3);
	public static GameConnection connection;
	private static MessageHandler messageHandler;
	/**
	 * tick sets this to send the end-turn message once and never clears it.
	 */
	static boolean turnEndRequested;
	private static boolean victoryReached;

	/**
	 * Clears dialog, alert and victory state and builds a new message handler for the game;
	 * timedScenes and tradeAnswers are left as they are.
	 */
	public static void beginSession(GameState gameState, boolean tutorialFlag, boolean resumedFlag) {
		victoryReached = false;
		currentDialog = null;
		dialogQueue.removeAllElements();
		alertShown = false;
		SceneController.game = gameState;
		messageHandler = new MessageHandler(gameState);
		tutorial = tutorialFlag;
		SceneController.resumed = resumedFlag;
		gameState.updateDistances();
		gameState.planPlayerMoves();
	}

	public static void initSubsystems(GameState gameState) {
		boardView = new BoardView(gameState.getBoard());
		navigator = new Navigator(gameState.getBoard(), boardView);
		tableView = new TableView(gameState, CatanCanvas.font, CatanCanvas.minidigits);
		resourcePanel = new SlotSelectView();
		tableView.setCurrentPlayer(gameState.getPlayer(0));
	}

	public static void shutdown() {
		game = null;
		messageHandler = null;
		System.gc();
	}

	public static void releaseResources() {
		BoardView.unloadImages();
		TableView.unloadImages();
		boardView = null;
		navigator = null;
		tableView = null;
		resourcePanel = null;
	}

	public static void processTurn() {
		// In the tutorial only the next dialog is shown. Otherwise a networked game first gets a
		// SetupScreen2 in front. A fresh game then goes to finishUnitTurn, which shows the next
		// dialog itself, while a resumed game restores the current player's main phase.
		if (!tutorial) {
			if (messageHandler.isNetworked())
				prependDialog(new SetupScreen2(6));
			if (!resumed) {
				finishUnitTurn(game.getCurrentPlayer(), (Unit) null);
				return;
			}
			followLocalPlayer(game.getCurrentPlayer(), null);
			game.getCurrentPlayer().onMainPhase();
		}
		showNextDialog();
	}

	public static void leaveGame(boolean gameOver) {
		// In a network game it sends the leave message and waits, then backs out of the front
		// scene: the first timed scene, or else the current dialog. All queues are cleared
		// afterwards. The transition target depends on game over and the current player's kind,
		// the tutorial flag and canSaveGame.
		if (messageHandler.isNetworked()) {
			connection.sendLeaveAndWait();
			if (!timedScenes.isEmpty())
				((BaseScene) timedScenes.firstElement()).back();
			else if (currentDialog != null)
				currentDialog.back();
		}
		currentDialog = null;
		timedScenes.removeAllElements();
		dialogQueue.removeAllElements();
		int state;
		if (gameOver) {
			if (game.getCurrentPlayer().getKind() == 0)
				state = 20;
			else
				state = 5;
		} else if (tutorial)
			state = 12;
		else if (canSaveGame())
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

	public static TableView getTableView() {
		return tableView;
	}

	public static BaseScene getCurrentDialog() {
		return currentDialog;
	}

	public static MessageHandler getMessageHandler() {
		return messageHandler;
	}

	public static SlotSelectView getResourcePanel() {
		return resourcePanel;
	}

	public static Unit getActivePlayer() {
		return game.getCurrentPlayer();
	}

	public static GameState getGame() {
		return game;
	}

	public static void dismissTimedScene() {
		// Removes one timed scene if any; only when none is queued does the dialog queue move on,
		// so a call never does both.
		if (!timedScenes.isEmpty()) {
			timedScenes.removeElementAt(0);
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

	public static void queueTimedScene(TimedState scene) {
		// Marked not running so render or tick starts it once it reaches the front.
		scene.running = false;
		timedScenes.addElement(scene);
	}

	public static void broadcastMessage(String text, Vector excluded) {
		for (int index = 0; index < game.getPlayerCount(); index++) {
			Unit unit = game.getPlayer(index);
			// A null excluded list logs the text to every player.
			if (excluded == null || !excluded.contains(unit))
				unit.addLog(text);
		}
	}

	public static void checkVictory(Unit unit) {
		// When the score reaches the goal, a MapScreen is prepended after a MenuScreen, so the
		// MapScreen shows first. The text depends on hidden points: 0, 1, or more with the count.
		// A current BuildMenuScreen or SetupScreen2 is replaced at once. After the first check the
		// current dialog is the MapScreen, so the second check fails and at most one advance
		// happens.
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

	public static void showRandomChatLine(Unit unit, String text, String[][] lines, boolean flag) {
		// Only units of kind 1 speak, and flag is ignored. The line is picked at random from the
		// row for the unit's portrait, so that row must be non-empty.
		if (unit.getKind() != 1)
			return;
		showChatLine(unit, text, lines[unit.getPortrait()][GameState.random.nextInt(lines[unit.getPortrait()].length)], false);
	}

	public static void showChatLine(Unit unit, String title, String line, boolean specialPortrait) {
		// Lines are dropped when chat is off and in turn rounds 0 and 1.
		if (!SettingsStore.isChatOn() || game.getTurnRound() < 2)
			return;
		enqueueDialog(new TimedPopup(unit, title, line, specialPortrait));
	}

	public static void sendDevCardPurchase(Unit unit) {
		int drawn = game.drawDevCard(unit);
		byte[] msg = { 16, (byte) unit.getId(), (byte) drawn };
		messageHandler.handleMessage(msg, true);
	}

	public static void sendDevCardPlay(Unit unit, int card) {
		byte[] msg = { 19, (byte) unit.getId(), (byte) card };
		messageHandler.handleMessage(msg, true);
	}

	public static void sendKnight(Unit unit) {
		// Two messages go out in order: a dev card play with card 4, then a separate message for
		// the same unit.
		sendDevCardPlay(unit, 4);
		byte[] msg = { 17, (byte) unit.getId() };
		messageHandler.handleMessage(msg, true);
	}

	public static void sendCity(Intersection intersection, Unit unit, boolean deduct) {
		byte[] msg = MessageHandler.encodeCity(intersection, unit, deduct);
		messageHandler.handleMessage(msg, true);
	}

	public static void sendSettlement(Intersection intersection, Unit unit, boolean deduct) {
		byte[] msg = MessageHandler.encodeSettlement(intersection, unit, deduct);
		messageHandler.handleMessage(msg, true);
	}

	public static void sendRoad(ScreenSlot slot, Unit unit, boolean deduct) {
		byte[] msg = MessageHandler.encodeRoad(slot, unit, deduct);
		messageHandler.handleMessage(msg, true);
	}

	public static void sendRobberMove(Unit unit, Card card) {
		byte[] msg = { 18, (byte) unit.getId(), (byte) card.col, (byte) card.row };
		messageHandler.handleMessage(msg, true);
	}

	public static Vector getTradeAnswers() {
		return tradeAnswers;
	}

	public static void sendTradeAnswer(Unit unit, Offer offer) {
		byte[] msg = MessageHandler.encodeOffer(unit, offer, true);
		messageHandler.handleMessage(msg, true);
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
		messageHandler.handleMessage(msg, true);
	}

	public static void stealRandomCard(Unit unit, Unit other) {
		// Adds one entry per card held, so each resource is picked in proportion to its count.
		// Example: {2,0,1,0,0} gives [0,0,2], picking resource 0 two times in three. A player with
		// no cards is left alone. The pick is sent as a one-card transfer.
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
		// Each count is packed into a single byte of the message.
		byte[] msg = { 15, (byte) unit.getId(), (byte) counts[0], (byte) counts[1], (byte) counts[2],
				(byte) counts[3], (byte) counts[4] };
		messageHandler.handleMessage(msg, true);
	}

	public static void sendTransfer(Unit unit, Unit other, int[] counts, Unit source, boolean flag) {
		byte[] msg = MessageHandler.encodeTransfer(unit, other, counts, source, flag);
		messageHandler.handleMessage(msg, true);
	}

	public static void sendSplitTransfer(Unit unit, int[] counts, Unit other, Unit source, boolean flag) {
		// At least one of other and source must be given; a missing one is encoded as -1.
		Check.check(other != null || source != null);
		byte[] msg = { 13, (byte) unit.getId(), (byte) (other != null ? other.getId() : -1), (byte) (source != null ? source.getId() : -1), (byte) (flag ? 1 : 0), (byte) counts[0], (byte) counts[1], (byte) counts[2], (byte) counts[3], (byte) counts[4] };
		messageHandler.handleMessage(msg, true);
	}

	public static void sendMonopoly(Unit unit, int resource) {
		// One split transfer goes out per player in turn order who holds the resource. counts is
		// reused, but only slot resource is ever set and it is overwritten each time, so each
		// message carries that player's whole stock.
		Vector vector = game.getTurnOrder();
		int[] counts = new int[5];
		for (int idx = 0; idx < vector.size(); idx++) {
			Unit other;
			int stat;
			if ((stat = (other = (Unit) vector.elementAt(idx)).getResource(resource)) > 0) {
				counts[resource] = stat;
				sendSplitTransfer(unit, counts, other, unit, false);
			}
		}
	}

	/**
	 * Outside the tutorial, a local game's very first turn queues an intro popup. Rounds 0 and 1
	 * then run the setup hook and later rounds the turn-start hook.
	 */
	protected static void finishUnitTurn(Unit unit, Unit other) {
		followLocalPlayer(unit, other);
		unit.refresh();
		if (!tutorial) {
			if (game.getTurnRound() == 0 && game.getTurnIndex() == 0 && !messageHandler.isNetworked()) {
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

	private static void followLocalPlayer(Unit unit, Unit other) {
		// The table follows unit only when it differs from other, is of kind 0 and the message
		// handler allows its id.
		if (unit != other && unit.getKind() == 0
				&& messageHandler.isSelectable(unit.getId()))
			tableView.setCurrentPlayer(unit);
	}

	public static void sendRoll(Unit unit) {
		byte[] msg = SceneController.messageHandler.encodeRollRequest(unit);
		messageHandler.handleMessage(msg, true);
	}

	public static void produceResources(int number) {
		// Each building on a corner of a cell with the rolled number earns its owner 1, or 2 for a
		// city, and queues one MoveAnimation. Each player with a total gets one log line. Example:
		// a city and a settlement on cells numbered 8 give 3, logged with the plural message.
		int[] counts = new int[game.getPlayerCount()];
		Vector cards = game.getBoard().cellsWithNumber(number);
		for (int idx = 0; idx < cards.size(); idx++) {
			Card card = (Card) cards.elementAt(idx);
			for (int idx2 = 0; idx2 < 6; idx2++) {
				Intersection intersection;
				if ((intersection = card.getVertex(idx2)).hasBuilding()) {
					Unit owner = intersection.getOwner();
					int bonus = intersection.isCity() ? 2 : 1;
					// Owner ids index this array, so they must lie in 0 to playerCount - 1.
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
			messageHandler.checkIdlePlayers(game.getCurrentPlayer().getId());
	}

	protected static synchronized void insertTradeAnswer(Offer answer) {
		// Keeps the list ordered by owner id: the answer goes before the first larger id,
		// otherwise at the end, so an equal id follows the existing one. Example: ids [0, 2] plus
		// 1 gives [0, 1, 2].
		if (tradeAnswers.isEmpty()) {
			tradeAnswers.addElement(answer);
			return;
		}
		int inserted = 0;
		for (int idx = 0; idx < tradeAnswers.size(); idx++) {
			Offer existing = (Offer) tradeAnswers.elementAt(idx);
			if (answer.owner.getId() < existing.owner.getId()) {
				tradeAnswers.insertElementAt(answer, idx);
				inserted = 1;
				break;
			}
		}
		if (inserted == 0)
			tradeAnswers.addElement(answer);
	}

	public static void handleKey() {
		// Input goes to the first handler that applies: the connection dialog, board zoom, key 15
		// stopping playback (except in the tutorial while a dialog shows), the first timed scene,
		// then the current dialog.
		if (GameConnection.isDialogShowing()) {
			GameConnection.handleDialogInput();
			return;
		}
		if (boardView.handleZoomKey())
			return;
		if (KeyHandler.isJustPressed(15) && !(tutorial && currentDialog != null)) {
			SoundPlayer2.stopPlayback();
			return;
		}
		if (!timedScenes.isEmpty()) {
			TimedState scene;
			(scene = (TimedState) timedScenes.elementAt(0)).update();
		} else if (currentDialog != null) {
			if (KeyHandler.isJustPressed(15) && tutorial) {
				MapScreen mapScreen;
				if ((mapScreen = MapScreen.current()) != null && mapScreen != currentDialog) {
					// The interrupted dialog is prepended first and the MapScreen ahead of it, so
					// the MapScreen shows now and the interrupted dialog returns right after.
					prependDialog(currentDialog);
					prependDialog(mapScreen);
					showNextDialog();
				}

				return;
			}

			if (dialogNeedsStart) {
				currentDialog.start();
				dialogNeedsStart = false;
			}

			currentDialog.update();
		}
	}

	public static boolean canSaveGame() {
		boolean result;
		// Saving is allowed only outside the tutorial from round 2, and in a network game only for
		// the host.
		if (!tutorial && game.getTurnRound() >= 2) {
			if (messageHandler.isNetworked())
				result = messageHandler.isHost();
			else
				result = true;
		} else
			result = false;
		return result;
	}

	public static void render() {
		// While a network game's connection dialog shows, only the board and table are drawn.
		// Otherwise the first timed scene or the current dialog paints, and nothing is drawn when
		// neither exists.
		int proceed = 1;
		if (messageHandler.isNetworked())
			proceed = !GameConnection.isDialogShowing() ? 1 : 0;
		if (proceed != 0) {
			if (!timedScenes.isEmpty()) {
				TimedState scene;
				if (!(scene = (TimedState) timedScenes.elementAt(0)).running)
					scene.start();
				scene.paint();
				return;
			}
			if (currentDialog != null) {
				if (dialogNeedsStart) {
					currentDialog.start();
					dialogNeedsStart = false;
				}
				currentDialog.paint();
				return;
			}
		} else {
			boardView.render();
			tableView.render();
		}
	}

	public static void tick() {
		// The board animates every tick. A departed peer raises the connection message, which is
		// not raised again while the dialog shows. Next a timed scene ticks; otherwise one message
		// is processed, and only when that call returns false does the dialog tick. With no dialog
		// the tutorial ends, and a normal game sends one end-turn message.
		boardView.updateAnimation();
		int proceed = 1;
		if (messageHandler.isNetworked()) {
			if (connection.hasPeerLeft() && !GameConnection.isDialogShowing()) {
				GameConnection.showMessage(connection.isServerSide() ? 1
						: 2);
			}

			proceed = !GameConnection.isDialogShowing() ? 1 : 0;
		}
		if (proceed != 0) {
			if (!timedScenes.isEmpty()) {
				TimedState scene;
				if (!(scene = (TimedState) timedScenes.elementAt(0)).running)
					scene.start();
				scene.tick();
			} else if (!messageHandler.processNextMessage()) {
				if (currentDialog != null) {
					if (dialogNeedsStart) {
						currentDialog.start();
						dialogNeedsStart = false;
					}
					currentDialog.tick();
				} else {
					if (tutorial) {
						CatanCanvas.beginTransition(12);
						return;
					}
					if (!turnEndRequested) {
						turnEndRequested = true;
						byte[] msg = { 8, (byte) game.getCurrentPlayer().getId() };
						messageHandler.handleMessage(msg, true);
					}
				}
			}
		}
	}

	public static boolean hasTimedScenes() {
		if (!timedScenes.isEmpty())
			return true;
		return false;
	}

	public static boolean isTutorial() {
		return tutorial;
	}

	public static boolean isAlertShown() {
		return alertShown;
	}

	public static boolean isVictoryReached() {
		return victoryReached;
	}

	private static void showNextDialog() {
		// An outgoing SetupScreen2 closes its menus before the queue head replaces it. With an
		// empty queue currentDialog becomes null, which lets tick end the turn.
		if (!dialogQueue.isEmpty()) {
			if (currentDialog instanceof SetupScreen2)
				((SetupScreen2) currentDialog).closeMenus();
			currentDialog = (BaseScene) dialogQueue.firstElement();
			dialogQueue.removeElementAt(0);
			dialogNeedsStart = true;
			return;
		}
		currentDialog = null;
	}
}
