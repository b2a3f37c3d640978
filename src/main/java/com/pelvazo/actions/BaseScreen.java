package com.pelvazo.actions;

import b.a.a.a.bc;
import b.a.a.d.d;

import com.pelvazo.cache.LibraryStore;

import java.util.Vector;

/**
 * Base for action screens. It handles the shared playlist commands and returns true for anything
 * it does not handle.
 */
public abstract class BaseScreen implements b.a.b.b.a_2
{
    protected bc dialog;
    protected b.a.a.a.v screen;
    
    public boolean a(Object command, Object[] params)
    {
        if ("playlist_createnew_pop".equals(command))
        {
            if (dialog != null)
            {
                dialog.aa();
            }
            
            // show create new playlist
            Vector tracks = null;
            // Without a parameter, the tracks are read from the "pop" component of the current
            // dialog, so dialog must be set.
            if (params.length > 0)
            {
                tracks = (Vector) params[0];
            }
            else
            {
                tracks = (Vector) dialog.j("pop").P().b("tracks");
            }
            
            b.a.a.d.a.a_2 params2 = new b.a.a.d.a.a_2();
            params2.a("tracks", tracks);
            b.a.a.a.z pop2 = d.b("playlist_addto_new.xml", params2);
            // Naming the popup "pop" and attaching params2 lets "playlist_addto" read the tracks
            // back.
            pop2.g("pop");
            pop2.a(params2);
            dialog = d.a("", -1, pop2,
                    "cancel", "playlist_close", null, null, null);
            
            return false;
        }
        else if ("playlist_addto".equals(command))
        {
            if (dialog != null)
            {
                dialog.aa();
            }
            
            String newPlaylist = null;
            if (params.length > 0)
            {
                newPlaylist = ((String) params[0]).trim();
            }
            
            // Names shorter than 3 characters after trimming are rejected, and the same popup is
            // reopened.
            if (newPlaylist != null &&
                    newPlaylist.length() >= 3)
            {
                // dialog still refers to the closed dialog here, so the tracks are read before it
                // is cleared.
                Vector tracks = (Vector) dialog.j("pop").P().b("tracks");
                dialog = null;
                
                // save the new playlist
                LibraryStore.savePlaylist(newPlaylist, tracks);
                d.a(tracks.size() + " " +
                        d.e("tracks_added_to") +
                        " " + newPlaylist);
            }
            else
            {
                d.a(d.e("enter_playlist_name"));
                // Reuses the existing "pop" component, so the track list survives the retry.
                dialog = d.a("", -1, dialog.j("pop"),
                        "cancel", "playlist_close", null, null, null);
            }
            return false;
        }
        else if ("playlist_close".equals(command))
        {
            if (dialog != null)
            {
                dialog.aa();
                dialog = null;
            }
            return false;
        }
        return true;
    }
    
    public abstract void a();

    /**
     * Releases this screen, then sends "back" to the screen of the BaseScreen returned by
     * d.a().a() and shows it again.
     */
    public void b()
    {
        if (screen != null)
        {
            screen.q();
        }
        
        // return to the previous screen
        if (d.a().a() != null &&
                d.a().a() instanceof BaseScreen)
        {
            BaseScreen parent = (BaseScreen) d.a().a();
            if (parent.screen != null)
            {
                parent.screen.h("back");
                parent.screen.w();
            }
        }
    }
}
