/*
 * Exposes one album as a data row, giving its name, its index as text and its artist for the three
 * album keys, and null for any other key.
 */
package com.pelvazo.browse;

import com.pelvazo.cache.Album;

import ui.markup.engine.data.model.DataNode;

public final class AlbumRow extends DataNode {
    private Album album;
    
    public AlbumRow(Album album) {
        this.album = album;
    }
    
    public Object getValue(String key) {            
        if ("album.name".equals(key)) {
            return album.name;
        } else if ("album.id".equals(key)) {
            return album.index + "";
        } else if ("album.artist".equals(key)) {
        	return album.artist;
        }
        return null;
    }
}
