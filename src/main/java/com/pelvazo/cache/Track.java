/*
 * Models one library track. readFrom and writeTo persist six fields in a fixed order, and keyOf
 * orders tracks for sorting by a shuffle key, by track number or by title, depending on the flags
 * of the track doing the comparing. readFrom draws a new shuffle key each time a track is read
 * back. Tracks built through the constructor keep key 0 until assignShuffleKey is called.
 */
package com.pelvazo.cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Track implements Indexer {
    public String title;
    public String artist;
    public String album;
    public String url;
    public String path;
    public int trackNo;
    public String genre;
    public int id;
    public boolean sortByTrackNo = false;
    public boolean shuffled = false;
    public Image albumArt = null;
    private int shuffleKey;

    public Track() {
        // -1 marks an unknown track number; keyOf treats any negative number as untagged.
        trackNo = -1;
        shuffled = false;
    }

    public final void assignShuffleKey() {
        shuffleKey = IdGenerator.getInstance().nextInt(9999);
    }

    public final void readFrom(DataInputStream in) throws IOException {
        // Bugbug: Need to capture other important fields here to construct a proper
        // track object coming out of a binary persist (even for search)
        title = in.readUTF();
        artist = in.readUTF();
        album = in.readUTF();
        url = in.readUTF();
        path = in.readUTF();
        // Reads must mirror the order in writeTo exactly. Genre, id and album art are not part of
        // the stream and are not read here.
        trackNo = in.readInt();
        assignShuffleKey();
    }
    
    public final void writeTo(DataOutputStream out) throws IOException {
        // Bugbug: See note in readFrom
        out.writeUTF(title);
        out.writeUTF(artist);
        out.writeUTF(album);
        out.writeUTF(url);
        out.writeUTF(path);
        out.writeInt(trackNo);
    }
    
	public final boolean equals(Object obj) {
		if(obj != null && obj instanceof Track) {
			Track t = (Track) obj;
			if (this.title != null && this.title.toLowerCase().equals(t.title.toLowerCase()) &&
					(this.artist != null && this.artist.toLowerCase().equals(t.artist.toLowerCase())))
				return true;
		}
	    return false;
	}
	
    public final String toString() {
		StringBuffer outStr = new StringBuffer();
		outStr.append(title).append(" on ").append(album).append(" by ").append(artist).append("\n");
		outStr.append("url: ").append(url).append("\n");
		outStr.append("path: ").append(path).append("\n");
		outStr.append("trackNo: ").append(trackNo).append("\n");
		outStr.append("genre: ").append(genre).append("\n");
		outStr.append("id: ").append(id);
		if (albumArt != null)
			outStr.append("\nalbum art. w:").append(albumArt.getWidth()).append(" h:").append(albumArt.getHeight());
		
		return outStr.toString();
    }

	public final int keyOf(Object e) {
		Track other = (Track) e;
		// Only this track's shuffled and sortByTrackNo flags pick the mode, so every track in one
		// vector must carry the same flags for a consistent order.
		if (this.shuffled) {
			if (this.shuffleKey == other.shuffleKey) {
				return 0;
			}
			return (this.shuffleKey < other.shuffleKey)? -1 : 1;
		} else {
			// Track numbers are used when at least one side has one, and an untagged track sorts
			// before a tagged one; for example, -1 against 3 gives -1. When both are untagged, the
			// comparison falls through to title order.
			if (this.sortByTrackNo && (this.trackNo >= 0 || other.trackNo >= 0)) {
                if (this.trackNo < 0 && other.trackNo >= 0) {
                    return -1;
                }
                if (this.trackNo >= 0 && other.trackNo < 0) {
                    return 1;
                }
				if (this.trackNo > other.trackNo) {
					return 1;
				} else if (this.trackNo < other.trackNo) {
					return -1;
				} else {
					return 0;
				}
			}
			int compare = this.title.compareTo(other.title);
			if (compare == 0) {
				return 0;
			}
			return (compare > 0)? 1 : -1;
		}
	}
}
