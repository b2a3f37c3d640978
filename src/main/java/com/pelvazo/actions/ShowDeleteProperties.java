/*
 * Exposes one "showdelete" flag as the string "true" or "false", true when at least one playlist
 * name is stored.
 */
package com.pelvazo.actions;

import com.pelvazo.cache.LibraryStore;

import ui.markup.engine.data.model.DataNode;

final class ShowDeleteProperties extends DataNode
{
    ShowDeleteProperties(PlaylistsScreen screen)
	{
		super();
	}

    @Override
	public final Object getValue(final String s) {
        if ("showdelete".equals(s)) {
            return (LibraryStore.playlistNames().length > 0) + "";
        }
        return null;
    }
}
