package core.kit.base.error;

/** Stand-in for the platform's error of a resource that cannot be read. */
public class ResourceException extends Exception {
	public ResourceException(String message) {
		super(message);
	}
}
