/*
 * Keeps the in-memory music library as linked Vectors of tracks, albums and artists, plus a list
 * of pending commands. addTrack fills them, dropping incomplete or duplicate tracks, linking each
 * track to its album and each album to its artist; reindex then sorts the lists and numbers their
 * elements. The tracks are serialized into a single record and rebuilt from it by replaying
 * addTrack. Static playlist methods keep named track lists in another record store, appending on
 * save and copying ids from the current library on load.
 */
package com.pelvazo.cache;

import com.pelvazo.app.AppContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import mobile.framework.core.store.DataRecord;
import mobile.framework.core.store.RecordStorage;
import mobile.framework.core.store.StoreRecord;

public final class LibraryStore {

	private Vector tracks = new Vector();
	private Vector albums = new Vector();
	private Vector artists = new Vector();
	private Vector pending = new Vector();
	/**
	 * Set once getSortedTracks has sorted tracks and cleared by rebuildTracks; addTrack leaves it
	 * unchanged.
	 */
	private boolean sorted;

	public static String unknownArtist = "unknown";
	public static String unknownAlbum = "unknown";

	/**
	 * The library cache is one record named libraryStoreName inside the cacheStoreName store; each
	 * playlist is a record named after the playlist in playlistStoreName.
	 */
	private static String cacheStoreName = "tw_cache";
	private static String playlistStoreName = "tw_playlists";
	private static String libraryStoreName = "tw_library";

	public LibraryStore() {
		super();
	}

	public final Vector getTracks() {
		return tracks;
	}

	public final Vector getAlbums() {
		return albums;
	}

	public final Vector getArtists() {
		return artists;
	}

	/**
	 * Sorts in place the first time; later calls return the same Vector unsorted until the flag is
	 * cleared.
	 */
	public final Vector getSortedTracks() {
		if (sorted) {
			return tracks;
		} else {
			Sorter.sort(tracks);
			sorted = true;
			return tracks;
		}
	}

	/**
	 * Clearing sorted after the shuffle makes the next getSortedTracks put the tracks back in
	 * normal order.
	 */
	public final Vector rebuildTracks() {
		sortTracks(tracks);
		this.sorted = false;
		return tracks;
	}

	/**
	 * Elements are cast to Track; sortByTrackNo is set on each only while Sorter runs and cleared
	 * afterwards, so later sorts of the same tracks are unaffected.
	 */
	public static Vector sortAlbums(Vector albums) {
		Enumeration e = albums.elements();
		while (e.hasMoreElements()) {
			Track t = (Track) e.nextElement();
			t.sortByTrackNo = true;
		}
		Sorter.sort(albums);
		e = albums.elements();
		while (e.hasMoreElements()) {
			Track t = (Track) e.nextElement();
			t.sortByTrackNo = false;
		}
		return albums;
	}

	/**
	 * shuffled and assignShuffleKey are applied to every track before sorting, and shuffled is
	 * reset afterwards, so only this sort uses the shuffle ordering.
	 */
	public static Vector sortTracks(Vector tracks) {
		Enumeration e = tracks.elements();
		while (e.hasMoreElements()) {
			Track t = (Track) e.nextElement();
			t.shuffled = true;
			t.assignShuffleKey();
		}
		Sorter.sort(tracks);
		e = tracks.elements();
		while (e.hasMoreElements()) {
			Track t = (Track) e.nextElement();
			t.shuffled = false;
		}
		return tracks;
	}

	public final void addTrack(Track track) {

		// Tracks missing a title, artist, album or url are dropped without notice.
		if (track.title == null || track.title.length() == 0) {
			return;
		}
		if (track.artist == null || track.artist.length() == 0) {
			return;
		}
		if (track.album == null || track.album.length() == 0) {
			return;
		}
		if (track.url == null || track.url.length() == 0) {
			return;
		}

		Album album = null;
		int index;

		{
			// add to an album
			album = new Album(track.album, track.artist);
			// A new Album is appended with its list position as index; an equal existing one is
			// reused instead.
			index = albums.indexOf(album);
			if (index == -1) {
				albums.addElement(album);
				album.index = albums.size() - 1;
			} else {
				album = (Album) albums.elementAt(index);
			}
			// If the album already holds the track, album becomes null, which skips the artist
			// step and the main list, so duplicates are not added twice.
			if (album != null && !album.hasTrack(track)) {
				album.addTrack(track);
			} else {
				album = null;
			}
		}

		// add to an artist
		if (album != null) {
			// Artists are matched on the album's artist name; a new one gets its append position
			// as rank until reindex.
			Artist artist = new Artist(album.artist);
			index = artists.indexOf(artist);
			if (index == -1) {
				artists.addElement(artist);
				artist.rank = artists.size() - 1;
			} else {
				artist = (Artist) artists.elementAt(index);
			}
			if (!artist.hasAlbum(album)) {
				artist.addAlbum(album);
			}

			// add to the main list
			tracks.addElement(track);
		}
	}

	/**
	 * Sorts albums and artists and renumbers index and rank to their new positions, then gives
	 * tracks ids 0..n-1 in sorted order; for example, three tracks get ids 0, 1 and 2.
	 */
	public final void reindex() {

		if (albums != null) {
			Sorter.sort(albums);
			for (int i = 0; i < albums.size(); i++) {
				Album a = (Album) albums.elementAt(i);
				a.index = i;
			}
		}

		if (artists != null) {
			Sorter.sort(artists);
			for (int i = 0; i < artists.size(); i++) {
				Artist a = (Artist) artists.elementAt(i);
				a.rank = i;
			}
		}
		if (tracks != null) {
			getSortedTracks();
			for (int i = 0; i < tracks.size(); i++) {
				Track t = (Track) tracks.elementAt(i);
				t.id = i;
			}
		}
	}

