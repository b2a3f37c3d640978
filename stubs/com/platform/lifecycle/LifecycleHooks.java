package com.platform.lifecycle;

/** Stand-in for the platform's lifecycle hooks, which the emulator does not have: each is logged. */
public final class LifecycleHooks {
	private LifecycleHooks() {
	}

	public static void onPause() {
		System.out.println("[lifecycle] paused");
	}

	public static void onDestroy() {
		System.out.println("[lifecycle] destroyed");
	}
}
