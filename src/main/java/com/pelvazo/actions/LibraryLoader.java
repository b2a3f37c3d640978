package com.pelvazo.actions;

import com.pelvazo.app.AppContext;

import ui.toolkit.core.app.UiManager;

/**
 * Loads the library saved by the last scan, without scanning, for the home screen.
 */
final class LibraryLoader extends Thread {
	private final HomeScreen home;

	LibraryLoader(HomeScreen home) {
		this.home = home;
	}

	/**
	 * With nothing saved the scan is offered; with "autoscan.enabled" a background scan follows the
	 * load.
	 */
	public final void run() {
		boolean found = AppContext.getLibrary().loadCache();
		HomeScreen.libraryLoaded(home);
		AppContext.scheduleRefresh();
		if (!found) {
			UiManager.alert(UiManager.getText("library.notracks.prompt"), 768, "musicscan_view", "");
		} else if (AppContext.getSettings().getBoolean("autoscan.enabled")) {
			LibraryScanScreen.getInstance().scan();
		}
	}
}
