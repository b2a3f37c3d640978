package com.nokia.mid.ui;

/** Stand-in for the Nokia device API (a device the emulator lacks): keeps the light levels set. */
public final class DeviceControl {
	private static int[] levels = new int[4];

	private DeviceControl() {
	}

	public static void setLights(int light, int level) {
		levels[light] = level;
	}

	public static int getLight(int light) {
		return levels[light];
	}
}
