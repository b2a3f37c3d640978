/*
 * Plays a scanned library of four tracks within one boot. The methods run in name order, so each
 * test starts where the previous one left the player. The tests check playback from the song list,
 * the controls, the move to the next track, shuffle and a deleted file. They end with the
 * subscription offer once the trial is over, first with a refused charge and then with one the
 * server accepts.
 */
package com.pelvazo;

import static com.pelvazo.Phone.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.pelvazo.app.AppContext;
import com.pelvazo.browse.PlaybackController;
import com.pelvazo.midlet.PelvaZoMIDlet;

import core.kit.base.midlet.Application;

/** Playing the library, the player's controls, and the trial in front of them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlaybackTest {
	/**
	 * Deleted in d_ so that its track's file is missing.
	 */
	static File gone;

	@BeforeClass
	public static void start() throws Exception {
		bootRegistered();
		mp3("a/01 Morning Song.mp3", "Morning Song", "The Testers", "First Light", 1, 30);
		mp3("a/02 Evening Song.mp3", "Evening Song", "The Testers", "First Light", 2, 30);
		// Three seconds long, so its end and the move to the next track come well within one 30
		// second wait.
		mp3("b/Tides.mp3", "Tides", "Nadia Vale", "Harbour", 1, 3);
		gone = mp3("b/Lanterns.mp3", "Lanterns", "Nadia Vale", "Harbour", 2, 30);
		scan(4);
	}

	static PlaybackController player() {
		return AppContext.getSessionState();
	}

	@Test
	public void a_playSongFromTheListShowsTrackArtAndStatus() throws Exception {
		post("viewsongs");
		choose("Evening Song");
		sees("Evening Song | First Light | The Testers");
		sees("started");
		waitFor("the album art of the server", () -> "40".equals(player().getValue("imageWidth")));
		waitFor("progress", () -> Float.parseFloat((String) player().getValue("track.progress")) > 0);
	}

	@Test
	public void b_controlsMoveWrapPauseAndSetTheVolume() throws Exception {
		post("prevtrack");
		sees("Tides | Harbour");
		post("nexttrack");
		sees("Evening Song");
		post("playpause");
		sees("stopped");
		post("play");
		sees("started");
		post("stop");
		sees("stopped");
		post("playpause");
		sees("started");
		post("volup");
		// Each volume step is 10 here: one up gives 60, and two downs give 40.
		assertEquals(60, player().getVolume());
		post("voldown");
		post("voldown");
		assertEquals(40, player().getVolume());
		post("volumecontrol");
		sees("Volume 40%");
		post("raisevolume");
		sees("Volume 50%");
		post("lowervolume");
		sees("Volume 40%");
		press("Close");
		post("seek");
		sees("Seek");
		((javax.microedition.lcdui.Gauge) ((javax.microedition.lcdui.Form) current()).get(0)).setValue(50);
		press("Go");
		// The gauge at 50 seeks halfway into the 30 second track: 15000000, that is 15 seconds
		// counted in microseconds.
		waitFor("the seek", () -> player().getPosition() >= 15000000L);
		press("Close");
		((PelvaZoMIDlet) Application.getInstance()).saveVolume();
		assertEquals("40", setting("last.volume"));
		// A new controller starts at the saved volume of 40.
		assertEquals(40, new PlaybackController().getVolume());
	}

	@Test
	public void c_theEndOfATrackPlaysTheNext() throws Exception {
		post("viewsongs");
		choose("Tides");
		sees("Tides | Harbour");
		sees("Evening Song | First Light");
	}

	/**
	 * The name cb_ sorts after c_ because '_' comes before 'b', so this test runs between c_ and
	 * d_.
	 */
	@Test
	public void cb_shuffleAllFromHomePlaysTheWholeLibrary() throws Exception {
		post("home");
		post("shuffleall");
		sees("Player");
		// All four scanned tracks are queued.
		assertEquals(4, AppContext.getLibrary().getPending().size());
		assertTrue(player().hasTracks());
	}

	@Test
	public void d_aTrackWhoseFileIsGoneOffersTheRescan() throws Exception {
		gone.delete();
		post("viewsongs");
		choose("Lanterns");
		sees("This track is gone. Scan for music again?");
		press("No");
		sees("This track is gone. Scan for music again?");
		press("No");
	}

	@Test
	public void e_afterTheTrialTheSubscriptionIsOfferedAndTheChargeRefused() throws Exception {
		// 49 hours, or 176400000 ms, before now puts the first run past the trial.
		AppContext.getSettings().put("firstrun.time", "" + (System.currentTimeMillis() - 49 * 3600000L), true);
		post("home");
		post("shuffleall");
		sees("One day, 1 unit");
		assertTrue(text().contains("One month, 10 units"));
		choose("One day");
		press("Buy");
		sees("[5] Billing is not available");
		press("Cancel");
		sees("Your trial has ended");
		press("OK");
		post("viewsongs");
		choose("Tides");
		sees("One day, 1 unit");
	}

	@Test
	public void f_aPaidChargeThanksAndClosesTheOffer() throws Exception {
		// The server's private paid flag is turned on by reflection so that the next charge
		// succeeds; the offer that e_ left open is used again.
		java.lang.reflect.Field paid = server.Server.class.getDeclaredField("paid");
		paid.setAccessible(true);
		paid.set(server, true);
		choose("One month");
		press("Buy");
		sees("Thank you for your purchase!");
		assertNotNull(setting("hungama.last.subcheck"));
		assertFalse(ui.toolkit.core.app.UiManager.getNavigator().getCurrent() instanceof com.pelvazo.actions.SubscriptionScreen);
		assertTrue(AppContext.isTrialActive());
	}
}
