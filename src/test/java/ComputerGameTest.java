/*
 * Plays a seeded game between four computer players on the real canvas, one frame at a time. From
 * the players' resources, buildings and development cards, and from the board, it infers which
 * kinds of action happened and counts them in seen. The first test asserts a winner and a set of
 * kinds seen. The second checks, on a fresh two-player game, that a computer finds no race rival
 * for a site none of its roads reaches.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ComputerGameTest {

	/** Kinds of action seen in one game, counted from the players' holdings frame by frame. */
	final Hashtable seen = new Hashtable();

	void see(String kind) {
		// A missing key counts as zero, so the first see of a kind stores 1.
		Integer n = (Integer) seen.get(kind);
		seen.put(kind, new Integer(n == null ? 1 : n.intValue() + 1));
	}

	boolean saw(String kind) {
		return seen.containsKey(kind);
	}

	/** Plays a game between four computer players to its end; returns the frames it took. */
	int playComputerGame() throws Exception {
		Device.start();
		// The canvas may already be past state 4 when an earlier test in the same JVM has moved it
		// on.
		assertTrue(Device.awaitState(4, 100) || CatanCanvas.getState() >= 4);
		// A fixed seed makes the game play out the same way each run.
		GameState.random.setSeed(1);
		Vector players = new Vector();
		String[] names = LocaleStrings.getStringArray(0);
		for (int i = 0; i < 4; i++)
			players.addElement(new AiPlayer(names[2 * i], 4, 4, 2 + i, i));
		GameState game = CatanCanvas.createGame(players);
		CatanCanvas.enterGame(game, false, false);
		int[][] last = new int[4][], cards = new int[4][5];
		int[] lastDelta = null;
		int lastFrom = -1, lastTo = -1, frames = 0;
		Card robber = game.getBoard().getRobber();
		// Stops when a winner leaves state 9, or after 60000 frames.
		for (; frames < 60000 && CatanCanvas.getState() == 9; frames++) {
			CatanCanvas.frameDelta = 500L;
			BaseScene dialog = SceneController.getCurrentDialog();
			if (SceneController.isVictoryReached() && dialog instanceof MapScreen)
				Device.press(Device.canvas.getKeyCode(Canvas.FIRE));
			else if (SceneController.isVictoryReached() && dialog instanceof MenuScreen)
				Device.press(-7);
			else
				Device.frame();
			// Sleeps 0.2 ms so threads other than the test's can run between frames.
			Thread.sleep(0, 200000);
			// Takes the text after "substate:" in the dialog's string, so "...substate:2" is
			// counted as "ai mode 2".
			if (dialog != null && String.valueOf(dialog).indexOf("substate:") > 0)
				see("ai mode " + String.valueOf(dialog).substring(String.valueOf(dialog).indexOf("substate:") + 9));
			if (game.getBoard().getRobber() != robber)
				see("robber moved");
			robber = game.getBoard().getRobber();
			// one transfer a frame at most: a loser (from) and a gainer (to), either may be the bank
			int from = -1, to = -1, fromSum = 0, kinds = 0;
			int[] delta = new int[5];
			for (int p = 0; p < 4; p++) {
				Unit u = game.getPlayer(p);
				int[] s = u.getResources();
				// last[p] is null on the first frame, so no change is counted then. A drop in a
				// kind marks p as the loser and records the amount in delta; a rise marks p as the
				// gainer. When several players change, the last one checked is kept.
				for (int k = 0; last[p] != null && k < 5; k++) {
					int d = s[k] - last[p][k];
					if (d < 0) {
						from = p;
						fromSum -= d;
						kinds++;
						delta[k] = -d;
					} else if (d > 0)
						to = p;
				}
				last[p] = (int[]) s.clone();
				if (u.getRoads().size() > 2)
					see("road");
				if (u.getSettlements().size() + u.getCities().size() > 2)
					see("settlement");
				if (u.getCities().size() > 0)
					see("city");
				for (int k = 0; k < 5; k++)
					if (u.getDevCards()[k] < cards[p][k])
						see("played " + LocaleStrings.getStringArray(51)[k]);
				cards[p] = (int[]) u.getDevCards().clone();
			}
			if (from >= 0 || to >= 0) {
				// A trade between players shows as two frames with the roles swapped: 0 loses and
				// 2 gains, then 2 loses and 0 gains.
				if (from >= 0 && to >= 0 && lastFrom == to && lastTo == from)
					see("trade with a player");
				// A bank or port trade shows as a frame where one player loses a single kind and
				// nobody gains, then a frame where that player gains and nobody loses. Example:
				// lastDelta {0,0,0,4,0} counts as a bank trade, and {0,2,0,0,0} as a port trade.
				if (from < 0 && lastFrom == to && lastTo < 0 && lastDelta != null && ArrayUtil.sum(lastDelta) >= 2)
					for (int k = 0; k < 5; k++)
						if (lastDelta[k] == ArrayUtil.sum(lastDelta))
							see(lastDelta[k] == 4 ? "bank trade" : "port trade");
				lastFrom = from;
				lastTo = to;
				// Kept only for a loss of a single kind with no gainer, the first half of a bank
				// or port trade.
				lastDelta = kinds == 1 && to < 0 ? delta : null;
			}
			if (game.getDevCardsBoughtTotal() > 0)
				see("dev card bought");
			if (game.getLongestRoadHolder() >= 0)
				see("longest road");
			if (game.getLargestArmyHolder() >= 0)
				see("largest army");
		}
		return frames;
	}

	@Test
	public void aGameBetweenComputerPlayersRunsToAWinner() throws Exception {
		int frames = playComputerGame();
		GameState game = SceneController.getGame();
		StringBuffer sb = new StringBuffer(frames + " frames");
		for (int p = 0; p < 4; p++)
			sb.append(", ").append(game.getPlayer(p).getName()).append(' ').append(game.getTotalScore(game.getPlayer(p)));
		System.out.println(sb.append(' ').append(seen));
		assertTrue(SceneController.isVictoryReached());
		// a computer's win leaves through the standings to the main menu (state 20 is a human winner's)
		assertTrue(Device.awaitState(5, 2000));
		// Modes 2 and 5 are those read from the computers' dialog strings in the loop above.
		assertTrue(saw("road") && saw("settlement") && saw("city") && saw("robber moved") && saw("dev card bought")
				&& saw("ai mode 2") && saw("ai mode 5"));
	}

	@Test
	public void aComputerTakesNoActionForASiteThatNoneOfItsRoadsLeadsTo() throws Exception {
		Device.start();
		Unit a = new AiPlayer("A", 3, 3, 3, 0);
		GameState game = RulesTest.startGame(new Unit[] { a, new AiPlayer("B", 3, 3, 3, 1) });
		Vector open = game.getBoard().getOpenVertices();
		a.scoreSites(open, true);
		BuildPiece piece = new BuildPiece(1);
		piece.setSite((Intersection) open.elementAt(0));
		assertEquals(-1, TurnEvaluator.findRaceRival(a, piece));
	}
}
