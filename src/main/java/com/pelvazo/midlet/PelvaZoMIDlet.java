/*
 * Drives the application's lifecycle: initApp sets up the shared AppContext, then the UI toolkit
 * with a DisplayHandler and ScreenController, and applies an optional touch threshold from
 * settings. If AppContext setup fails, a blank form is shown with an error message and the UI is
 * never initialised. Pausing and destroying both flush AppContext before the platform lifecycle
 * hooks run.
 */
package com.pelvazo.midlet;

import midp.app.core.display.DisplayManager;
import midp.app.core.midlet.BaseMIDlet;

import ui.toolkit.base.manager.DisplayHandler;
import ui.toolkit.core.app.UiManager;

import com.platform.lifecycle.LifecycleHooks;
import com.pelvazo.app.AppContext;
import com.pelvazo.browse.PlaybackController;

import java.io.IOException;

import javax.microedition.lcdui.Form;

import unnamed.HandlerUIIFace;

public class PelvaZoMIDlet extends BaseMIDlet implements HandlerUIIFace {
	public void destroyApp(boolean unconditional) {
		super.destroyApp(unconditional);
		AppContext.flush();
		LifecycleHooks.onDestroy();
	}

	public void pauseApp() {
		AppContext.flush();
		LifecycleHooks.onPause();
		super.pauseApp();
	}

	public final void initApp() {
		try {
			AppContext.init();
		} catch (IOException iex) {
			Form form = new Form("");
			DisplayManager.getDisplay().setCurrent(form);

			String errorPrompt = "Error initializing application ";
			DisplayManager.showMessage(errorPrompt + iex);
			return;
		} catch (SecurityException sex) {
			Form form = new Form("");
			DisplayManager.getDisplay().setCurrent(form);

			String errorPrompt = "Error initializing application. Please ensure Melodia has been granted access to the filesystem";
			DisplayManager.showMessage(errorPrompt);
			return;
		}

		UiManager.enabled = true;

		DisplayHandler handler = new DisplayHandler(this, true);
		ScreenController controller = new ScreenController(this);
		UiManager.init(DisplayManager.getDisplay(), handler, controller);

		// The threshold setting is optional; a non-integer value makes parseInt throw
		// NumberFormatException out of initApp.
		String threshStr = AppContext.getSettings().get("touch.threshold");
		if (threshStr != null) {
			int thresh = Integer.parseInt(threshStr);
			UiManager.getCanvas().setTouchThreshold(thresh);
		}
	}  //initApp

	public final void saveVolume() {
		PlaybackController pbc = AppContext.getSessionState();
		if (pbc != null) {
			int volume = pbc.getVolume();
			// A volume of -1 is not saved, so the earlier stored volume stays in settings; the
			// player is closed either way.
			if (volume != -1) {
				AppContext.getSettings().put("last.volume", "" + volume, true);
			}
			pbc.closePlayer();
		}
	}

	public void onIdle() {
	}

	public void onReady() {
	}
}
