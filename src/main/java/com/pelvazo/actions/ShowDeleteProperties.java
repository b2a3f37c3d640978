package com.pelvazo.actions;

import com.pelvazo.cache.LibraryStore;

import ui.toolkit.core.app.data.DataModel;

final class ShowDeleteProperties extends DataModel
{
    ShowDeleteProperties(PlaylistsScreen screen)
	{
		super();
	}

    @Override
	public final Object getProperty(final String s) {
        // Returns "true" or "false" as text, "true" only when at least one playlist exists.
        if ("showdelete".equals(s)) {
            return (LibraryStore.playlistNames().length > 0) + "";
        }
        return null;
    }
}
