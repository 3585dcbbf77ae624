import javax.microedition.lcdui.Canvas;

/**
 * Test support for BluetoothTest: the joining phone, run in its own JVM on BlueCove's emulated stack.
 * It goes from the main menu to Bluetooth game (own name), the device list and the lobby, then plays
 * its turns with the fire key. It prints "STATE n" when the canvas state changes and, in the game,
 * "PIECES a,b,c" (each player's settlements) when they change.
 */
public class BluetoothClient {

	public static void main(String[] args) throws Exception {
		Device.start();
		int fire = Device.canvas.getKeyCode(Canvas.FIRE);
		// Waits for the main menu (state 4) before pressing. The presses below follow the menus in
		// order, so a menu change changes this path.
		Device.awaitState(4, 200);
		Device.press(fire);
		Device.press(fire);
		Device.press(fire);
		Device.press(Device.canvas.getKeyCode(Canvas.DOWN));
		Device.press(fire); // Bluetooth game: own name and picture (19)
		Device.press(-7);
		Device.press('B');
		Device.press(fire);
		Device.press(fire); // the device list (14)
		int state = -1;
		String pieces = "";
		// Runs for two minutes and then exits. The host test reads only the printed lines.
		for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end;) {
			Device.frame();
			Thread.sleep(10);
			if (CatanCanvas.getState() != state) {
				state = CatanCanvas.getState();
				System.out.println("STATE " + state);
			}
			// Fire is pressed every frame while the list shows a device, until the state changes.
			if (state == 14 && CatanCanvas.deviceList.state == 2 && CatanCanvas.deviceList.deviceNames != null
					&& !CatanCanvas.deviceList.deviceNames.isEmpty())
				Device.press(fire); // the host found: search it for the game
			if (state == 9 && !CatanCanvas.loading) {
				GameState game = SceneController.getGame();
				StringBuffer s = new StringBuffer();
				for (int i = 0; i < game.getPlayerCount(); i++)
					s.append(i > 0 ? "," : "").append(game.getPlayer(i).getSettlements().size());
				if (!s.toString().equals(pieces)) {
					pieces = s.toString();
					System.out.println("PIECES " + pieces);
				}
				// A frame falls in the first 15 ms of a half-second only now and then, so fire
				// comes roughly twice a second to play the turns.
				if (System.currentTimeMillis() % 500 < 15)
					Device.press(fire);
			}
		}
		System.exit(0);
	}
}
