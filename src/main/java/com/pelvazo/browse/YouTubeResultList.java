/*
 * Pages a caller-supplied Vector of TrackInfo results, using the search page-size setting, as
 * YouTubeResultRow entries under "youtube_results".
 */
package com.pelvazo.browse;

import com.pelvazo.app.AppContext;
import com.pelvazo.lyrics.TrackInfo;

import ui.markup.engine.data.model.DataNode;

import java.util.Vector;

public final class YouTubeResultList extends PagedList {
	public YouTubeResultList(Vector results) {
		// Holds the caller's Vector itself, so later changes to it affect paging.
		items = results;
		maxItems = AppContext.getSettings().getInt("search.max_items");
		this.showPage(0, maxItems);
	}
	
	public String getListName() {
    	return "youtube_results";
    }
    
	public DataNode createRow(Object item) {
    	return new YouTubeResultRow(this, (TrackInfo)item);
    }
	
}
