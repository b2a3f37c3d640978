/*
 * Shows the album browser and turns its commands into playback and playlist actions. show opens
 * the viewalbums.xml layout bound to albumList, whose optional artist limits which albums the
 * shuffle and add-all commands gather. handleCommand first passes each command to the base class.
 * It then pages the list, queues tracks on the shared PlaybackController and opens PlayerScreen,
 * or runs a two-step playlist flow. In that flow a confirm alert sends a confirmed command, which
 * builds the track list and shows a playlist picker, or posts playlist_createnew_pop when no
 * playlist names exist.
 */
package com.pelvazo.actions;

import com.pelvazo.app.AppContext;
import com.pelvazo.browse.AlbumList;
import com.pelvazo.browse.PlaybackController;
import com.pelvazo.cache.Album;
import com.pelvazo.cache.LibraryStore;
import com.pelvazo.cache.Track;
import java.util.Enumeration;
import java.util.Vector;
import ui.toolkit.core.app.UiManager;
import ui.markup.engine.data.model.DataNode;
import ui.toolkit.core.widgets.Widget;

public final class AlbumsScreen extends BaseScreen {
   /**
    * Backs the layout. Its artist field is null when every library album is listed, and it decides
    * both where shuffle takes its tracks from and whether add-all is offered.
    */
   private AlbumList albumList;

   public AlbumsScreen() {
      this(new AlbumList());
   }

   /**
    * params must be an AlbumList, since the cast fails on any other DataNode.
    */
   public AlbumsScreen(DataNode params) {
      this.albumList = (AlbumList)params;
   }

   public final void show() {
      this.screen = AppContext.openScreen("viewalbums.xml", this.albumList);
      this.screen.show();
      AppContext.getNotifier().logEvent("Open Albums", (String)null);
   }

