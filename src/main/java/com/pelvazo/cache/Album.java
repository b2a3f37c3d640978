/*
 * Holds one album's tracks and orders albums by name. Tracks are appended unsorted and get sorted
 * the first time getTracks is called, while getRawTracks returns them as they are stored. Equality
 * ignores case and the track list, and keyOf supplies the three-way comparison used when albums
 * are sorted.
 */
package com.pelvazo.cache;

import java.util.Enumeration;
import java.util.Vector;

public final class Album implements Indexer {
	public final String name;
	public final String artist;
	private Vector tracks;
	private boolean sorted;
	public int index;

	public Album(String name, String artist) {
		this.sorted = false;
		this.name = name;
		this.artist = artist;
		this.tracks = new Vector();
	}

	public final void addTrack(Track track) {
		tracks.addElement(track);
	}

	public final boolean hasTrack(Track track) {
		return tracks.contains(track);
	}

	/**
	 * Sorts the shared vector in place once, so getRawTracks also returns the sorted order after
	 * this has run.
	 */
	public final Vector getTracks() {
		// Lazily sort the tracks
		if (!this.sorted) {
			LibraryStore.sortAlbums(this.tracks);
			this.sorted = true;
		}
		return this.tracks;
	}

	public final Vector getRawTracks() {
        return this.tracks;
    }
	
    /**
	 * Override the equals function to match the name and artist only
	 */
	public final boolean equals(Object o) {
		if(o != null && o instanceof Album) {
			Album a = (Album) o;
			if (this.name != null && this.name.toLowerCase().equals(a.name.toLowerCase())) {
				if(this.artist != null && this.artist.toLowerCase().equals(a.artist.toLowerCase()))
					return true;
			}
		}
	    return false;
	}
	
    public final String toString() {
		StringBuffer outStr = new StringBuffer();
		outStr.append("album name: ").append(name).append("\n");
		outStr.append("album artist: ").append(artist).append("\n");
		int n = 0;
		for (Enumeration e = this.tracks.elements(); e.hasMoreElements(); ) {
			outStr.append(n).append(" ").append(((Track) e.nextElement()).title).append("\n");
			n++;
		}
		return outStr.toString();
    }
    
	public final int keyOf(Object e) {
		Album other = (Album) e;
		// An album named as the unknown album always compares as greater, so it sorts after named
		// albums. If both albums are unknown, this check wins and gives 1, not 0.
		if (name.equals(LibraryStore.unknownAlbum)) {
			return 1;
		}
		if (other.name.equals(LibraryStore.unknownAlbum)) {
			return -1;
		}
		// The compareTo distance is folded to -1, 0 or 1; for example, "Abbey" against "Zed" gives
		// -25 and so returns -1.
		int compare = this.name.compareTo(other.name);
		if (compare == 0) {
			return 0;
		}
		return (compare > 0)? 1 : -1;
	}
}
