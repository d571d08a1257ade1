// Stand-in for the Nokia UI API's DeviceControl (no registry serves com.nokia.mid.*): the
// phone's backlight is a device, so this only keeps the level last set.
package com.nokia.mid.ui;

public class DeviceControl {
	/** Backlight level last set, -1 until a screen sets one. */
	public static int lightLevel = -1;

	public static void setLights(int num, int level) {
		lightLevel = level;
	}
}
