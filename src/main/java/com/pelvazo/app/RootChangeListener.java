/*
 * Shows a localised alert when a storage root is added or removed, and both alerts carry the
 * "musicscan" command; any state other than added counts as removed.
 */
package com.pelvazo.app;

import javax.microedition.io.file.FileSystemListener;

import ui.toolkit.core.app.UiManager;

final class RootChangeListener implements FileSystemListener {
    public void rootChanged(int state, String rootname)
	{
		final String k;
		String string;
		if (state == FileSystemListener.ROOT_ADDED)
		{
		    k = "filesystem.root.added";
		    string = UiManager.getText(k);
		    UiManager.alert(string, 768, "musicscan", "");
		}
		else
		{
		    k = "filesystem.root.removed";
	    	string = UiManager.getText(k);
	    	UiManager.alert(string, 768, "musicscan", "");
		}
	}
}
