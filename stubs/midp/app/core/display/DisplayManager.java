package midp.app.core.display;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

import core.kit.base.midlet.Application;

/** Stand-in for the platform's display access, usable before the UI toolkit starts. */
public final class DisplayManager {
	private DisplayManager() {
	}

	public static Display getDisplay() {
		return Display.getDisplay(Application.getInstance());
	}

	public static void showMessage(String text) {
		Alert alert = new Alert("", text, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		getDisplay().setCurrent(alert);
	}
}
