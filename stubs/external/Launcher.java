package external;

/**
 * Stand-in for the operator's launcher library: its handler is the external application the home
 * menu starts, and buildUrl adds the launcher's tracking to a store link. Neither exists in the
 * emulator: the launch is logged, and the URL gets the source it came from.
 */
public final class Launcher {
	public static final Launcher handler = new Launcher();

	private Launcher() {
	}

	public void launch() {
		System.out.println("[launcher] external handler launched");
	}

	public static String buildUrl(String url) {
		return url + (url.indexOf('?') == -1 ? "?" : "&") + "src=launcher";
	}
}
