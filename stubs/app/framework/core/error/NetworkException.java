package app.framework.core.error;

/** Stand-in for the task framework's error of a failed network request. */
public class NetworkException extends TaskException {
	public NetworkException(String message, Throwable nested) {
		super(message, nested);
	}
}
