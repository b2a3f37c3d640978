/*
 * Plays scanned tracks and checks the player's lyrics against the local test service: timed lyrics
 * and their storage, hand timing of untimed lyrics with upload and a newer page, and missing,
 * blocked and locked lyrics. It also covers translation, album art and ads. Tests run in name
 * order on one library of five tracks, scanned once in start().
 */
package com.pelvazo;

import static com.pelvazo.Phone.*;
import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.pelvazo.app.AppContext;
import com.pelvazo.browse.PlaybackController;

/** The player's lyrics, their timing and translation, album art and ads. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LyricsTest {
	@BeforeClass
	public static void start() throws Exception {
		bootRegistered();
		mp3("Morning Song.mp3", "Morning Song", "The Testers", "First Light", 1, 30);
		mp3("Evening Song.mp3", "Evening Song", "The Testers", "First Light", 2, 30);
		mp3("Tides.mp3", "Tides", "Nadia Vale", "Harbour", 1, 30);
		mp3("Lanterns.mp3", "Lanterns", "Nadia Vale", "Harbour", 2, 30);
		mp3("Signal.mp3", "Signal", "Orbit Four", "Static", 1, 30);
		scan(5);
	}

	/**
	 * Starts a song from the songs view and waits until the player shows its title followed by "
	 * |".
	 */
	static void play(String title) throws Exception {
		post("home");
		post("viewsongs");
		choose(title);
		sees(title + " |");
	}

	/**
	 * Reads the whole answer of the lyrics service directly; the "\A" delimiter makes the Scanner
	 * return it as one token.
	 */
	static String service(String query) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:8642/lyrics/get?" + query).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void a_timedLyricsFollowThePlayAndAreKept() throws Exception {
		play("Morning Song");
		sees("Wake up, the light is coming | Open the window wide");
		sees("Open the window wide | Morning song is humming");
		// The kept lyrics are loaded back from storage, all four lines.
		assertEquals(4, AppContext.loadLyrics("The Testers", "Morning Song").rows.length);
	}

	@Test
	public void b_untimedLyricsAreTimedByHandUploadedAndServedAsANewerPage() throws Exception {
		play("Evening Song");
		sees("The day is folding slowly | The lamps begin to glow");
		// Three advance posts, 300 ms apart, time the lines by hand.
		for (int i = 0; i < 3; i++) {
			Thread.sleep(300);
			post("advance");
		}
		sees("Sing it soft and low");
		// The upload has reached the service once its answer carries a time="0" line.
		waitFor("the timing on the service", () -> service("artist=The%20Testers&title=Evening%20Song").contains("time=\"0\""));
		// lamps is the start time now kept for the second line (row 1).
		long lamps = ((Long) AppContext.getSessionState().getLyricsData().rows[1][0]).longValue();
		post("manualsync");
		sees(lamps + ": The lamps begin to glow");
		choose("The lamps begin to glow");
		// After the line is chosen, the player's position divided by 1000 must land within 1000 of
		// that start.
		waitFor("the seek to the line", () -> Math.abs(AppContext.getSessionState().getPosition() / 1000 - lamps) < 1000);
		assertEquals(1, AppContext.loadLyrics("The Testers", "Evening Song").pageIndex);
		post("prevtrack");
		post("nexttrack");
		// Skipping away and back fetches the lyrics again, and the service now serves page 2.
		waitFor("the newer page", () -> AppContext.loadLyrics("The Testers", "Evening Song").pageIndex == 2);
		post("resync");
		sees("Press Next line as each line starts.");
	}

	@Test
	public void c_noBlockedAndLockedLyrics() throws Exception {
		play("Tides");
		sees("No lyrics for this song.");
		post("resync");
		sees("There are no lyrics to time.");
		play("Lanterns");
		sees("The lyrics of this song are blocked.");
		// Blocked lyrics are not kept.
		assertNull(AppContext.loadLyrics("Nadia Vale", "Lanterns"));
		play("Signal");
		sees("Can you hear the signal");
		post("resync");
		sees("These lyrics are locked.");
	}

	@Test
	public void d_translationAndBackToTheStoredLyrics() throws Exception {
		play("Morning Song");
		post("translate");
		sees("Translations come from the lyrics service.");
		press("OK");
		choose("Español");
		sees("Despierta, llega la luz");
		// "default" returns to the stored lyrics in the default language.
		post("select_translate_language", "default");
		sees("Wake up, the light is coming");
		play("Evening Song");
		post("select_translate_language", "fr");
		sees("No lyrics in this language.");
	}

	@Test
	public void e_albumArtIsStoredAndCorruptArtDropped() throws Exception {
		play("Morning Song");
		waitFor("the stored art", () -> AppContext.loadArt("The Testers", "First Light") != null);
		// Bytes that are not an image, saved as Harbour's art, must be dropped when Tides plays.
		AppContext.saveArt("not an image".getBytes(), "Nadia Vale", "Harbour");
		play("Tides");
		waitFor("the corrupt art dropped", () -> AppContext.loadArt("Nadia Vale", "Harbour") == null);
		assertEquals("64", AppContext.getSessionState().getValue("imageWidth"));
	}

	@Test
	public void f_adsAppearAreWipedAndClicked() throws Exception {
		AppContext.getSettings().put("ads.enabled", "true", false);
		// With fetch and wipe delays of 300 and 1500, the text ad and then the image ad appear
		// while the test waits.
		AppContext.getSettings().put("ads.fetch.delay", "300", false);
		AppContext.getSettings().put("ads.wipe.delay", "1500", false);
		play("Tides");
		sees("New albums every week");
		PlaybackController player = AppContext.getSessionState();
		waitFor("the image ad", () -> "true".equals(player.getValue("ad.isimage")));
		assertEquals("60", player.getValue("ad.image.width"));
		post("adclick");
		// The server counts clicks per ad id in its private "clicks" map, read here by reflection.
		Map<?, ?> clicks = (Map<?, ?>) field(server, "clicks");
		waitFor("the click report", () -> Integer.valueOf(1).equals(clicks.get("ad-2")));
		post("adclick_close");
		// Closing the click view reports the ad again, raising its count to 2.
		waitFor("a second report", () -> Integer.valueOf(2).equals(clicks.get("ad-2")));
	}

	/**
	 * Reads a private field of any object by name, through reflection.
	 */
	static Object field(Object of, String name) throws Exception {
		java.lang.reflect.Field field = of.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}
}
