package core.kit.base.midlet;

import midp.app.core.midlet.BaseMIDlet;

/** Stand-in for the platform's handle on the running MIDlet. */
public final class Application {
	private static BaseMIDlet instance;

	private Application() {
	}

	public static void started(BaseMIDlet midlet) {
		instance = midlet;
	}

	public static BaseMIDlet getInstance() {
		return instance;
	}
}
