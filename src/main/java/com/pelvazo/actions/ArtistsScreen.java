/*
 * Shows the artist list screen, which is backed by a paging artist list, and handles its paging
 * and add-to-playlist commands. Adding an artist takes two steps. The first command reads the
 * selected row's value as an index into the library's artist vector and asks for confirmation. The
 * confirm command then re-reads the selection and gathers every track of each of that artist's
 * albums. It then either posts a create-playlist command or opens a popup listing the existing
 * playlists. Row values must be decimal indexes matching the library's artist order.
 */
package com.pelvazo.actions;

import java.util.Enumeration;
import java.util.Vector;

import com.pelvazo.app.AppContext;
import com.pelvazo.cache.Album;
import com.pelvazo.cache.Artist;
import com.pelvazo.cache.LibraryStore;
import com.pelvazo.cache.Track;
import com.pelvazo.browse.ArtistList;

import ui.toolkit.core.app.UiManager;
import ui.markup.engine.data.model.DataNode;
import ui.toolkit.core.widgets.Widget;

public final class ArtistsScreen extends BaseScreen
{
    private ArtistList artistSource;

    public ArtistsScreen() {
        this(new ArtistList());
    }

    private ArtistsScreen(final DataNode list) {
        this.artistSource = (ArtistList)list;
    }

    public final void show() {
        super.screen = AppContext.openScreen("viewartists.xml", this.artistSource);
        super.screen.show();
        AppContext.getNotifier().logEvent("Open Artists", null);
    }

    /**
     * Returns false when the base handler returns false or once a command here has been acted on,
     * and true for commands this screen does not recognise.
     */
    public final boolean handleCommand(final Object o, Object[] array)
	{
        if (!super.handleCommand(o, array)) {
            return false;
        }
		if ("prevpage".equals(o)) {
        	this.artistSource.previousPage();
        	return false;
        }
		if ("nextpage".equals(o)) {
        	this.artistSource.nextPage();
        	return false;
        }
		if ("playlist_addselected".equals(o))
        {
            // Any open dialog is dismissed and its reference cleared before the confirmation alert
            // replaces it.
            if (super.dialog != null) {
            	super.dialog.dismiss();
            	super.dialog = null;
			}
            final Widget d;
            final String y = (d = UiManager.getDisplay().getScreen().findWidget("artistlist")).getSelection().getSelectedItem().getValue();
            if (y == null) {
                return false;
            }
            // A non-numeric value makes parseInt throw, and an index outside the artist vector
            // makes elementAt throw.
            final Artist artist2 = (Artist)AppContext.getLibrary().getArtists().elementAt(Integer.parseInt(y));
            final StringBuffer sb = new StringBuffer();
			final String k5 = "add_all_albums_from";
			
			final StringBuffer append = sb.append(UiManager.getText(k5));
			final String string = " '";
			final StringBuffer append2 = append.append(string).append(artist2.name);
			final StringBuffer append3 = append2.append("' ");
			final String k6 = "to_a_playlist";

			// The alert carries the confirm command, which the next branch handles.
			UiManager.alert(append3.append(UiManager.getText(k6)).toString(), 768, "playlist_addselected_confirmed", "");
        	return false;
        }
		if ("playlist_addselected_confirmed".equals(o))
        {
            if (super.dialog != null) {
            	super.dialog.dismiss();
            	super.dialog = null;
			}
            final Widget d3;
            final String y2 = (d3 = UiManager.getDisplay().getScreen().findWidget("artistlist")).getSelection().getSelectedItem().getValue();
            if (y2 == null) {
                return false;
            }
			final Artist artist3 = (Artist)AppContext.getLibrary().getArtists().elementAt(Integer.parseInt(y2));
            final DataNode array4 = new DataNode();
			final Vector<Object> tracks = new Vector<Object>();
			@SuppressWarnings("rawtypes")
			final Enumeration elements2 = artist3.getAlbums().elements();
			while (elements2.hasMoreElements())
            {
				@SuppressWarnings("rawtypes")
				final Enumeration elements3 = ((Album)elements2.nextElement()).getRawTracks().elements();
                
				while (elements3.hasMoreElements()) {
                    tracks.addElement((Track)elements3.nextElement());
				}
            }
            final String[] array3;
            // With no stored playlists, the collected tracks go to the create-new command instead
            // of a picker popup.
            if ((array3 = LibraryStore.playlistNames()) == null || array3.length < 1) {
            	UiManager.getNavigator().post("playlist_createnew_pop", new Object[] { tracks });
            	return false;
            }
            array4.put("tracks", tracks);
            // Each playlist name gets its own child node under the repeated "playlists" key, next
            // to the shared track vector.
            for (int i = 0; i < array3.length; ++i) {
                final DataNode array5 = new DataNode();
				array5.put("name", array3[i]);
                array4.put("playlists", array5);
            }
            
            final Widget z2 = UiManager.loadLayout("playlist_addto_pop.xml", array4);
            
            z2.setStyleClass("pop");
            z2.bind(array4);
            // The popup is kept in dialog so that a later add command dismisses it first.
            this.dialog = UiManager.showPopup("", -1, z2, "cancel", "playlist_close", null, null, null);
            return false;
        }
        return true;
    }
}
