/*
 * Starts a new game through the player setup and rules screens, snapshots it with writeGame, then
 * quits through the save prompt into the first slot. The slot's in-memory bytes are then cleared,
 * so loadSaves can only refill them from the record store, and they must match the snapshot.
 * Loading that slot from state 10 must then rebuild a game that writes out the same bytes, so one
 * test covers saving, storing, reading and restoring.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SaveGameTest {

	/**
	 * Uses the same writeGame as saving, so comparing byte arrays compares whole games.
	 */
	private static byte[] bytesOf(GameState game) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GameState.writeGame(game, new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	@Test
	public void aGameSavedToASlotLoadsBackFromTheRecordStore() throws Exception {
		CatanCanvas canvas = Device.start();
		int fire = canvas.getKeyCode(Canvas.FIRE);
		CatanCanvas.setState(5);
		CatanCanvas.setState(7);
		Device.press(fire); // player setup: continue
		assertEquals(8, CatanCanvas.getState());
		Device.press(fire); // rules: start game
		assertTrue(Device.awaitState(9, 3000));
		byte[] saved = bytesOf(SceneController.getGame());

		CatanCanvas.beginTransition(11); // what quitting a game does
		assertTrue(Device.awaitState(11, 3000));
		Device.press(-6); // save before leaving: yes
		Device.press(fire); // the first slot
		assertTrue(SaveSlotMenu.hasSaves());
		Device.press(-6); // "saved"
		assertEquals(5, CatanCanvas.getState());

		// slotData is private; reflection lets the test blank slot 0 so that a later match must
		// come from storage.
		Field slots = SaveSlotMenu.class.getDeclaredField("slotData");
		slots.setAccessible(true);
		((byte[][]) slots.get(null))[0] = null;
		SaveSlotMenu.loadSaves(); // as at start-up, from the record store
		assertArrayEquals(saved, ((byte[][]) slots.get(null))[0]);

		CatanCanvas.setState(10);
		Device.press(fire); // load the first slot
		assertTrue(Device.awaitState(9, 3000));
		assertArrayEquals(saved, bytesOf(SceneController.getGame()));
		// Returns to the main menu, because later tests drive the same device.
		CatanCanvas.setState(5);
	}
}
