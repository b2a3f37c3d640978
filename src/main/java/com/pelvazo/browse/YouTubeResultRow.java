/*
 * Exposes one TrackInfo result as a data row for the six result.* keys the view asks for, each
 * answered from one TrackInfo field. Any other key gives null.
 */
package com.pelvazo.browse;

import com.pelvazo.lyrics.TrackInfo;

import ui.markup.engine.data.model.DataNode;

public final class YouTubeResultRow extends DataNode {
    private TrackInfo result;
    
    public YouTubeResultRow(YouTubeResultList list, TrackInfo result) {
        this.result = result;
    }
    
    /**
     * Each key maps to a fixed field, so a view and this row must agree on these key strings.
     */
    public Object getValue(String key) {            
        if ("result.title".equals(key)) {
        	return result.trackId;
        } else if ("result.description".equals(key)) {
        	return result.artist;
        } else if ("result.seconds".equals(key)) {
        	return result.album;
        } else if ("result.urlLow".equals(key)) {
        	return result.title;
        } else if ("result.urlHigh".equals(key)) {
        	return result.genre;
        } else if ("result.urlThumb".equals(key)) {
        	return result.artworkUrl;
        }
        return null;
    }
}
