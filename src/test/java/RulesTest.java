/*
 * Tests the rules on a fresh four-player game built by startGame, which other test classes reuse.
 * Moves go in through SceneController or raw MessageHandler bytes. finishAnimations then ticks the
 * timed scenes to their end so the model changes they carry take effect, and runScenes steps
 * through the dialogs a roll queues. Paths of adjacent vertices from walk supply the sites and
 * roads for each case.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the game's jobs rest on, played through the game's own messages (SceneController,
 * MessageHandler) on the fixed board, between computer players, with the animations run to their end.
 */
public class RulesTest {

	GameState game;
	HexBoard board;
	Unit a, b, c, d;

	@Before
	public void newGame() throws Exception {
		Device.start();
		a = new AiPlayer("A", 3, 3, 3, 0);
		b = new AiPlayer("B", 3, 3, 3, 1);
		c = new AiPlayer("C", 3, 3, 3, 2);
		d = new AiPlayer("D", 3, 3, 3, 3);
		game = startGame(new Unit[] { a, b, c, d });
		board = game.getBoard();
	}

	/** A game as CatanCanvas.createGame builds it (fixed board, dice, 10 points) and enterGame starts it (but the canvas stays where it is). */
	static GameState startGame(Unit[] players) {
		// Player 0 moves first. The table and board image sets are loaded before initSubsystems
		// and beginSession, which run in that order.
		GameState game = new GameState(HexBoard.createBoard());
		for (int i = 0; i < players.length; i++)
			game.addPlayer(players[i]);
		game.setCurrentPlayer(players[0]);
		game.setVictoryGoal(10);
		game.setDiceMode(0);
		for (int i = 0; i < 7; i++)
			TableView.loadImages(i);
		for (int i = 0; i < 11; i++)
			BoardView.loadImages(i);
		SceneController.initSubsystems(game);
		SceneController.beginSession(game, false, true);
		return game;
	}

	/** The timer phase of the game loop until the build and transfer animations have done their work. */
	static void finishAnimations() {
		long delta = CatanCanvas.frameDelta;
		// A frame time of 100000 lets each tick finish any timed scene; the old value is put back
		// afterwards.
		CatanCanvas.frameDelta = 100000L;
		while (SceneController.hasTimedScenes())
			SceneController.tick();
		CatanCanvas.frameDelta = delta;
	}

	/** Shows the next scenes: timed ones to their end, computer discards on their thread; stops at any other. */
	static void runScenes() throws InterruptedException {
		// Timed states are started and backed out of at once. A SubStateScreen ending in
		// "substate:4" is started, and its player is awaited while animations are finished, before
		// one tick moves it on. Animations are finished again before the next dialog is read.
		SceneController.advanceDialog();
		for (BaseScene s; (s = SceneController.getCurrentDialog()) != null;) {
			if (s instanceof TimedState) {
				s.start();
				s.back();
			} else if (s instanceof SubStateScreen && s.toString().endsWith("substate:4")) {
				s.start();
				while (((SubStateScreen) s).player.isBusy()) {
					finishAnimations();
					Thread.sleep(1);
				}
				s.tick();
			} else {
				return;
			}
			finishAnimations();
		}
	}

	static void settle(Intersection v, Unit u, boolean pay) {
		SceneController.sendSettlement(v, u, pay);
		finishAnimations();
	}

	static void road(ScreenSlot r, Unit u, boolean pay) {
		SceneController.sendRoad(r, u, pay);
		finishAnimations();
	}

	static void roll(Unit u, int d1, int d2) throws InterruptedException {
		// Message 10 carries the roller's id, then the two dice, and is handled as if it came over
		// the link.
		SceneController.getMessageHandler().handleMessage(new byte[] { 10, (byte) u.getId(), (byte) d1, (byte) d2 }, true);
		runScenes();
	}

	/** A path of n roads from v: its n+1 vertices, each new. */
	static Vector walk(Intersection v, int n) {
		Vector path = new Vector();
		path.addElement(v);
		// Tries v's roads from index 0. On finding one to a vertex not yet on the path, it steps
		// there and sets i to -1, so the increment restarts the search at 0. The start and n must
		// leave a fresh road at each step until the path holds n+1 vertices.
		for (int i = 0; path.size() <= n; i++) {
			ScreenSlot r = v.getRoad(i);
			if (r != null && !path.contains(r.getOtherEnd(v))) {
				path.addElement(v = r.getOtherEnd(v));
				i = -1;
			}
		}
		return path;
	}

	static Intersection at(Vector path, int i) {
		return (Intersection) path.elementAt(i);
	}

