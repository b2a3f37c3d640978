package javax.microedition.media;

import java.io.IOException;

/**
 * Stand-in for the MMAPI manager (the emulator's answers null): players for file://, http and
 * rtsp locators that play on a clock, with the duration worked out from the file.
 */
public final class Manager {
	private Manager() {
	}

	public static String[] getSupportedProtocols(String contentType) {
		if (contentType != null && contentType.startsWith("video/")) {
			return new String[] { "file", "http", "rtsp" };
		}
		return new String[] { "file", "http" };
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator == null || !(locator.startsWith("file://") || locator.startsWith("http://") || locator.startsWith("rtsp://"))) {
			throw new MediaException("Unsupported locator " + locator);
		}
		return new ClockPlayer(locator);
	}
}
