/*
 * Opens the About screen with its properties model and logs the visit; it acts on no command and
 * returns true for each.
 */
package com.pelvazo.actions;

import com.pelvazo.app.AppContext;

/**
 * The About screen: vendor, name, version and locales.
 */
public final class HostScreen extends BaseScreen {
	public final void show() {
		this.screen = AppContext.openScreen("about.xml", new AboutProperties(this));
		if (this.screen != null) {
			this.screen.show();
		}
		AppContext.getNotifier().logEvent("Opened About", null);
	}

	public final boolean handleCommand(Object command, Object[] args) {
		return true;
	}
}
