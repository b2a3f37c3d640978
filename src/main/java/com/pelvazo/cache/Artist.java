package com.pelvazo.cache;

import java.util.Vector;

public final class Artist implements Indexer {
	public final String name;
	private Vector albums;
	public int rank;

	public Artist(String name) {
		this.name = name;
		this.albums = new Vector();
	}

	public final void addAlbum(Album album) {
		albums.addElement(album);
	}

	public final boolean hasAlbum(Album album) {
		return albums.contains(album);
	}

	public final Vector getAlbums() {
		return this.albums;
	}

	/* (non-Javadoc)
	 *
	 * An Artist equality
	 *
	 * Two Artsits are equal if their names are equal. <p>
	 *
	 * Note that we are not comparing list of Albums.
	 *
	 */
	public final boolean equals(Object obj) {
		// Names match regardless of case. Albums and rank are ignored.
		if(obj != null && obj instanceof Artist) {
			Artist a = (Artist) obj;
			if (this.name != null && this.name.toLowerCase().equals(a.name.toLowerCase())) return true;
		}
	    return false;
	}

	/**
	 * The unknown artist sorts after other names, which compare case-sensitively. Results are kept
	 * to -1, 0 or 1 because Sorter tests for exactly 1 and -1.
	 */
	public final int keyOf(Object e) {
		Artist other = (Artist) e;
		if (name.equals(LibraryStore.unknownArtist)) {
			return 1;
		}
		if (other.name.equals(LibraryStore.unknownArtist)) {
			return -1;
		}
		int compare = this.name.compareTo(other.name);
		if (compare == 0) {
			return 0;
		}
		return (compare > 0)? 1 : -1;
	}
}
