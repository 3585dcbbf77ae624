/*
 * Runs the game as a MIDlet: startApp shows the canvas and starts one thread. That thread's loop
 * ticks game logic, repaints and updates sound, each frame lasting at least 50 ms, until
 * requestExit ends it and destroyApp saves settings. An error passed to reportError is rethrown by
 * the loop, which then shows an alert and stops sound.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Catan extends MIDlet implements Runnable {
	
	private static Throwable pendingError = null;
	
	private static CatanCanvas gameCanvas;
	
	private static boolean finished = false;
	
	private static boolean paused = false;
	
	private Thread thread = null;
	
	public static boolean running = false;
	
	/**
	 * Set to make the next frame keep the previous frameDelta instead of measuring a new one;
	 * cleared after one use.
	 */
	public static boolean skipTiming = false;

	public Catan() {
		gameCanvas = new CatanCanvas(this);
	}

	protected void startApp() {
		Display.getDisplay(this).setCurrent(gameCanvas);
		if (thread == null) {
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	protected void destroyApp(boolean unconditional) {
		CatanCanvas.saveSettingsToRecordStore();
		notifyDestroyed();
	}

	protected void pauseApp() {
		notifyPaused();
	}

	@Override
	public void run() {
		long currentTime = System.currentTimeMillis();
		try {
			do {
				if (gameCanvas.isShown()) {
					Thread.yield();
					if(skipTiming) {
						skipTiming = false;
					} else {
						CatanCanvas.frameDelta = System.currentTimeMillis() - currentTime;
					}
					currentTime = System.currentTimeMillis();
					// Logic runs only while CatanCanvas.graphics is null, and running is true for
					// exactly that span.
					if (CatanCanvas.graphics == null) {
						running = true;
						gameCanvas.handleMenuAction();
						CatanCanvas.tick();
						running = false;
					}
					gameCanvas.repaint();
					// serviceRepaints blocks until the paint finishes, so sound and the frame wait
					// follow the completed frame.
					gameCanvas.serviceRepaints();
					SoundPlayer2.update();
					// each frame lasts at least 50 ms
					while (System.currentTimeMillis() - currentTime < 50L) {
						Thread.yield();
					}
					if (pendingError != null) {
						throw new GameError(pendingError.getMessage());
					}
				} else {
					Thread.yield();
				}
			} while (!finished);
			destroyApp(false);
		} catch (Throwable e) {
			Display display = Display.getDisplay(this);
			display.callSerially(new ErrorAlertTask(this, display));

			e.printStackTrace();

			SoundPlayer2.stopPlayback();
			SoundPlayer2.update();
		}
	}

	public static void requestExit() {
		finished = true;
	}

	public static void reportError(Throwable error) {
		pendingError = error;
		error.printStackTrace();
	}
}
