import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsThroughSoundQuestionIntroAndTitleToTheMainMenu() throws Exception {
		Device.start();
		assertTrue(Device.awaitState(4, 100));
		Device.press(Device.canvas.getKeyCode(Canvas.FIRE));
		assertEquals(2, CatanCanvas.getState());
		Device.press(Device.canvas.getKeyCode(Canvas.FIRE));
		assertEquals(3, CatanCanvas.getState());
		Device.press(Device.canvas.getKeyCode(Canvas.FIRE));
		assertEquals(5, CatanCanvas.getState());
	}
}
