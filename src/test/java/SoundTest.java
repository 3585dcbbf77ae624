import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

public class SoundTest {

	/** Records what the façade asks the sound library to do. */
	static final class Recorder extends SoundPlayer2 {
		final Vector calls = new Vector();

		Recorder() {
			super(null, 5, 6, true, true);
		}

		public void play(int track, int loopCount) {
			calls.addElement("play " + track + " " + loopCount);
		}

		public void stopAll() {
			calls.addElement("stop");
		}

		/**
		 * load and setVolume are not recorded, so the call strings hold only play and stop.
		 */
		public void load(int track) {
		}

		public void setVolume(int level) {
		}
	}

	/**
	 * Clearing first means the string holds only what this update sent; requests reach the library
	 * on update, not when made.
	 */
	private static String played(Recorder lib) {
		lib.calls.removeAllElements();
		SoundPlayer2.update();
		return lib.calls.toString();
	}

	@Test
	public void volumeAndSoundModeDecideWhatPlays() throws Exception {
		Device.start();
		Field field = SoundPlayer2.class.getDeclaredField("lib");
		field.setAccessible(true);
		Object real = field.get(null);
		Recorder lib = new Recorder();
		// The library is a static field, so the finally block must put the real one back for other
		// tests.
		field.set(null, lib);
		try {
			SoundPlayer2.setMode(2);
			SoundPlayer2.setVolumeLevel(0); // off: nothing starts
			SoundPlayer2.playMusic(1, true);
			assertEquals("[stop]", played(lib));
			SoundPlayer2.setVolumeLevel(2); // on again: the menu music loops
			// Looping music asks for loopCount -1; a single play, as for effects, uses 1.
			assertEquals("[stop, play 1 -1]", played(lib));
			SoundPlayer2.applySoundMode(1); // effects only: the music stops, effects still play
			SoundPlayer2.playEffect(9);
			assertEquals("[stop, play 9 1]", played(lib));
			SoundPlayer2.queueTracks(2, 3);
			// Tracks queued in effects-only mode start nothing until music is turned on again.
			assertEquals("[]", played(lib));
			SoundPlayer2.applySoundMode(2); // music again: the in-game playlist, each track once, in turn
			assertEquals("[stop, play 2 1]", played(lib));
			SoundPlayer2.onTrackEnded(2);
			assertEquals("[stop, play 3 1]", played(lib));
		} finally {
			SoundPlayer2.stopPlayback();
			// This update delivers the stop to the recorder before the real library is restored.
			SoundPlayer2.update();
			field.set(null, real);
		}
	}
}
