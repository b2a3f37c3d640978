package framework.mobile.kit.tasks;

import app.framework.core.task.Task;
import app.framework.core.task.TaskMonitor;

/** Stand-in for the task framework's runner: each task runs on a thread of its own. */
public final class TaskQueue {
	private static int timeout;

	private TaskQueue() {
	}

	/** Bounds a run, in milliseconds; 0 or less: no bound. */
	public static void setTimeout(int millis) {
		timeout = millis;
	}

	/** Runs a task bounded by setTimeout. */
	public static void submit(Task task, TaskListener listener) {
		submit(task, listener, timeout);
	}

	/** Runs a task bounded by its own limit, in milliseconds; 0 or less (-1): no bound. */
	public static void submit(final Task task, final TaskListener listener, final long bound) {
		new Thread() {
			public void run() {
				final Throwable[] error = new Throwable[1];
				Thread worker = new Thread() {
					public void run() {
						try {
							task.execute(new TaskMonitor());
						} catch (Throwable e) {
							error[0] = e;
						}
					}
				};
				report(listener, 600, task, null);
				worker.start();
				try {
					worker.join(bound > 0 ? bound : 0);
				} catch (InterruptedException e) {
					// fall through to the outcome
				}
				boolean timedOut = worker.isAlive();
				if (timedOut) {
					task.cancel();
				}
				report(listener, 700, task, null);
				if (timedOut) {
					report(listener, 300, task, null);
				} else if (error[0] != null) {
					report(listener, 200, task, error[0]);
				} else {
					report(listener, task.isCancelled() ? 400 : 100, task, null);
				}
			}
		}.start();
	}

	private static void report(TaskListener listener, int code, Task task, Throwable error) {
		if (listener != null) {
			try {
				listener.onTaskEvent(new TaskEvent(code, task, error));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
