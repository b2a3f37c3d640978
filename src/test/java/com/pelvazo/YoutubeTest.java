/*
 * Boots with the registered settings, declines the scan question and adds three tagged MP3 files,
 * then checks that YouTube is enabled, searches for a song from the player, and drives the video
 * player and its failure cases. The tests run in name order on one boot, each starting where the
 * last stopped.
 */
package com.pelvazo;

import static com.pelvazo.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.pelvazo.app.AppContext;
import com.pelvazo.video.VideoPlayer;

import ui.toolkit.core.app.UiManager;

/** The hardware probe, the YouTube search from the player, and the video player. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class YoutubeTest {
	@BeforeClass
	public static void start() throws Exception {
		String[] settings = registered();
		settings[settings.length - 1] = "false";
		boot(settings);
		sees("Scan for music now?");
		press("No");
		AppContext.getSettings().put("ads.enabled", "false", false);
		mp3("Morning Song.mp3", "Morning Song", "The Testers", "First Light", 1, 60);
		mp3("Evening Song.mp3", "Evening Song", "The Testers", "First Light", 2, 60);
		mp3("Signal.mp3", "Signal", "Orbit Four", "Static", 1, 60);
		scan(3);
	}

	/**
	 * Reads VideoPlayer's private player field by reflection, so the test can look at the media
	 * player's volume and state directly.
	 */
	static Player playerOf(VideoPlayer video) throws Exception {
		java.lang.reflect.Field field = VideoPlayer.class.getDeclaredField("player");
		field.setAccessible(true);
		return (Player) field.get(video);
	}

	@Test
	public void a_theProbeEnablesYoutubeAndThePlayerOffersIt() throws Exception {
		assertEquals("true", setting("youtube.enabled"));
		assertEquals("true", setting("hardware.checked"));
		post("viewsongs");
		choose("Morning Song");
		sees("Morning Song |");
		waitFor("the YouTube entry", () -> commands().contains("Find on YouTube"));
	}

	@Test
	public void b_searchWatchControlAndGoBack() throws Exception {
		press("Find on YouTube");
		sees("Morning Song (live) - The Testers live at the harbour (214 s)");
		choose("Morning Song (video)");
		sees("started");
		VideoPlayer video = (VideoPlayer) UiManager.getDisplay().getScreen().findWidget("video");
		// Taken before Back is pressed, so the player can still be checked after the video screen
		// is gone.
		Player player = playerOf(video);
		post("playpause");
		sees("stopped");
		post("play");
		sees("started");
		post("stop");
		sees("stopped");
		post("nexttrack");
		// Skipping a track while the video is shown leaves the current track unchanged.
		assertEquals("Morning Song", AppContext.getSessionState().getCurrentTrack().title);
		post("volup");
		// The stub player's volume starts at 50, so 60 is what the test expects after one volup.
		assertEquals(60, ((javax.microedition.media.control.VolumeControl) player.getControl("VolumeControl")).getLevel());
		press("Back");
		sees("Morning Song (live)");
		// The stub player reaches CLOSED only through close, so this waits for the video screen to
		// dispose of it.
		waitFor("the player disposed", () -> player.getState() == Player.CLOSED);
	}

	@Test
	public void c_aVideoThatCannotPlayAndNoResultsSaySo() throws Exception {
		post("home");
		post("viewsongs");
		choose("Signal");
		sees("Signal |");
		press("Find on YouTube");
		choose("Signal (live)");
		sees("This video cannot be played.");
		press("OK");
		sees("Signal (live)");
		post("back");
		post("nexttrack");
		sees("Evening Song |");
		// the lyrics' notice is gone, so it does not cover the answer
		sees("The day is folding slowly");
		press("Find on YouTube");
		sees("No videos found.");
	}
}
