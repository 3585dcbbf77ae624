/*
 * Drives the about screen (state 18) through the emulated Device and reads private CatanCanvas
 * fields by reflection. Confirming the web-site prompt closes it and keeps state 18 without
 * setting Catan.finished. With noPlatformRequest set, the same key shows a message box instead.
 * Key -7 then returns to state 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.Test;

public class AboutTest {

	/**
	 * Always looks the field up on CatanCanvas, whatever owner is; a null owner reads a static
	 * field.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = CatanCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void theWebLinkAsksFirstAndLeavesTheGameRunningWhereNoBrowserOpens() throws Exception {
		Device.start();
		CatanCanvas.setState(5);
		CatanCanvas.setState(18);
		assertNotNull(field(null, "aboutPanel")); // the about text
		Device.press(-6);
		assertNotNull(field(null, "webSitePrompt")); // "open the web site?"
		Device.press(-6); // yes: the emulator opens no browser here
		assertNull(field(null, "webSitePrompt"));
		assertEquals(18, CatanCanvas.getState());
		Field finished = Catan.class.getDeclaredField("finished");
		finished.setAccessible(true);
		assertFalse(finished.getBoolean(null));

		Field noBrowser = CatanCanvas.class.getDeclaredField("noPlatformRequest");
		noBrowser.setAccessible(true);
		noBrowser.setBoolean(Device.canvas, true); // as the XozNoPlatformRequest property sets it
		Device.press(-6);
		assertNull(field(null, "webSitePrompt"));
		assertNotNull(field(null, "messageBox")); // "not supported"
		noBrowser.setBoolean(Device.canvas, false);
		Device.press(-6);
		Device.press(-7);
		assertEquals(5, CatanCanvas.getState());
	}
}
