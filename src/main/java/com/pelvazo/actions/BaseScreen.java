/*
 * Base for the app's screens: it holds the current Screen and one popup dialog, and handles the
 * shared playlist commands, returning false for each command it acts on and true for any other.
 * "playlist_createnew_pop" opens a naming popup whose model carries a track Vector.
 * "playlist_addto" reads that Vector back through dialog.findWidget("pop") and saves it under the
 * typed name, and "playlist_close" dismisses the popup. hide() cleans up this screen, then
 * refocuses and shows whichever BaseScreen the navigator reports as current.
 */
package com.pelvazo.actions;

import ui.markup.engine.data.model.DataNode;
import ui.toolkit.core.app.UiManager;
import ui.toolkit.core.widgets.PopupDialog;
import ui.toolkit.core.widgets.Screen;
import ui.toolkit.core.widgets.Widget;
import ui.toolkit.events.frames.FrameListener;

import com.pelvazo.cache.LibraryStore;

import java.util.Vector;

public abstract class BaseScreen implements FrameListener
{
    /**
     * The popup opened by the playlist commands; each of them dismisses the previous popup before
     * showing another or clearing the field.
     */
    protected PopupDialog dialog;
    protected Screen screen;
    
    public boolean handleCommand(Object command, Object[] params)
    {
        if ("playlist_createnew_pop".equals(command))
        {
            if (dialog != null)
            {
                dialog.dismiss();
            }
            
            // show create new playlist
            Vector tracks = null;
            // Tracks come from params[0] when the caller passes them; otherwise they are read from
            // the model of the popup still held in dialog, so that path needs a popup opened
            // earlier.
            if (params.length > 0)
            {
                tracks = (Vector) params[0];
            }
            else
            {
                tracks = (Vector) dialog.findWidget("pop").getDataSource().getValue("tracks");
            }
            
            DataNode model = new DataNode();
            model.put("tracks", tracks);
            Widget popupContent = UiManager.loadLayout("playlist_addto_new.xml", model);
            // Naming the popup "pop" and attaching the model lets "playlist_addto" read the tracks
            // back.
            popupContent.setStyleClass("pop");
            popupContent.bind(model);
            dialog = UiManager.showPopup("", -1, popupContent,
                    "cancel", "playlist_close", null, null, null);
            
            return false;
        }
        else if ("playlist_addto".equals(command))
        {
            if (dialog != null)
            {
                dialog.dismiss();
            }
            
            String newPlaylist = null;
            if (params.length > 0)
            {
                newPlaylist = ((String) params[0]).trim();
            }
            
            // The name is trimmed first and needs at least 3 characters, so "  ab " (2 characters
            // after trimming) gets the enter-name message and the same popup content is shown
            // again.
            if (newPlaylist != null &&
                    newPlaylist.length() >= 3)
            {
                Vector tracks = (Vector) dialog.findWidget("pop").getDataSource().getValue("tracks");
                // Cleared once its tracks are read, since this popup was already dismissed above.
                dialog = null;
                
                // save the new playlist
                LibraryStore.savePlaylist(newPlaylist, tracks);
                UiManager.showMessage(tracks.size() + " " +
                        UiManager.getText("tracks_added_to") +
                        " " + newPlaylist);
            }
            else
            {
                UiManager.showMessage(UiManager.getText("enter_playlist_name"));
                dialog = UiManager.showPopup("", -1, dialog.findWidget("pop"),
                        "cancel", "playlist_close", null, null, null);
            }
            return false;
        }
        else if ("playlist_close".equals(command))
        {
            if (dialog != null)
            {
                dialog.dismiss();
                dialog = null;
            }
            return false;
        }
        return true;
    }
    
    public abstract void show();

    /**
     * Releases this screen, then sends "back" to the screen of the BaseScreen returned by
     * UiManager.getNavigator().getCurrent() and shows it again.
     */
    public void hide()
    {
        if (screen != null)
        {
            screen.cleanUp();
        }
        
        // return to the previous screen
        if (UiManager.getNavigator().getCurrent() != null &&
                UiManager.getNavigator().getCurrent() instanceof BaseScreen)
        {
            BaseScreen parent = (BaseScreen) UiManager.getNavigator().getCurrent();
            if (parent.screen != null)
            {
                parent.screen.focus("back");
                parent.screen.show();
            }
        }
    }
}
