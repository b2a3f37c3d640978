package app.framework.core.task;

/** Stand-in for the task framework's unit of background work. */
public abstract class Task {
	protected boolean cancelled;

	public void execute(TaskMonitor monitor) {
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
