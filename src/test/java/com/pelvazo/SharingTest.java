package com.pelvazo;

import static com.pelvazo.Phone.*;
import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.pelvazo.app.AppContext;

/** Twitter and Facebook settings, a blip of the playing track, and the shoutwall. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SharingTest {
	@BeforeClass
	public static void start() throws Exception {
		bootRegistered();
		mp3("Morning Song.mp3", "Morning Song", "The Testers", "First Light", 1, 60);
		scan(1);
		post("viewsongs");
		choose("Morning Song");
		sees("Morning Song |");
	}

	@Test
	public void a_blipWithoutAnAccountOffersTheSettings() throws Exception {
		post("blip");
		sees("Set up Twitter or Facebook now?");
		press("Yes");
		sees("Twitter user");
	}

	@Test
	public void b_twitterLoginIsCheckedRefusedThenAcceptedAndFollows() throws Exception {
		press("Log in to Twitter");
		sees("Enter your Twitter user name and password.");
		type("Twitter user", "pel");
		type("Twitter password", "secret1");
		press("Log in to Twitter");
		sees("Enter a Twitter user name and password of 4 characters or more.");
		type("Twitter user", "pelvazofan");
		type("Twitter password", "wrong");
		press("Log in to Twitter");
		// The wrong password is expected to come back with status 401, shown in the message, and
		// to leave twitter.enabled false.
		sees("Bad response from Twitter[401]");
		assertEquals("false", setting("twitter.enabled"));
		// Posting to Twitter is selected before the second login, which uses the accepted
		// password.
		type("Twitter password", "secret1");
		select("Post to Twitter");
		press("Log in to Twitter");
		sees("Twitter is set up.");
		assertEquals("true", setting("twitter.configured"));
		assertNotNull(setting("twitter.oauth_token"));
		waitFor("the account's commands", () -> commands().contains("Remove Twitter account"));
		press("Twitter off");
		assertEquals("false", setting("twitter.enabled"));
		press("Twitter on");
		assertEquals("true", setting("twitter.enabled"));
	}

	@Test
	public void c_facebookSettingsAreCheckedAndStored() throws Exception {
		type("Facebook email", "fan@example.org");
		press("Save Facebook");
		sees("Enter your Facebook email, password and code.");
		type("Facebook password", "secret1");
		type("Facebook code", "42");
		press("Save Facebook");
		sees("Facebook settings saved.");
		assertEquals("fan@example.org", setting("facebook.username"));
		assertEquals("false", setting("facebook.enabled"));
		press("Get Facebook code");
		// The code request is expected to go to the URL kept under facebook_auth1.wap.url, so the
		// test reads it from the settings instead of fixing it here.
		requested(setting("facebook_auth1.wap.url"));
	}

	@Test
	public void d_aBlipOfThePlayingTrackIsPosted() throws Exception {
		post("back");
		post("blip");
		sees("Listening to Morning Song by The Testers on First Light");
		press("Send");
		sees("Choose a status.");
		press("Own words");
		type("Your words", "on repeat");
		select("Own words");
		press("Send");
		sees("Sent!");
		press("OK");
		// The posted status is the listening line followed by a space and then the own words.
		assertEquals("Listening to Morning Song by The Testers on First Light on repeat", server.posts().get(0));
	}

	@Test
	public void e_theShoutwallListsAndPosts() throws Exception {
		sees("Player");
		post("shoutwall");
		sees("Shoutwall");
		type("Your message", "Great song");
		press("Post");
		sees("Anonymous: Great song");
		String answer;
		// Registers a user directly with the test server and stores the returned uuid as ownerId,
		// so the next post is expected to appear under the handle fan instead of Anonymous.
		try (InputStream in = new URL("http://127.0.0.1:8642/register/user?handle=fan&email=fan@example.org&pass=secret1").openStream()) {
			answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		// On a one-line answer the greedy patterns keep only the captured uuid value; an answer
		// with no uuid attribute would be stored whole.
		AppContext.getSettings().put("ownerId", answer.replaceAll(".*uuid=\"([^\"]+)\".*", "$1"), false);
		type("Your message", "Me too");
		press("Post");
		sees("fan: Me too");
		assertTrue(text().contains("Anonymous: Great song"));
		// With the server stopped, the next post is expected to end in the network message.
		server.stop();
		type("Your message", "Anyone?");
		press("Post");
		sees("The network is not available.");
	}

	@Test
	public void f_aRemovedTwitterAccountIsGone() throws Exception {
		post("blip_settings");
		press("Remove Twitter account");
		sees("The account was removed.");
		assertEquals("false", setting("twitter.configured"));
	}
}
