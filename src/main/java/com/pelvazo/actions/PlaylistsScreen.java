package com.pelvazo.actions;

import com.pelvazo.app.AppContext;
import com.pelvazo.cache.LibraryStore;
import ui.base.core.display.UiManager;
import ui.base.core.display.model.Model;
import ui.base.core.widgets.Widget;

public final class PlaylistsScreen extends BaseScreen {
   private Model playlistParams;

   public PlaylistsScreen() {
      this.loadPlaylists();
   }

   /**
    * Rebuilds the model from the stored playlist names. With none stored, the model has no
    * "playlists" entries.
    */
   private void loadPlaylists() {
      this.playlistParams = new ShowDeleteProperties(this);
      String[] playlistNames;
      if((playlistNames = LibraryStore.playlistNames()) != null && playlistNames.length >= 1) {
         for(int i = 0; i < playlistNames.length; ++i) {
            Model playlistParam;
            (playlistParam = new Model()).put("name", playlistNames[i]);
            this.playlistParams.put("playlists", playlistParam);
         }

      }
   }

   public final void show() {
      this.screen = AppContext.openConnection("viewplaylists.xml", this.playlistParams);
      if(this.screen != null) {
         this.screen.show();
         AppContext.getNotifier().logEvent("Open Playlists", (String)null);
      }

   }

   public final boolean handleCommand(Object command, Object[] params) {
      String name;
      if("playlistsongs".equals(command)) {
         // params[0] is the name of the playlist to open.
         name = (String)params[0];
         AppContext.showScreen(new PlaylistScreen(name));
         return false;
      } else if("deleteplaylist".equals(command)) {
         Widget list = UiManager.getCurrent().getRoot().findById("playlists");
         name = list.getItems().getSelected().getValue();
         // With nothing selected, no confirmation is offered.
         if(name != null) {
            UiManager.showDialog((new StringBuffer()).append(UiManager.getText("sure_you_want_to_delete_playlist")).append(" '").append(name).append("'?").toString(), 768, "deleteplaylist_confirmed", (String)null);
         }

         return false;
      } else if("deleteplaylist_confirmed".equals(command)) {
         // The selection is read again when the confirm command arrives, not carried over from the
         // dialog.
         name = UiManager.getCurrent().getRoot().findById("playlists").getItems().getSelected().getValue();
         LibraryStore.deletePlaylist(name);
         // Reloading and reopening the layout makes the list drop the deleted playlist.
         this.loadPlaylists();
         this.screen = AppContext.openConnection("viewplaylists.xml", this.playlistParams);
         if(this.screen != null) {
            this.screen.show();
         }

         return false;
      } else {
         return true;
      }
   }
}
