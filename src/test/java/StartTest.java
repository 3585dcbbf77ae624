/*
 * Checks start-up: the device finishes loading at state 4, and three FIRE presses step through
 * states 2 and 3 to the main menu at state 5.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsThroughSoundQuestionIntroAndTitleToTheMainMenu() throws Exception {
		Device.start();
		assertEquals(4, Device.loadedState);
		CatanCanvas.setState(4); // other tests may have moved on
		Device.press(Device.canvas.getKeyCode(Canvas.FIRE));
		assertEquals(2, CatanCanvas.getState());
		Device.press(Device.canvas.getKeyCode(Canvas.FIRE));
		assertEquals(3, CatanCanvas.getState());
		Device.press(Device.canvas.getKeyCode(Canvas.FIRE));
		assertEquals(5, CatanCanvas.getState());
	}
}
