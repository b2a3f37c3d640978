package com.pelvazo;

import static com.pelvazo.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The registration service out of reach at the first start. */
public class RegistrationFailureTest {
	@BeforeClass
	public static void start() throws Exception {
		boot("locale", "en");
		server.stop();
	}

	@Test
	public void failedRegistrationOffersExit() throws Exception {
		sees("Registration failed.");
		assertEquals("OK; ", commands());
		assertNull(setting("ownerId"));
	}
}