	// CACHE

	public final void saveCache() {
		try {
			// Deleting the whole store means the save starts from empty; the exception for a store
			// that does not exist is ignored.
			RecordStore.deleteRecordStore(cacheStoreName);
		} catch (RecordStoreException e1) {}
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(bo);        

		Enumeration e = tracks.elements();
		while (e.hasMoreElements()) {
			Track t = (Track) e.nextElement();
			// A track that fails to write is skipped and the remaining ones are still written.
			try {
				t.writeTo(ds);
			} catch (IOException e1) {}
		}
		RecordStorage.save(cacheStoreName, libraryStoreName, bo.toByteArray(), false);
	}

	/**
	 * Each decoded track goes through addTrack, so albums and artists are rebuilt and invalid or
	 * duplicate entries are dropped; returns true only if at least one track was added, after
	 * reindex.
	 */
	public final boolean loadCache() {
		StoreRecord rec = RecordStorage.load(cacheStoreName, libraryStoreName, null);
		if (rec == null || rec.getSize() == 0)
			return false;
		
		DataInputStream ds = new DataInputStream(new ByteArrayInputStream(rec.getData()));
		for (;;) {
			Track t = new Track();
			try {
				t.readFrom(ds);
				addTrack(t);
			} catch (Exception e) {
				// reading stops at the first failure, normally the end of the data
				break;
			}
		}
		int size = this.tracks.size();
		if (size > 0) {
			reindex();
			return true;
		}
		return false;
	}

	// PLAYLISTS

	public static void savePlaylist(String name, Vector tracks) {

		// Saving to an existing name appends: stored [A, B] plus [C] saves [A, B, C]. Only a name
		// with no stored tracks logs "Playlist Created".
		Vector oldTracks = loadPlaylist(name, false);
		if (oldTracks != null) {
			// append to old!
			Enumeration en = tracks.elements();
			while (en.hasMoreElements()) {
				oldTracks.addElement(en.nextElement());
			}
			tracks = oldTracks;
		} else {
			AppContext.getNotifier().logEvent("Playlist Created", null);
		}
		
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(bo);

		Enumeration e = tracks.elements();
		while (e.hasMoreElements()) {
			Track t = (Track) e.nextElement();
			try {
				t.writeTo(ds);
			} catch (IOException e1) {}
		}
		RecordStorage.save(playlistStoreName, name, bo.toByteArray(), true);
		AppContext.getNotifier().logEvent("Playlist Add Song", null);
	}

	/**
	 * Removes the track from the caller's Vector in place, matched by equals, and rewrites the
	 * whole record from what remains; a null or empty list or a null name does nothing.
	 */
	public static void removeFromPlaylist(Track track, String name, Vector tracks) {
        
		if (tracks == null || tracks.size()==0 || name == null) return;

		tracks.removeElement(track);
        
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(bo);
		
		Enumeration e = tracks.elements();
		while (e.hasMoreElements()) {
			Track t = (Track) e.nextElement();
			try {
				t.writeTo(ds);
			} catch (IOException e1) {}
		}
		RecordStorage.save(playlistStoreName, name, bo.toByteArray(), true);
		AppContext.getNotifier().logEvent("Playlist Remove Song", null);
	}

	/**
	 * Returns null both for a missing or empty record and when no track could be decoded.
	 */
	public static Vector loadPlaylist(String name, boolean restoreIndices) {
		StoreRecord rec = RecordStorage.load(playlistStoreName, name, null);
		if (rec == null || rec.getSize() == 0) {
			return null;
		}
			
		DataInputStream ds = new DataInputStream(new ByteArrayInputStream(rec.getData()));
		Vector tracks = new Vector();
		for (;;) {
			Track t = new Track();
			try {
				t.readFrom(ds);
				tracks.addElement(t);
			} catch (Exception e) {
				break;
			}
		}
		if (restoreIndices) {
			restoreIndices(tracks);
		}
		if (tracks.size() > 0) {
			return tracks;
		} else {
			return null;
		}
	}

	/**
	 * Each playlist track is matched against the current library's tracks by equals and takes that
	 * track's id; unmatched tracks keep the id they were read with.
	 */
	private static void restoreIndices(Vector tracks) {
		if (tracks.size() == 0) {
			return;
		}
		LibraryStore lib = AppContext.getLibrary();
		Enumeration en = tracks.elements();
		while (en.hasMoreElements()) {
			Track t = (Track) en.nextElement();
			Track found = null;
			Vector all = lib.tracks;
			int index = all.indexOf(t);
			if (index != -1) {
				found = (Track) all.elementAt(index);
			}
			if (found != null) {
				t.id = found.id;
			}
		}
	}

	public static String[] playlistNames() {
		// A null listing gives null rather than an empty array.
		DataRecord[] records = RecordStorage.list(playlistStoreName, (DataRecord) null);
		if (records == null) {
			return null;
		}
		String[] names = new String[records.length];
		for (int i = 0; i < records.length; i++) {
			names[i] = records[i].getName();
		}
		return names;
	}

	public static void deletePlaylist(String name) {
		RecordStorage.delete(playlistStoreName, name);
	}

	// PENDING

	public final void clearPending() {
		pending.removeAllElements();
	}

	/**
	 * Adds the commands in order, keeping those already pending until clearPending.
	 */
	public final void addPending(Vector commands) {
		Enumeration e = commands.elements();
		while (e.hasMoreElements()) {
			pending.addElement(e.nextElement());
		}
	}

	public final Vector getPending() {
		return pending;
	}

	// UTIL

	public final Track findTrackByIndex(int id) {
		Enumeration e = tracks.elements();
		while (e.hasMoreElements()) {
			Track t = (Track) e.nextElement();
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}
}
