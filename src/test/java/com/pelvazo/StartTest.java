/*
 * Boots the application once with a registered user's settings while the test server reports
 * version 1.1.0, then covers a later start, the about, help and load screens, and pausing and
 * exiting. The three tests run in name order on that one boot, so each begins on the screen the
 * one before left.
 */
package com.pelvazo;

import static com.pelvazo.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.pelvazo.midlet.PelvaZoMIDlet;

import core.kit.base.midlet.Application;
import mobile.framework.core.settings.Settings;
import server.Server;

/** A later start of a registered user, with an optional update on offer. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	@BeforeClass
	public static void start() throws Exception {
		Server.latestVersion = "1.1.0";
		boot(registered());
	}

	@Test
	public void a_startSkipsTheFirstRunStepsAndOffersTheOptionalUpdate() throws Exception {
		sees("A new version is available");
		press("No");
		sees("Scan for music now?");
		press("No");
		sees("PelvaZo");
		assertTrue(commands().contains("Artists"));
		assertEquals("owner-1", setting("ownerId"));
		assertEquals("user-0", setting("hungama.userid"));
	}

	@Test
	public void b_aboutHelpAndLoad() throws Exception {
		post("about");
		sees("Version: 1.0.0");
		assertTrue(text().contains("user:en"));
		post("back");
		post("help");
		sees("browse it by artist");
		post("back");
		post("load", "help.xml");
		sees("browse it by artist");
	}

	@Test
	public void c_pauseFlushesAndExitEndsTheMidlet() throws Exception {
		PelvaZoMIDlet midlet = (PelvaZoMIDlet) Application.getInstance();
		com.pelvazo.app.AppContext.getSettings().put("test.paused", "yes", false);
		midlet.pauseApp();
		// A fresh Settings reads the record store, so this passes only if pauseApp wrote the value
		// that was put without persisting.
		assertEquals("yes", new Settings("appconfig").get("test.paused"));
		com.pelvazo.app.AppContext.getSettings().put("test.exit", "yes", false);
		post("exit");
		sees("Exit PelvaZo?");
		press("Yes");
		// Polled rather than asserted at once, as the write comes after the confirmation is
		// handled.
		waitFor("the settings written at exit", () -> "yes".equals(new Settings("appconfig").get("test.exit")));
	}
}