	static ScreenSlot roadAt(Vector path, int i) {
		// The road joining the path's vertex i to vertex i+1.
		return at(path, i).roadTo(at(path, i + 1));
	}

	@Test
	public void settlementsKeepTheirDistanceAndRoadsGrowFromTheOwnersNetworkOnly() {
		Vector path = walk(board.cellAt(2, 3).getVertex(0), 3);
		int open = board.getOpenVertices().size();
		// Example: the settled site and its three neighbours close, so the open count falls by 4,
		// while path index 2, two steps away, stays open.
		settle(at(path, 0), a, false);
		assertFalse(at(path, 0).canSettle());
		assertFalse(at(path, 1).canSettle());
		assertTrue(at(path, 2).canSettle());
		assertEquals(open - 4, board.getOpenVertices().size());
		settle(at(path, 2), b, false);
		road(roadAt(path, 0), a, false);
		assertTrue(a.getSettlementSites().isEmpty());
		assertEquals(4, HexBoard.adjacentFreeEdges(a).size());
		assertTrue(HexBoard.adjacentFreeEdges(a).contains(roadAt(path, 1)));
		// This road reaches path index 2, b's settlement.
		road(roadAt(path, 1), a, false);
		// a rival's settlement ends the road: nothing grows beyond it
		assertEquals(3, HexBoard.adjacentFreeEdges(a).size());
		assertFalse(HexBoard.adjacentFreeEdges(a).contains(roadAt(path, 2)));
	}

	@Test
	public void eachBuildTakesItsCostAndIsRefusedWithoutTheCards() {
		Vector path = walk(board.cellAt(2, 3).getVertex(0), 2);
		Intersection far = at(path, 2);
		settle(at(path, 0), a, false);
		road(roadAt(path, 0), a, false);
		int[] none = new int[5];

		// Each grant is exactly one build's cost, shown by the hand returning to all zeros: road
		// {1,0,0,0,1}, settlement {1,0,1,1,1}, city {0,3,2,0,0}, development card {0,1,1,1,0}.
		assertFalse(GameState.canBuildRoad(a));
		a.addResources(new int[] { 1, 0, 0, 0, 1 });
		assertTrue(GameState.canBuildRoad(a));
		road(roadAt(path, 1), a, true);
		assertArrayEquals(none, a.getResources());

		assertFalse(GameState.canBuildSettlement(a));
		a.addResources(new int[] { 1, 0, 1, 1, 1 });
		assertTrue(GameState.canBuildSettlement(a));
		settle(far, a, true);
		assertArrayEquals(none, a.getResources());

		assertFalse(GameState.canBuildCity(a));
		a.addResources(new int[] { 0, 3, 2, 0, 0 });
		assertTrue(GameState.canBuildCity(a));
		SceneController.sendCity(far, a, true);
		finishAnimations();
		assertArrayEquals(none, a.getResources());
		assertTrue(a.getCities().contains(far) && !a.getSettlements().contains(far));

		assertFalse(game.canBuyDevCard(a));
		a.addResources(new int[] { 0, 1, 1, 1, 0 });
		assertTrue(game.canBuyDevCard(a));
		SceneController.sendDevCardPurchase(a);
		assertArrayEquals(none, a.getResources());
		// 24 are left after one purchase, so the deck starts the game with 25.
		assertEquals(24, game.getDevCardDeck().size());
	}

	@Test
	public void aRollPaysSettlementsOneAndCitiesTwoButNothingFromTheRobbersHex() throws Exception {
		Card wool12 = board.cellAt(4, 3);
		// The dice 6 and 6 sum to 12, this hex's number. a's settlement gains one card of kind 3
		// and b's city two, while c, on another hex, gains none.
		settle(wool12.getVertex(0), a, false);
		settle(wool12.getVertex(3), b, false);
		SceneController.sendCity(wool12.getVertex(3), b, false);
		finishAnimations();
		settle(board.cellAt(2, 3).getVertex(0), c, false);
		roll(a, 6, 6);
		assertArrayEquals(new int[] { 0, 0, 0, 1, 0 }, a.getResources());
		assertArrayEquals(new int[] { 0, 0, 0, 2, 0 }, b.getResources());
		assertEquals(0, c.totalResources());
		assertEquals(12, game.getLastRoll().sum);

		// With the robber on that hex the same 12 leaves the totals at 1 and 2.
		SceneController.sendRobberMove(a, wool12);
		finishAnimations();
		assertEquals(wool12, board.getRobber());
		roll(a, 6, 6);
		assertEquals(1, a.totalResources());
		assertEquals(2, b.totalResources());
	}

