/*
 * Paged track list built from all sorted library tracks, one album's tracks or a given Vector,
 * with page size from settings. getValue serves the album header and the flags for the playlist
 * add and remove options. getGroupedTracks regroups the same items through LibraryStore.
 */
package com.pelvazo.browse;

import com.pelvazo.app.AppContext;
import com.pelvazo.cache.Album;
import com.pelvazo.cache.LibraryStore;
import com.pelvazo.cache.Track;

import ui.toolkit.core.app.UiManager;
import ui.markup.engine.data.model.DataNode;

import java.util.Vector;

public final class TrackList extends PagedList {
	/**
	 * Only set by the Vector constructor.
	 */
	private Vector trackList;
	public Album album;
	/**
	 * Public flag read each time getValue is asked, so it can be set after construction.
	 */
	public boolean inPlaylist;
	
	public TrackList() {
    	maxItems = AppContext.getSettings().getInt("tracks.max_items");
    	items = AppContext.getLibrary().getSortedTracks();
		showPage(0, maxItems);
	}
	
	public TrackList(Album album) {
		this.album = album;
		maxItems = AppContext.getSettings().getInt("tracks.max_items");
    	items = album.getTracks();
    	// An album with no tracks leaves the list without rows or markers.
    	if(items == null) return;
		showPage(0, maxItems);
	}
	public TrackList(Vector trackList) {
    	this.trackList = trackList;
    	// A null Vector returns before settings are read, leaving maxItems at 10 and items unset.
    	if(this.trackList == null) return;
    	maxItems = AppContext.getSettings().getInt("tracks.max_items");
    	items = this.trackList;
		showPage(0, maxItems);
	}
	
	public Vector getItems() {
		return items;
	}
	
	public Vector getGroupedTracks() {
		// Passes the current items, not just the shown page.
		return LibraryStore.sortTracks(items);
	}

    public String getListName() {
    	return "tracks";
    }
    
    public DataNode createRow(Object item) {
    	return new TrackRow((Track)item);
    }
    
	public Object getValue(String key) {
    	super.getValue(key);
    	if("albumheader".equals(key)) {
    		if(album == null) return null;
    		// Localized "songson" text, a space and the album name.
    		return new StringBuffer().append(UiManager.getText("songson")).append(" ").append(album.name).toString();
    	}
    	else if("showplaylist".equals(key)) {
    		if(AppContext.getSettings().getBoolean("playlist.disabled")) {
    			return "false";
    		}
    		return "true";
    	}
    	else if("showplaylist_remove".equals(key)) {
    		if(AppContext.getSettings().getBoolean("playlist.disabled")) {
    			return "false";
    		}
    		// Remove is offered only when the caller marked this list as a playlist.
    		return inPlaylist + "";
    	}
    	return null;
    }
}
