package app.framework.core.error;

/** Stand-in for the task framework's error, which may carry the error that caused it. */
public class TaskException extends RuntimeException {
	private final Throwable nested;

	public TaskException(String message) {
		this(message, null);
	}

	public TaskException(String message, Throwable nested) {
		super(message);
		this.nested = nested;
	}

	public Throwable getNested() {
		return nested;
	}
}