	@Test
	public void aStolenCardIsLoggedForTheThiefAndTheVictimTheRightWayRound() {
		// Only one kind is held, so the stolen card's kind is known for the log lines.
		b.addResources(new int[] { 0, 0, 0, 2, 0 });
		SceneController.stealRandomCard(a, b);
		finishAnimations();
		String wool = LocaleStrings.getStringArray(50)[3];
		assertEquals("You stole 1 " + wool + " from B.", a.getLog().lastElement());
		assertEquals("A stole 1 " + wool + " from you.", b.getLog().lastElement());
	}

	@Test
	public void aSevenMakesEveryoneWithMoreThanSevenCardsDiscardHalf() throws Exception {
		// Hands of 3, 8, 7 and 9 cards. a and c, at seven or fewer, keep theirs; b drops 4 to keep
		// 4, and d drops 4, half of 9 rounded down, to keep 5.
		a.addResources(new int[] { 1, 1, 1, 0, 0 });
		b.addResources(new int[] { 2, 2, 2, 2, 0 });
		c.addResources(new int[] { 2, 2, 2, 1, 0 });
		d.addResources(new int[] { 3, 0, 2, 2, 2 });
		roll(a, 3, 4);
		assertEquals(3, a.totalResources());
		assertEquals(4, b.totalResources());
		assertEquals(7, c.totalResources());
		assertEquals(5, d.totalResources());
	}

	@Test
	public void theBankTradesFourToOneAndPortsThreeOrTwoToOne() throws Exception {
		// Without a port every rate is 4. Port 5 lowers all to 3, port 1 lowers kind 1 to 2, and
		// port 4, for b, lowers only kind 4 to 2.
		assertArrayEquals(new int[] { 4, 4, 4, 4, 4 }, a.getTradeRates());
		settle(vertexWithPort(5), a, false);
		assertArrayEquals(new int[] { 3, 3, 3, 3, 3 }, a.getTradeRates());
		settle(vertexWithPort(1), a, false);
		assertArrayEquals(new int[] { 3, 2, 3, 3, 3 }, a.getTradeRates());
		settle(vertexWithPort(4), b, false);
		assertArrayEquals(new int[] { 4, 4, 4, 4, 2 }, b.getTradeRates());

		// a bank trade at the 2:1 ore port: two ore for one wool, and a lone ore buys nothing
		a.addResources(new int[] { 0, 3, 0, 0, 0 });
		// The keys move through the trade screen and confirm. From 3 of kind 1 the 2:1 rate takes
		// 2 and leaves 1, and one card of kind 3 is gained.
		PlayScreen trade = new PlayScreen(a, null);
		trade.start();
		key(trade, Canvas.RIGHT);
		key(trade, Canvas.UP);
		key(trade, Canvas.UP);
		key(trade, Canvas.RIGHT);
		key(trade, Canvas.RIGHT);
		key(trade, Canvas.DOWN);
		key(trade, Canvas.FIRE);
		finishAnimations();
		assertArrayEquals(new int[] { 0, 1, 0, 1, 0 }, a.getResources());
	}

	static void key(BaseScene s, int action) {
		// Press, one update of the scene, release. updateKeyStates then moves the key states on,
		// so the next call is seen as a new press.
		int code = Device.canvas.getKeyCode(action);
		KeyHandler.onKeyPressed(code);
		s.update();
		KeyHandler.onKeyReleased(code);
		KeyHandler.updateKeyStates();
	}

	Intersection vertexWithPort(int port) {
		Vector all = board.getVertices();
		// The first vertex with that port is returned. The board must have one, or elementAt
		// throws past the end.
		for (int i = 0;; i++)
			if (((Intersection) all.elementAt(i)).getPort() == port)
				return (Intersection) all.elementAt(i);
	}

	@Test
	public void longestRoadNeedsFiveRoadsAndAUniqueLeaderAndTheHolderKeepsItOnATie() {
		Vector pathA = walk(board.cellAt(1, 3).getVertex(0), 6);
		Vector pathB = walk(board.cellAt(5, 3).getVertex(3), 6);
		// Four roads are below the minimum; the fifth gives a the title.
		for (int i = 0; i < 4; i++)
			road(roadAt(pathA, i), a, false);
		assertEquals(-1, game.getLongestRoadHolder());
		road(roadAt(pathA, 4), a, false);
		assertEquals(a.getId(), game.getLongestRoadHolder());
		// b's five roads tie a's, so a keeps the title; b's sixth makes it the unique leader.
		for (int i = 0; i < 5; i++)
			road(roadAt(pathB, i), b, false);
		assertEquals(a.getId(), game.getLongestRoadHolder());
		road(roadAt(pathB, 5), b, false);
		assertEquals(b.getId(), game.getLongestRoadHolder());
		// a rival's settlement cuts b's road in two
		settle(at(pathB, 3), c, false);
		assertEquals(a.getId(), game.getLongestRoadHolder());
	}

