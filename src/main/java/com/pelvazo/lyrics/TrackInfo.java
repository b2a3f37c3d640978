/*
 * Plain string holder for one track's id, metadata and artwork URL.
 */
package com.pelvazo.lyrics;

public final class TrackInfo {
	public String trackId;
	public String artist;
	public String album;
	public String title;
	public String genre;
	public String artworkUrl;
}
