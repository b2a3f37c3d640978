package com.pelvazo;

import static com.pelvazo.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import server.Server;

/** The first start of a new user: language, registration, sign-in, notice, then an empty library. */
public class FirstRunTest {
	@BeforeClass
	public static void start() throws Exception {
		Server.accountInUse = true;
		boot();
	}

	@Test
	public void firstRunChain() throws Exception {
		sees("English");
		choose("Español");
		waitFor("the locale", () -> "es".equals(setting("locale")));
		waitFor("the owner id", () -> setting("ownerId") != null);
		waitFor("the client id", () -> setting("hungama.clientid") != null);
		// the account is in use on another device: deactivate it there
		sees("Deactivate");
		press("Sí");
		waitFor("the user id", () -> "user-cid-1".equals(setting("hungama.userid")));
		sees("uses the network");
		assertEquals("true", setting("passed.firstrun"));
		press("OK");
		sees("Scan for music now?");
	}
}
