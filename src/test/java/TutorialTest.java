/*
 * Opens the tutorial and the rules almanac from the main menu and drives them with key presses,
 * running one 50 ms frame after each press and each release. startChapter picks a chapter and runs
 * frames until its level is in play at state 9. readToTheEnd presses FIRE through map and pause
 * scenes until control returns to the chapter list. The tests check a lesson's roll and payouts,
 * scrolling on the zoomed board, and that the almanac list matches the header of its shipped
 * resource.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The tutorial (state 12) and the rules almanac (state 17), opened from the main menu and driven with the keys. */
public class TutorialTest {

	/** A frame as Catan.run runs it, 50 ms long. */
	static void frame() throws InterruptedException {
		// Fixing frameDelta before each frame makes every frame advance game time by exactly 50
		// ms, so timed steps finish after a predictable number of frames.
		CatanCanvas.frameDelta = 50L;
		Device.frame();
		// Sleeping gives other threads a chance to run between frames.
		Thread.sleep(1);
	}

	static void press(int key) throws InterruptedException {
		Device.canvas.keyPressed(key);
		frame();
		Device.canvas.keyReleased(key);
		frame();
	}

	static int key(int gameAction) {
		return Device.canvas.getKeyCode(gameAction);
	}

	static Object field(Object owner, String name) throws Exception {
		// A null owner reads a static field of CatanCanvas. Otherwise getDeclaredField looks only
		// at the owner's own class, so an inherited field is not found.
		Field f = (owner == null ? CatanCanvas.class : owner.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Picks the item of the main menu: 3 Tutorial, 4 Rules. */
	static void mainMenu(int item) throws Exception {
		Device.start();
		// Waits in 10 ms steps so that no menu item is chosen while loading is still running.
		while (CatanCanvas.loading)
			Thread.sleep(10);
		CatanCanvas.setState(5);
		((Panel) field(null, "mainMenu")).setSelectedIndex(item);
		press(key(Canvas.FIRE));
	}

	/** Starts the chapter from the tutorial's list: LoadLevelThread builds its level and its first scene. */
	static GameState startChapter(int chapter) throws Exception {
		mainMenu(3);
		assertEquals(12, CatanCanvas.getState());
		((MainMenu) field(null, "tutorialMenu")).getPanel().setSelectedIndex(0);
		// The list starts at index 0, so chapter n takes n DOWN presses.
		for (int i = 0; i < chapter; i++)
			press(key(Canvas.DOWN));
		press(key(Canvas.FIRE));
		// Caps the wait at 2000 frames, so a level that never loads fails the next assertion
		// instead of hanging the test.
		for (int i = 0; i < 2000 && CatanCanvas.getState() != 9; i++)
			frame();
		assertEquals(9, CatanCanvas.getState());
		return SceneController.getGame();
	}

	/** Reads each page to the end of the lesson; it returns to the chapter list. */
	static void readToTheEnd() throws Exception {
		// Runs at most 5000 steps while the game is in play or still loading. FIRE advances map
		// and pause scenes; any other scene only gets frames.
		for (int i = 0; i < 5000 && (CatanCanvas.getState() == 9 || CatanCanvas.loading); i++) {
			BaseScene scene = SceneController.getCurrentDialog();
			if (scene instanceof MapScreen || scene instanceof PauseScreen)
				press(key(Canvas.FIRE));
			else
				frame();
		}
		assertEquals(12, CatanCanvas.getState());
	}

	@Test
	public void harvestLessonRollsAFourThatPaysThePlayersItNamesAndReturnsToTheList() throws Exception {
		GameState game = startChapter(2);
		int[] before = new int[3];
		for (int p = 0; p < 3; p++)
			before[p] = ArrayUtil.sum(game.getPlayer(p).getResources());
		readToTheEnd();
		// The roll of 4 must pay one resource each to players 0 and 2 and leave player 1's total
		// unchanged.
		assertEquals(4, game.getLastRoll().sum);
		// "You and {1} have buildings at the 4 fields ... {0} gets nothing"
		assertEquals(before[0] + 1, ArrayUtil.sum(game.getPlayer(0).getResources()));
		assertEquals(before[1], ArrayUtil.sum(game.getPlayer(1).getResources()));
		assertEquals(before[2] + 1, ArrayUtil.sum(game.getPlayer(2).getResources()));
	}

	@Test
	public void islandLessonZoomsTheBoardToLookAroundWithTheArrows() throws Exception {
		startChapter(0);
		while (!(SceneController.getCurrentDialog() instanceof PauseScreen))
			press(key(Canvas.FIRE));
		BoardView board = SceneController.getBoardView();
		assertTrue(board.isZoomed());
		// The screen x of this fixed corner shows whether the view has moved.
		Intersection corner = SceneController.getGame().getBoard().vertexAt(3, 3, 0);
		int x = board.getPieceX(corner);
		Device.canvas.keyPressed(key(Canvas.RIGHT));
		for (int i = 0; i < 20; i++)
			frame();
		Device.canvas.keyReleased(key(Canvas.RIGHT));
		// Holding RIGHT for 20 frames must move the view so that the corner is drawn further left.
		assertTrue(board.getPieceX(corner) < x);
		press(key(Canvas.FIRE));
		assertFalse(board.isZoomed());
		readToTheEnd();
	}

	@Test
	public void rulesListTheShippedAlmanacAndOpenItsEntries() throws Exception {
		mainMenu(4);
		assertEquals(17, CatanCanvas.getState());
		AlmanacScreen almanac = CatanCanvas.getAlmanacScreen();
		String[] names = (String[]) field(almanac, "names");
		String[] texts = (String[]) field(almanac, "texts");
		Panel list = (Panel) field(almanac, "entryList");
		Panel entry = (Panel) field(almanac, "entryPanel");
		DataInputStream file = new DataInputStream(Object.class.getResourceAsStream("/almanac.xtxt"));
		// The resource's first short is two more than the number of list items, and its next UTF
		// string is the list caption.
		assertEquals(file.readShort() - 2, list.getItemCount());
		assertEquals(file.readUTF(), list.caption);
		for (int i = 0; i < names.length; i++)
			assertTrue(names[i].length() > 0 && texts[i].length() > 0);
		list.setSelectedIndex(0);
		// UP on the first entry wraps to the last entry, which the list must scroll to reach.
		press(key(Canvas.UP));
		assertEquals(names.length - 1, list.getSelectedIndex());
		assertTrue(list.canScrollUp());
		press(key(Canvas.FIRE));
		assertEquals(names[names.length - 1], entry.caption);
		// In an open entry, LEFT shows the previous entry.
		press(key(Canvas.LEFT));
		assertEquals(names[names.length - 2], entry.caption);
		// The first press leaves the entry and the second leaves the list, back to the main menu.
		press(-7);
		press(-7);
		assertEquals(5, CatanCanvas.getState());
	}
}