	@Test
	public void largestArmyNeedsThreeKnightsAndTheHolderKeepsItOnATie() {
		for (int i = 0; i < 4; i++) {
			a.addDevCard(4);
			b.addDevCard(4);
		}
		// Two plays of card 4 give no title, and the third gives it to a. b's three tie, so a
		// keeps it, and b's fourth takes it.
		SceneController.sendDevCardPlay(a, 4);
		SceneController.sendDevCardPlay(a, 4);
		assertEquals(-1, game.getLargestArmyHolder());
		SceneController.sendDevCardPlay(a, 4);
		assertEquals(a.getId(), game.getLargestArmyHolder());
		for (int i = 0; i < 3; i++)
			SceneController.sendDevCardPlay(b, 4);
		assertEquals(a.getId(), game.getLargestArmyHolder());
		SceneController.sendDevCardPlay(b, 4);
		assertEquals(b.getId(), game.getLargestArmyHolder());
	}

	@Test
	public void victoryPointsCountBuildingsBonusesAndHiddenCardsAndTheGoalWins() {
		Vector path = walk(board.cellAt(1, 3).getVertex(0), 5);
		settle(at(path, 0), a, false);
		settle(at(path, 3), a, false);
		SceneController.sendCity(at(path, 3), a, false);
		finishAnimations();
		for (int i = 0; i < 5; i++)
			road(roadAt(path, i), a, false);
		for (int i = 0; i < 3; i++) {
			a.addDevCard(4);
			SceneController.sendDevCardPlay(a, 4);
		}
		a.addDevCard(3);
		a.addDevCard(3);
		// A settlement 1, a city 2, longest road 2 and largest army 2 make 7. The two cards of
		// kind 3 raise the total to 9, one below the goal of 10.
		assertEquals(1 + 2 + 2 + 2, game.getVictoryPoints(a));
		assertEquals(9, game.getTotalScore(a));
		SceneController.checkVictory(a);
		assertFalse(SceneController.isVictoryReached());

		// a victory point card bought in this turn counts at once for its owner
		game.getDevCardDeck().addElement(new Integer(3));
		// With a kind-3 card added to the deck and a card's cost granted, the purchase must lift
		// the total to 10 at once.
		a.addResources(new int[] { 0, 1, 1, 1, 0 });
		SceneController.sendDevCardPurchase(a);
		assertEquals(10, game.getTotalScore(a));
		assertTrue(SceneController.isVictoryReached());
	}

	@Test
	public void theDiceDeckDealsAll36PairsOrAllBut5AndRefills() throws Exception {
		// Mode 1 deals all 36 ordered pairs once per round of 36, with sums spread as
		// diceSumWeights, and holds 36 again after each round.
		GameState g = new GameState(HexBoard.createBoard());
		g.setDiceMode(1);
		assertEquals(36, deckSize(g));
		for (int round = 0; round < 2; round++) {
			Vector pairs = new Vector();
			int[] sums = new int[13];
			for (int i = 0; i < 36; i++) {
				DiceRoll r = g.nextRoll();
				// A pair is encoded as first*10+second, so 3 and 5 become 35 and a repeated pair
				// in one round is caught.
				Integer pair = new Integer(r.firstDie * 10 + r.secondDie);
				assertFalse(pairs.contains(pair));
				pairs.addElement(pair);
				sums[r.sum]++;
			}
			assertArrayEquals(GameState.diceSumWeights, sums);
			assertEquals(36, deckSize(g));
		}
		// Mode 2 holds 31 pairs; after 30 draws one is left, and drawing it refills the deck to
		// 31.
		g.setDiceMode(2);
		assertEquals(31, deckSize(g));
		for (int i = 0; i < 30; i++)
			g.nextRoll();
		assertEquals(1, deckSize(g));
		g.nextRoll();
		assertEquals(31, deckSize(g));
	}

	/** The dice deck's size, as the saved game records it after the board, the round and two turn bytes. */
	static int deckSize(GameState g) throws Exception {
		ByteArrayOutputStream boardBytes = new ByteArrayOutputStream();
		HexBoard.writeBoard(new DataOutputStream(boardBytes), g.getBoard());
		ByteArrayOutputStream gameBytes = new ByteArrayOutputStream();
		GameState.writeGame(g, new DataOutputStream(gameBytes));
		// Reads one byte, six bytes after the end of the board's bytes in the saved game.
		return gameBytes.toByteArray()[boardBytes.size() + 6];
	}
}
