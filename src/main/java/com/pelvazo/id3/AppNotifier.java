package com.pelvazo.id3;

/**
 * Records usage events of a session, to the console.
 */
public final class AppNotifier {
	private final String apiKey;
	private long sessionStart = -1;

	public AppNotifier(String apiKey) {
		this.apiKey = apiKey;
	}

	/** Starts the session of the running MIDlet. */
	public final void attach(Object midlet) {
		sessionStart = System.currentTimeMillis();
		System.out.println("[notifier] session started for " + midlet.getClass().getName());
	}

	public final void logEvent(String event, String params) {
		long at = sessionStart == -1 ? 0 : System.currentTimeMillis() - sessionStart;
		System.out.println("[notifier] " + at + " ms: " + event + (params == null ? "" : " " + params));
	}
}
