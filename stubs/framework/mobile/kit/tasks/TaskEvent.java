package framework.mobile.kit.tasks;

/**
 * Stand-in for the task framework's event: 600 started, 700 ended (after the run, before its
 * outcome), then 100 done, 200 failed (with the error), 300 timed out or 400 cancelled.
 */
public class TaskEvent {
	private final int code;
	private final Object source;
	private final Throwable error;

	public TaskEvent(int code, Object source, Throwable error) {
		this.code = code;
		this.source = source;
		this.error = error;
	}

	public int getCode() {
		return code;
	}

	public Object getSource() {
		return source;
	}

	public Throwable getError() {
		return error;
	}
}
