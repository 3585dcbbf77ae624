/*
 * Checks that strings, string arrays, message templates and both fonts load from the shipped files
 * once the canvas has started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResourcesTest {

	@Test
	public void stringsAndFontsAreReadFromTheShippedFiles() throws Exception {
		Device.start();
		assertEquals("New game", LocaleStrings.getString(33));
		assertEquals(8, LocaleStrings.getStringArray(0).length);
		assertEquals(8, LocaleStrings.getNestedArray(5).length);
		assertEquals("Player 1 rolled 8.", LocaleStrings.buildMessage(2, new String[] { "Player 1", "8" }));
		// The width comparisons show each font measuring text by its content.
		assertTrue(CatanCanvas.font.stringWidth(LocaleStrings.getString(284)) > CatanCanvas.font.stringWidth("Play"));
		assertTrue(CatanCanvas.digits.stringWidth("10") > CatanCanvas.digits.stringWidth("1"));
	}
}
