/*
 * Covers the sign-up form checks and a successful registration, a refused duplicate name, the
 * settings toggles with the backlight they drive, and the store and handler links. The tests run
 * in name order on a single setup, and b_ relies on a_ having registered fanatic.
 */
package com.pelvazo;

import static com.pelvazo.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.nokia.mid.ui.DeviceControl;

/** Sign-up with the account service, the settings and the links out. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignUpAndSettingsTest {
	@BeforeClass
	public static void start() throws Exception {
		bootRegistered();
	}

	/**
	 * Fills all four fields on each call, so a value from the previous case is overwritten and
	 * does not carry over, then presses Sign up and waits for the expected answer.
	 */
	static void submit(String user, String pass, String again, String email, String answer) throws Exception {
		type("User name", user);
		type("Password", pass);
		type("Password again", again);
		type("Email", email);
		press("Sign up");
		sees(answer);
	}

	@Test
	public void a_signUpChecksTheFieldsThenRegisters() throws Exception {
		post("register");
		sees("Sign up");
		submit("fan", "secret1", "secret1", "", "Fill out all fields.");
		// fan has three characters, one fewer than the minimum of four; the empty email in the
		// case above is reported before this length rule.
		submit("fan", "secret1", "secret1", "fan@example.org", "Enter a user name of 4 characters or more.");
		submit("fanatic", "sec", "sec", "fan@example.org", "Enter a password of 4 characters or more.");
		submit("fanatic", "secret1", "secret1", "f@x", "Enter a valid email address.");
		submit("fanatic", "secret1", "secret2", "fan@example.org", "The passwords do not match.");
		submit("fanatic", "secret1", "secret1", "f@x.o", "Enter a valid email address.");
		submit("fanatic", "secret1", "secret1", "fan@example.org", "Welcome to PelvaZo!");
		assertEquals("fanatic", setting("username"));
		assertEquals("fan@example.org", setting("email"));
		// Registration must store an ownerId other than owner-1.
		assertNotEquals("owner-1", setting("ownerId"));
		press("OK");
		sees("PelvaZo");
	}

	@Test
	public void b_aTakenNameIsRefusedWithTheReason() throws Exception {
		post("register");
		submit("fanatic", "secret1", "secret1", "other@example.org", "The user name fanatic is taken");
	}

	@Test
	public void c_settingsStoreTheTogglesAndTheLights() throws Exception {
		post("settings");
		sees("Keep lights on");
		// The screen shows no Shake option, yet saving is still expected to write shake.enabled as
		// false.
		assertFalse(text().contains("Shake"));
		select("Keep lights on");
		select("Scan at start");
		press("Save");
		sees("Settings saved.");
		assertEquals("true", setting("lights.enabled"));
		assertEquals("true", setting("autoscan.enabled"));
		assertEquals("false", setting("shake.enabled"));
		// With lights on, the app is expected to set light 0 to level 100, which DeviceControl
		// keeps for getLight to return.
		waitFor("the backlight", () -> DeviceControl.getLight(0) == 100);
		post("back");
		post("settings");
		sees("Keep lights on");
		((javax.microedition.lcdui.ChoiceGroup) select("Keep lights on")).setSelectedIndex(0, false);
		press("Save");
		sees("Settings saved.");
		assertEquals("false", setting("lights.enabled"));
		// The light is forced to 0, and after 4.5 seconds it must still be 0, which shows that the
		// app no longer raises it once lights are off.
		DeviceControl.setLights(0, 0);
		Thread.sleep(4500);
		assertEquals(0, DeviceControl.getLight(0));
	}

	@Test
	public void d_linksOut() throws Exception {
		post("moremusic");
		requested("http://127.0.0.1:8642/store?src=launcher");
		// The launcher only prints its launch, so System.out is captured for the check and
		// restored in finally, even if the post throws.
		java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
		java.io.PrintStream console = System.out;
		System.setOut(new java.io.PrintStream(log, true));
		try {
			post("handler");
		} finally {
			System.setOut(console);
		}
		assertTrue(log.toString().contains("[launcher] external handler launched"));
	}
}
