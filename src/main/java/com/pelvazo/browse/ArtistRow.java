/*
 * Exposes one artist as a data row: its name, and its rank as text for the id key; any other key
 * gives null.
 */
package com.pelvazo.browse;

import com.pelvazo.cache.Artist;

import ui.markup.engine.data.model.DataNode;

public final class ArtistRow extends DataNode {
    private Artist artist;
    
    public ArtistRow(Artist artist) {
        this.artist = artist;
    }
    
    public Object getValue(String key) {            
        if ("artist.name".equals(key)) {
            return artist.name;
        } else if ("artist.id".equals(key)) {
            return artist.rank + "";
        }
        return null;
    }
}
