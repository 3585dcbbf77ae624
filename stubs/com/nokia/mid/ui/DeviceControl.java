/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui.DeviceControl), which no package
 * registry serves. Only the member the game calls is here. The emulator has no
 * backlight to keep on, so it does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

	public static void setLights(int num, int level) {
	}
}
