import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class QuitTest {

	@Test
	public void quitInTheMainMenuEndsTheGameLoop() throws Exception {
		Field finished = Catan.class.getDeclaredField("finished");
		finished.setAccessible(true);
		// Main menu entry 7, Quit.
		TutorialTest.mainMenu(7); // Quit
		assertTrue(finished.getBoolean(null)); // Catan.run leaves its loop and destroyApp saves the settings
		// The flag is static, so it is reset for later tests in the same JVM.
		finished.setBoolean(null, false);
	}
}
