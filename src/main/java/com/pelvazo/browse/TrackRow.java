/*
 * Exposes one track as a data row: its title, its artist and its id as text for the three track
 * keys, and null for any other key.
 */
package com.pelvazo.browse;

import com.pelvazo.cache.Track;

import ui.markup.engine.data.model.DataNode;

public final class TrackRow extends DataNode {
    private Track track;
    
    public TrackRow(Track track) {
        this.track = track;
    }
    
    public Object getValue(String key) {            
        if ("track.name".equals(key)) {
            return track.title;
        } else if ("track.artist".equals(key)) {
            return track.artist;
        } else if ("track.id".equals(key)) {
            return track.id + "";
        }
        return null;
    }
}