   /**
    * Returns false once a command is acted on here and true for commands this screen leaves alone.
    * A false result from the base class ends handling before any command below is checked.
    */
   public final boolean handleCommand(Object command, Object[] params) {
      if(!super.handleCommand(command, params)) {
         return false;
      } else if("prevpage".equals(command)) {
         this.albumList.previousPage();
         return false;
      } else if("nextpage".equals(command)) {
         this.albumList.nextPage();
         return false;
      } else if("shuffleall".equals(command)) {
         // Without an active trial the command is consumed and nothing plays.
         if (!AppContext.isTrialActive()) {
            return false;
         } else {
            Vector newAlbumTracks = new Vector();
            // Tracks come from the artist's albums when an artist is set, otherwise from every
            // library album. For example, albums with 3 and 0 tracks give a 3-track vector, while
            // albums that are all empty reach the no_tracks_to_play message below.
            Vector allAlbums = this.albumList.artist == null?AppContext.getLibrary().getAlbums():this.albumList.artist.getAlbums();
            Enumeration albums = allAlbums.elements();

            while(albums.hasMoreElements()) {
               Album album = (Album)albums.nextElement();
               Enumeration albumTracks = album.getTracks().elements();

               while(albumTracks.hasMoreElements()) {
                  newAlbumTracks.addElement(albumTracks.nextElement());
               }
            }

            if(newAlbumTracks.size() == 0) {
               UiManager.showMessage(UiManager.getText("no_tracks_to_play"));
               return false;
            } else {
               // The pending list is cleared before the sorted tracks are added, so the session
               // gets only this selection and not tracks queued earlier.
               AppContext.getLibrary().clearPending();
               newAlbumTracks = LibraryStore.sortTracks(newAlbumTracks);
               AppContext.getLibrary().addPending(newAlbumTracks);
               PlaybackController session = AppContext.getSessionState();
               session.setTracks(AppContext.getLibrary().getPending());
               AppContext.getNotifier().logEvent("Open Shuffle Songs", (String)null);
               AppContext.showScreen(new PlayerScreen(session));
               return false;
            }
         }
      } else if("playlistoptions".equals(command)) {
         DataNode options = new DataNode();
         // Add-all reads albumList.artist.getAlbums(), so the option is enabled only when an
         // artist is set.
         if(this.albumList.artist == null) {
            options.put("all.enabled", "false");
         } else {
            options.put("all.enabled", "true");
         }

         this.dialog = UiManager.showPopup("", -1, UiManager.loadLayout("playlist_options_pop.xml", options), "cancel", "playlist_close", (String)null, (String)null, (String)null);
         return false;
      } else if("playlist_addselected".equals(command)) {
         // Any open options popup is dismissed and forgotten before the next dialog takes its
         // place in this.dialog.
         if(this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
         }

         Widget list = UiManager.getDisplay().getScreen().findWidget("albumlist");
         // The item's value is parsed below as an index into the library's album vector. A null
         // value ends the command.
         String selected = list.getSelection().getSelectedItem().getValue();
         if(selected == null) {
            return false;
         } else {
            Album album = (Album)AppContext.getLibrary().getAlbums().elementAt(Integer.parseInt(selected));
            // Confirming the alert sends playlist_addselected_confirmed, which repeats the
            // selection lookup because this branch keeps no album.
            UiManager.alert((new StringBuffer()).append(UiManager.getText("add")).append(" '").append(album.name).append("' ").append(UiManager.getText("to_a_playlist")).toString(), 768, "playlist_addselected_confirmed", "");
            return false;
         }
      } else if("playlist_addselected_confirmed".equals(command)) {
         if(this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
         }

         Widget list = UiManager.getDisplay().getScreen().findWidget("albumlist");
         String selected = list.getSelection().getSelectedItem().getValue();
         if(selected == null) {
            return false;
         } else {
            Album album = (Album)AppContext.getLibrary().getAlbums().elementAt(Integer.parseInt(selected));
            DataNode model = new DataNode();
            Vector tracks = new Vector();
            // The raw tracks are copied into a new vector, which goes either to the playlist
            // picker or to the create-new popup.
            Enumeration albumTracks = album.getRawTracks().elements();

            while(albumTracks.hasMoreElements()) {
               tracks.addElement((Track)albumTracks.nextElement());
            }

            String[] playlistNames = LibraryStore.playlistNames();
            // With at least one saved playlist, the picker model gets the tracks plus one node per
            // name under the playlists key. With none, the tracks go straight to
            // playlist_createnew_pop.
            if(playlistNames != null && playlistNames.length >= 1) {
               model.put("tracks", tracks);

               for(int i = 0; i < playlistNames.length; ++i) {
                  DataNode playlistParam = new DataNode();
                  playlistParam.put("name", playlistNames[i]);
                  model.put("playlists", playlistParam);
               }

               Widget popup;
               (popup = UiManager.loadLayout("playlist_addto_pop.xml", model)).setStyleClass("pop");
               popup.bind(model);
               this.dialog = UiManager.showPopup("", -1, popup, "cancel", "playlist_close", (String)null, (String)null, (String)null);
               return false;
            } else {
               UiManager.getNavigator().post("playlist_createnew_pop", new Object[]{tracks});
               return false;
            }
         }
      } else if("playlist_addall".equals(command)) {
         if(this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
         }

         UiManager.alert(UiManager.getText("add_all_albums_pl"), 768, "playlist_addall_confirmed", "");
         return false;
      } else if("playlist_addall_confirmed".equals(command)) {
         if(this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
         }

         DataNode model = new DataNode();
         Vector tracks = new Vector();
         // Requires albumList.artist to be non-null, which the options popup guarantees by
         // enabling add-all only in that case. Tracks from every album of the artist are merged in
         // album order.
         Enumeration albums = this.albumList.artist.getAlbums().elements();

         while(albums.hasMoreElements()) {
            Album album = (Album)albums.nextElement();
            Enumeration albumTracks = album.getRawTracks().elements();

            while(albumTracks.hasMoreElements()) {
               tracks.addElement((Track)albumTracks.nextElement());
            }
         }

         // The same picker-or-create choice as for a single album.
         String[] playlistNames = LibraryStore.playlistNames();
         if(playlistNames != null && playlistNames.length >= 1) {
            model.put("tracks", tracks);

            for(int i = 0; i < playlistNames.length; ++i) {
               DataNode playlistParam = new DataNode();
               playlistParam.put("name", playlistNames[i]);
               model.put("playlists", playlistParam);
            }

            Widget popup;
            (popup = UiManager.loadLayout("playlist_addto_pop.xml", model)).setStyleClass("pop");
            popup.bind(model);
            this.dialog = UiManager.showPopup("", -1, popup, "cancel", "playlist_close", (String)null, (String)null, (String)null);
            return false;
         } else {
            UiManager.getNavigator().post("playlist_createnew_pop", new Object[]{tracks});
            return false;
         }
      } else {
         return true;
      }
   }
}
