/*
 * Starts MicroEmulator with no window, so that MIDP classes such as Canvas, Image and the record
 * stores work under JUnit. It runs once per JVM; later calls return at once.
 */
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test support: sets MicroEmulator up with no window, the way its own headless start does,
 * with a 320x240 screen and the record stores in memory, so that the game's classes run under JUnit.
 */
final class Emulator {

	private static boolean started = false;

	static synchronized void start() {
		if (started)
			return;
		// The context hands out the same display, input, device display and fonts on each call.
		// Resources come from the class path through this class, and platform requests are refused
		// by returning false.
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return display;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				return Emulator.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		// Record stores kept in memory and a 320 by 240 screen, given as the command-line
		// arguments initParams reads.
		List params = new ArrayList();
		params.add("--rms");
		params.add("memory");
		params.add("--resizableDevice");
		params.add("320");
		params.add("240");
		new Common(context).initParams(params, new DeviceEntry("Default device", null,
				"org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		// Set only after initialisation finishes; because the method is synchronized, two threads
		// calling start run it once.
		started = true;
	}
}
