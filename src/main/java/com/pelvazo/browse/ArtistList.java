/*
 * Fills a paged list of every library artist, with the page size read from settings. getValue
 * tells the view whether to show the playlist option.
 */
package com.pelvazo.browse;

import com.pelvazo.app.AppContext;
import com.pelvazo.cache.Artist;

import ui.markup.engine.data.model.DataNode;

public final class ArtistList extends PagedList {
	public ArtistList() {
		items = AppContext.getLibrary().getArtists();
    	maxItems = AppContext.getSettings().getInt("artists.max_items");
    	// A missing artist list leaves the page empty.
    	if(items == null) return;
    	showPage(0, maxItems);
	}

    public String getListName() {
    	return "artists";
    }
    
    public DataNode createRow(Object item) {
    	return new ArtistRow((Artist)item);
    }
    
	public Object getValue(String key) {
    	super.getValue(key);
    	if("showplaylist".equals(key)) {
    		if(AppContext.getSettings().getBoolean("playlist.disabled")) {
    			return "false";
    		}
    		// The option is on unless playlists are disabled in settings.
    		return "true";
    	}
    	return null;
    }
}
