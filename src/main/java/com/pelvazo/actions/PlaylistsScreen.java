/*
 * Lists saved playlists and handles opening or deleting one. loadPlaylists builds the node that
 * the viewplaylists.xml layout is bound to, with one entry per playlist name. After a confirmed
 * delete the node is rebuilt and the layout reopened, so the list no longer shows the removed
 * name.
 */
package com.pelvazo.actions;

import com.pelvazo.app.AppContext;
import com.pelvazo.cache.LibraryStore;
import ui.toolkit.core.app.UiManager;
import ui.markup.engine.data.model.DataNode;
import ui.toolkit.core.widgets.Widget;

public final class PlaylistsScreen extends BaseScreen {
   private DataNode playlistParams;

   public PlaylistsScreen() {
      this.loadPlaylists();
   }

   private void loadPlaylists() {
      this.playlistParams = new ShowDeleteProperties(this);
      String[] playlistNames;
      // A null or empty name array leaves the node with no playlists entries.
      if((playlistNames = LibraryStore.playlistNames()) != null && playlistNames.length >= 1) {
         for(int i = 0; i < playlistNames.length; ++i) {
            DataNode playlistParam = new DataNode();
            playlistParam.put("name", playlistNames[i]);
            this.playlistParams.put("playlists", playlistParam);
         }

      }
   }

   public final void show() {
      this.screen = AppContext.openScreen("viewplaylists.xml", this.playlistParams);
      if(this.screen != null) {
         this.screen.show();
         AppContext.getNotifier().logEvent("Open Playlists", (String)null);
      }

   }

   public final boolean handleCommand(Object command, Object[] params) {
      String name;
      if("playlistsongs".equals(command)) {
         // params[0] must hold the playlist name as a String.
         name = (String)params[0];
         AppContext.showScreen(new PlaylistScreen(name));
         return false;
      } else if("deleteplaylist".equals(command)) {
         Widget list = UiManager.getDisplay().getScreen().findWidget("playlists");
         // A null selection value shows no alert. Confirming sends deleteplaylist_confirmed, which
         // reads the selection again from the playlists widget.
         name = list.getSelection().getSelectedItem().getValue();
         if(name != null) {
            UiManager.alert((new StringBuffer()).append(UiManager.getText("sure_you_want_to_delete_playlist")).append(" '").append(name).append("'?").toString(), 768, "deleteplaylist_confirmed", (String)null);
         }

         return false;
      } else if("deleteplaylist_confirmed".equals(command)) {
         name = UiManager.getDisplay().getScreen().findWidget("playlists").getSelection().getSelectedItem().getValue();
         LibraryStore.deletePlaylist(name);
         // Reloading after the delete makes the reopened layout bind to the current names.
         this.loadPlaylists();
         this.screen = AppContext.openScreen("viewplaylists.xml", this.playlistParams);
         if(this.screen != null) {
            this.screen.show();
         }

         return false;
      } else {
         return true;
      }
   }
}
