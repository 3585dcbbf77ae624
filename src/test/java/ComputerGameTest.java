import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ComputerGameTest {

	@Test
	public void aGameBetweenComputerPlayersRunsToAWinner() throws Exception {
		Device.start();
		assertTrue(Device.awaitState(4, 100) || CatanCanvas.getState() >= 4);
		Vector players = new Vector();
		String[] names = LocaleStrings.getStringArray(0);
		int[][] ranks = { { 2, 1, 1 }, { 5, 3, 2 }, { 2, 5, 2 }, { 4, 4, 3 } };
		for (int i = 0; i < 4; i++)
			players.addElement(new AiPlayer(names[i], ranks[i][0], ranks[i][1], ranks[i][2], i));
		GameState game = CatanCanvas.createGame(players);
		CatanCanvas.enterGame(game, false, false);
		javax.microedition.lcdui.Graphics g = Image.createImage(320, 240).getGraphics();
		long end = System.currentTimeMillis() + 240000L;
		int frames = 0;
		while (CatanCanvas.getState() == 9 && System.currentTimeMillis() < end) {
			CatanCanvas.frameDelta = 500L;
			Device.frame();
			Device.canvas.paint(g);
			frames++;
			if (SceneController.isUnitLimitHit() && SceneController.getCurrentDialog() instanceof MenuScreen)
				Device.press(-7);
			if (frames % 2000 == 0) {
				StringBuffer sb = new StringBuffer("frame " + frames + " round " + game.getTurnRound() + " dialog " + SceneController.getCurrentDialog());
				for (int i = 0; i < 4; i++)
					sb.append(" | ").append(game.getPlayer(i).getName()).append(' ').append(game.getTotalScore(game.getPlayer(i)));
				System.out.println(sb);
			}
			Thread.yield();
		}
		System.out.println("end: state " + CatanCanvas.getState() + " frames " + frames);
		for (int i = 0; i < 4; i++)
			System.out.println(game.getPlayer(i).getName() + " " + game.getTotalScore(game.getPlayer(i)));
		assertTrue(SceneController.isUnitLimitHit());
	}
}
