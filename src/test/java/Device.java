import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Test support: starts the game's canvas the way the MIDlet does, and runs its frames
 * the way Catan.run does, on the test's thread, with key presses in between.
 */
final class Device {

	/**
	 * One canvas for the whole JVM: every test class shares it and the game state it holds.
	 */
	static CatanCanvas canvas;

	/** The state the canvas was in when its start-up loading ended. */
	static int loadedState;

	private static Graphics screen;

	/** The canvas, loaded past its progress bar (state 4, the sound question). */
	static synchronized CatanCanvas start() throws InterruptedException {
		// Later calls return the canvas as it is, possibly long past state 4.
		if (canvas == null) {
			Emulator.start();
			canvas = new CatanCanvas(new MIDlet() {
				protected void startApp() {
				}

				protected void pauseApp() {
				}

				protected void destroyApp(boolean unconditional) {
				}
			});
			// Waits up to 600 x 20 ms for loading to end; it does not fail if loading goes on, and
			// loadedState records whatever state was reached.
			for (int i = 0; i < 600 && CatanCanvas.loading; i++)
				Thread.sleep(20);
			loadedState = CatanCanvas.getState();
		}
		return canvas;
	}

	/** One frame of the game loop: input, the timer phase, then painting (which also moves the panels on). */
	static void frame() {
		canvas.handleMenuAction();
		CatanCanvas.tick();
		// One off-screen image the size of the emulator's screen, made once and painted into every
		// frame.
		if (screen == null)
			screen = Image.createImage(320, 240).getGraphics();
		canvas.paint(screen);
	}

	/** Presses and releases a key (a MIDP key code), with a frame in between. */
	static void press(int keyCode) {
		canvas.keyPressed(keyCode);
		frame();
		canvas.keyReleased(keyCode);
		frame();
	}

	/** Runs frames until the canvas is in the state, or fails after the given number. */
	static boolean awaitState(int state, int frames) throws InterruptedException {
		for (int i = 0; i < frames; i++) {
			// A state seen while still loading does not count.
			if (!CatanCanvas.loading && CatanCanvas.getState() == state)
				return true;
			frame();
			Thread.sleep(5);
		}
		return false;
	}
}
