/*
 * Acts as the frame-level handler for application commands: it shows the splash once, then maps
 * command names to screen changes, dialogs and playback actions. Arguments arrive as an Object
 * array, and for the view commands the first element is a decimal string index into the library's
 * artist or album vector. Most branches return false after acting. The paging commands return true
 * after acting, and unknown commands are printed to standard output and also return true.
 */
package com.pelvazo.actions;

import com.pelvazo.app.AppContext;
import com.pelvazo.cache.Album;
import com.pelvazo.cache.Artist;
import com.pelvazo.browse.AlbumList;
import com.pelvazo.browse.PagedList;
import com.pelvazo.browse.PlaybackController;
import com.pelvazo.browse.TrackList;

import ui.toolkit.core.app.UiManager;
import ui.markup.engine.data.model.DataNode;
import ui.toolkit.core.widgets.Widget;
import ui.toolkit.events.frames.FrameListener;

public final class RootFrameListener implements FrameListener
{
    // the splash screen is shown only on the first call
    private static boolean splashShown;

    @Override
	public final void show() {
        if (!RootFrameListener.splashShown) {
            final Widget z = UiManager.loadLayout("/xml/splash.xml", null);
            // The splash lasts the configured delay and then issues "firsthome".
            UiManager.showSplash(AppContext.getSettings().getInt("splash.delay"), z, "firsthome");
            RootFrameListener.splashShown = true;
        }
    }

    @Override
	public final boolean handleCommand(final Object o, final Object[] array) {
        if ("exit".equals(o)) {
            final String k = "exit.prompt";
            // Exit asks first; the alert carries the "!exit" command rather than exiting here.
            UiManager.alert(UiManager.getText(k), 768, "!exit", null);
            return false;
        }
        if ("home".equals(o)) {
            // Resetting first makes "home" start from cleared state, whereas the splash's
            // "firsthome" opens home without a reset.
            AppContext.resetState();
            AppContext.showScreen(new HomeScreen());
            return false;
        }
        if ("firsthome".equals(o)) {
            AppContext.showScreen(new HomeScreen());
            return false;
        }
        if ("back".equals(o)) {
            UiManager.getNavigator().close(UiManager.getNavigator().getCurrent());
            return false;
        }
        if ("load".equals(o)) {
            // A missing or null first argument is ignored, so an XmlScreen is never built without
            // a layout name.
            if (array == null || array.length == 0 || array[0] == null) {
                return false;
            }
            AppContext.showScreen(new XmlScreen((String)array[0]));
            return false;
        }
        if ("viewalbumsbyartist".equals(o)) {
            // A non-numeric argument makes parseInt throw; the null check below only covers a null
            // element stored at a valid index.
            final int int1 = Integer.parseInt((String)array[0]);
            final Artist element2;
            if ((element2 = (Artist)AppContext.getLibrary().getArtists().elementAt(int1)) == null) {
            	final String key7 = "artist_data_not_found";
            	UiManager.showMessage(UiManager.getText(key7));
            	return false;
            }
            AppContext.showScreen(new AlbumsScreen(new AlbumList(element2)));
            return false;
        }
        if ("viewsongsbyalbum".equals(o)) {
            final int int2 = Integer.parseInt((String)array[0]);
            final Album t9;
            if ((t9 = (Album)AppContext.getLibrary().getAlbums().elementAt(int2)) == null) {
                final String key8 = "album_data_not_found";
                UiManager.showMessage(UiManager.getText(key8));
                return false;
            }
            AppContext.showScreen(new AllSongsScreen(new TrackList(t9)));
            return false;
        }
        if ("currentplayer".equals(o)) {
            final PlaybackController playbackController;
            // When tracks are already queued, the player opens on the existing session unchanged.
            if ((playbackController = AppContext.getSessionState()).hasTracks()) {
                AppContext.showScreen(new PlayerScreen(playbackController));
                return false;
            }
            // With an empty session and no active trial nothing happens; otherwise the pending
            // queue is refilled with all library tracks and playback starts at index 0.
            if (!AppContext.isTrialActive()) {
                return false;
            }
            AppContext.getLibrary().clearPending();
            AppContext.getLibrary().addPending(AppContext.getLibrary().getTracks());
            playbackController.setTracks(AppContext.getLibrary().getPending());
            playbackController.setTrackIndex(0);
            AppContext.showScreen(new PlayerScreen(playbackController));
            return false;
        }
        
        else if ("playpause".equals(o)) {
            final PlaybackController playbackController2;
            (playbackController2 = AppContext.getSessionState()).togglePlayPause();
            return false;
        }
        
        else {
            if ("prevpage".equals(o)) {
                final DataNode t;
                // Only a PagedList data source on the focused widget is paged; any other source is
                // left alone, and the command still returns true.
                if ((t = UiManager.getDisplay().getScreen().getFocused().getDataSource()) != null && t instanceof PagedList) {
                    ((PagedList)t).previousPage();
                }
                return true;
            }
            if ("nextpage".equals(o)) {
                final DataNode t;
                if ((t = UiManager.getDisplay().getScreen().getFocused().getDataSource()) != null && t instanceof PagedList) {
                    ((PagedList)t).nextPage();
                }
                return true;
            }
            // Unrecognised commands are printed along with each argument.
            System.out.println("[rootframe] unhandled event message: " + o);
            if (array != null) {
                System.out.println("args: " + array.length);
                for (int i = 0; i < array.length; ++i) {
                    System.out.println("    arg " + i + ": " + array[i]);
                }
            }
        }
        return true;
    }

    @Override
	public final void hide() {}
}
