package ui.toolkit.events.jobs;

/** Stand-in for the UI toolkit's job runner: runs a job in the background until it is done. */
public final class Worker {
	private Worker() {
	}

	public static void push(final Job job) {
		new Thread() {
			public void run() {
				while (!job.execute()) {
					Thread.yield();
				}
			}
		}.start();
	}
}
