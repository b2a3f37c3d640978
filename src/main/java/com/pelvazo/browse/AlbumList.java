/*
 * Builds a paged album list for the markup view: all library albums, or only one artist's albums
 * when an artist is given. The albums are sorted before the first page is filled through the
 * inherited showPage. getValue answers the header and playlist keys.
 */
package com.pelvazo.browse;

import com.pelvazo.app.AppContext;
import com.pelvazo.cache.Album;
import com.pelvazo.cache.Artist;
import com.pelvazo.cache.Sorter;

import ui.toolkit.core.app.UiManager;
import ui.markup.engine.data.model.DataNode;

public final class AlbumList extends PagedList {
	public Artist artist;
	
	public AlbumList() {
		this(null);
	}
	
	public AlbumList(Artist artist) {
		this.artist = artist;
    	maxItems = AppContext.getSettings().getInt("albums.max_items");
    	items = (artist == null ? AppContext.getLibrary().getAlbums() : artist.getAlbums());
    	// With no album source the list is left without rows or paging markers.
    	if(items == null) return;
    	Sorter.sort(items);
    	// With an artist, every album goes on the first page, while maxItems keeps the setting
    	// used by later next/previous calls.
    	if(artist == null) {
	    	showPage(0, maxItems);
    	} else {
    		showPage(0, items.size());
    	}
	}

	public String getListName() {
    	return "albums";
    }
    
	public DataNode createRow(Object item) {
    	return new AlbumRow((Album)item);
    }
	
    public Object getValue(String key) {
    	super.getValue(key);
    	if("artistheader".equals(key)) {
    		if(artist == null) return null;
    		return new StringBuffer().append(UiManager.getText("albumsby")).append(" ").append(artist.name).toString();
    	}
    	else if("showplaylist".equals(key)) {
    		if(AppContext.getSettings().getBoolean("playlist.disabled")) {
    			return "false";
    		}
    		// Gives "true" only when browsing one artist's albums.
    		return (artist != null) + "";
    	}
    	return null;
    }
}
