import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HumanWinTest {

	/** A human seat against two computers: the human's winning city, built with the keys, ends at the end screen (20). */
	@Test
	public void aHumanWinReachesTheEndScreen() throws Exception {
		Device.start();
		// Another test may already have taken the shared canvas past state 4.
		assertTrue(Device.awaitState(4, 100) || CatanCanvas.getState() >= 4);
		int fire = Device.canvas.getKeyCode(Canvas.FIRE);
		String[] names = LocaleStrings.getStringArray(0);
		Vector players = new Vector();
		GameMenuScreen human = new GameMenuScreen("Human", 0);
		players.addElement(human);
		for (int i = 1; i < 3; i++)
			players.addElement(new AiPlayer(names[2 * i], 4, 4, 2 + i, i));
		GameState game = CatanCanvas.createGame(players);
		// The human moves first.
		game.setCurrentPlayer(human);
		CatanCanvas.enterGame(game, false, false);
		// setup rounds and turns with the keys until the human's build menu after a roll, its animations ended (they take the keys)
		for (int f = 0; f < 20000 && !(SceneController.getCurrentDialog() instanceof BuildMenuScreen && !SceneController.hasTimedScenes()); f++) {
			CatanCanvas.frameDelta = 500L;
			BaseScene d = SceneController.getCurrentDialog();
			// In a target choice, RIGHT on three frames of four and FIRE on the fourth, so the
			// cursor moves before a pick; && binds before ||, so fire goes to the human's own
			// dialogs and any MapScreen.
			if (d instanceof OptionsScreen)
				Device.press(-7); // refuse a computer's trade offer
			else if (d instanceof TargetSelector)
				Device.press(Device.canvas.getKeyCode(f % 4 == 0 ? Canvas.FIRE : Canvas.RIGHT));
			else if (d != null && d.unit == human || d instanceof MapScreen)
				Device.press(fire);
			else
				Device.frame();
		}
		assertTrue(SceneController.getCurrentDialog() instanceof BuildMenuScreen);
		assertEquals(human, game.getCurrentPlayer());
		// one point short: a city by the model's build call, victory point cards granted, a city's cost granted
		game.buildCity((Intersection) human.getSettlements().elementAt(0), human, false, false);
		// Each card is a victory point card; adding stops one point short of the goal.
		while (game.getTotalScore(human) < game.getVictoryGoal() - 1)
			human.addDevCard(3);
		// Exactly a city's cost, so the keyed build is affordable.
		human.addResources(GameState.cityCost);
		// the winning point with the keys: build list (7), down to City, fire; fire on the settlement
		Device.press(Canvas.KEY_NUM7);
		// The build list may show only after an earlier popup, so frames run until it is current.
		for (int f = 0; f < 200 && !(SceneController.getCurrentDialog() instanceof MainMenu2); f++)
			Device.frame(); // a popup queued before it shows first
		Device.press(Device.canvas.getKeyCode(Canvas.DOWN));
		Device.press(Device.canvas.getKeyCode(Canvas.DOWN));
		Device.press(fire);
		// Waits for the board scene where the site is picked.
		for (int f = 0; f < 200 && !(SceneController.getCurrentDialog() instanceof GameScene); f++)
			Device.frame();
		Device.press(fire);
		// The winning build ends on the map once its animation is over.
		for (int f = 0; f < 500 && !(SceneController.getCurrentDialog() instanceof MapScreen); f++)
			Device.frame();
		assertTrue(SceneController.isVictoryReached());
		assertEquals(game.getVictoryGoal(), game.getTotalScore(human));
		Device.press(fire); // the "wins" notice
		for (int f = 0; f < 100 && !(SceneController.getCurrentDialog() instanceof MenuScreen); f++)
			Device.frame();
		Device.press(-7); // the standings, then the map
		Device.press(-7);
		// Up to 2000 frames for the end screen.
		assertTrue(Device.awaitState(20, 2000));
	}
}
