import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SettingsTest {

	@Test
	public void optionsAreKeptInTheSettingsRecord() throws Exception {
		CatanCanvas canvas = Device.start();
		CatanCanvas.setState(5);
		// Starts at level 1, so one RIGHT press must give 2, whatever earlier tests left.
		SoundPlayer2.setVolumeLevel(1);
		CatanCanvas.setState(6);
		Device.press(canvas.getKeyCode(Canvas.RIGHT)); // volume up one level
		int volume = SoundPlayer2.getVolumeLevel();
		assertEquals(2, volume);
		Device.press(-7); // back to the menu
		CatanCanvas.saveSettingsToRecordStore(); // what quitting does

		// Changing the level first means the assertion fails unless loadSettings restores it.
		SoundPlayer2.setVolumeLevel(0);
		CatanCanvas.loadSettings(); // what starting does
		assertEquals(volume, SoundPlayer2.getVolumeLevel());
	}
}
