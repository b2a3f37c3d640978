/*
 * Builds playlists from a scanned library of three tracks within one boot, with the methods run in
 * name order so each works on the playlists the previous one left. Mix gets one song and then a
 * whole artist, and Calm is made from the other artist. Mix is then edited and played, and Calm is
 * emptied and deleted.
 */
package com.pelvazo;

import static com.pelvazo.Phone.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.pelvazo.app.AppContext;
import com.pelvazo.cache.LibraryStore;

/** Playlists: made from the lists, opened, played and edited. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlaylistTest {
	@BeforeClass
	public static void start() throws Exception {
		bootRegistered();
		mp3("Morning Song.mp3", "Morning Song", "The Testers", "First Light", 1, 30);
		mp3("Evening Song.mp3", "Evening Song", "The Testers", "First Light", 2, 30);
		mp3("Tides.mp3", "Tides", "Nadia Vale", "Harbour", 1, 30);
		scan(3);
	}

	static String titles(String playlist) {
		// A playlist that is not found reads as empty text; otherwise the tests search the
		// Vector's toString for titles.
		Vector tracks = LibraryStore.loadPlaylist(playlist, false);
		return tracks == null ? "" : tracks.toString();
	}

	@Test
	public void a_theFirstSongMakesANewPlaylistAfterAShortNameIsRefused() throws Exception {
		post("viewsongs");
		select("Tides");
		press("Playlist");
		press("Add selected");
		sees("Add 'Tides' to a playlist?");
		press("Yes");
		// A two-letter name is refused; the three letters of "Mix" are accepted.
		type("Playlist name", "Mx");
		press("OK");
		sees("Enter a playlist name of 3 characters or more.");
		type("Playlist name", "Mix");
		press("OK");
		sees("1 tracks added to Mix");
		assertTrue(titles("Mix").contains("Tides on Harbour"));
	}

	@Test
	public void b_anAlbumIsAddedToAStoredPlaylistOrANewOne() throws Exception {
		post("viewartists");
		choose("The Testers");
		press("Playlist");
		press("Add all");
		sees("Add all these albums to a playlist?");
		press("Yes");
		choose("Mix");
		waitFor("the album in the playlist", () -> titles("Mix").contains("Evening Song"));
		post("back");
		post("viewalbums");
		sees("First Light");
		// The album list offers no Playlist command.
		assertFalse(commands().contains("Playlist"));
		post("viewartists");
		select("Nadia Vale");
		press("Add to playlist");
		sees("Add all albums from 'Nadia Vale' to a playlist?");
		press("Yes");
		press("New playlist");
		type("Playlist name", "Calm");
		press("OK");
		sees("1 tracks added to Calm");
	}

	@Test
	public void c_viewPlayAndEditAPlaylist() throws Exception {
		post("playlists");
		sees("Mix; Calm;");
		choose("Mix");
		sees("Evening Song");
		select("Evening Song");
		press("Remove from playlist");
		sees("Remove 'Evening Song' from this playlist?");
		press("Yes");
		waitFor("the song removed", () -> !text().contains("Evening Song"));
		assertFalse(titles("Mix").contains("Evening Song"));
		select("Morning Song");
		post("playsongs");
		sees("Morning Song | First Light");
		post("back");
		post("shuffleall");
		sees("Player");
		// Mix held Tides, Morning Song and Evening Song; with Evening Song removed, two tracks are
		// queued.
		assertEquals(2, AppContext.getLibrary().getPending().size());
	}

	@Test
	public void d_anEmptyPlaylistSaysSoAndADeletedOneIsGone() throws Exception {
		post("home");
		post("playlists");
		choose("Calm");
		select("Tides");
		press("Remove from playlist");
		press("Yes");
		// Calm held only Tides, so removing it leaves the playlist empty.
		waitFor("the song removed", () -> titles("Calm").isEmpty());
		post("back");
		choose("Calm");
		sees("This playlist has no tracks.");
		press("OK");
		select("Calm");
		press("Delete playlist");
		sees("Delete the playlist 'Calm'?");
		press("Yes");
		// Only Mix is left once Calm is deleted.
		waitFor("the playlist deleted", () -> LibraryStore.playlistNames().length == 1);
		waitFor("the names again", () -> text().contains("Mix;") && !text().contains("Calm"));
	}
}
