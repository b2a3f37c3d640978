/*
 * Boots a registered user while the server reports a newer mandatory version, then declines the
 * update and waits for the program to exit.
 */
package com.pelvazo;

import static com.pelvazo.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

import mobile.framework.core.settings.Settings;
import server.Server;

/**
 * A mandatory update declined ends the program.
 */
public class MandatoryUpdateTest {
	@BeforeClass
	public static void start() throws Exception {
		Server.latestVersion = "2.0";
		Server.mandatory = true;
		boot(registered());
	}

	@Test
	public void mandatoryUpdateDeclinedExits() throws Exception {
		sees("A new version is required");
		com.pelvazo.app.AppContext.getSettings().put("test.exit", "yes", false);
		press("No");
		// Passes once the marker put above with false can be read through a fresh "appconfig"
		// Settings.
		waitFor("the exit", () -> "yes".equals(new Settings("appconfig").get("test.exit")));
	}
}
