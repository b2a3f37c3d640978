/*
 * Shows one stored playlist in the viewsongs.xml layout and handles its commands: playing or
 * shuffling the list, paging, removing a track after confirmation, and copying tracks to another
 * or a new playlist. loadTracks reads the playlist by name into a fresh TrackList; the constructor
 * and the removal command both call it, and after removal the layout is reopened on the new list.
 * Copying runs as a chain of popups held in the popup field: each popup's model carries a tracks
 * vector, and the next step reads it back from that popup's "pop" widget, so a popup must be open
 * before playlist_createnew_pop, playlist_createnew_add or playlist_addto run.
 */
package com.pelvazo.actions;

import ui.toolkit.core.widgets.PopupDialog;
import ui.toolkit.core.widgets.Widget;
import ui.markup.engine.data.model.DataNode;
import ui.toolkit.core.app.UiManager;
import com.pelvazo.app.AppContext;
import com.pelvazo.cache.LibraryStore;
import com.pelvazo.cache.Track;
import com.pelvazo.browse.PlaybackController;
import com.pelvazo.browse.TrackList;

import java.util.Vector;

public final class PlaylistScreen extends BaseScreen
{
  /**
   * Current popup; later steps read the pending tracks from its data source.
   */
  private PopupDialog popup;
  private String playlistName;
  private TrackList tracks;

  public PlaylistScreen(String playlistName)
  {
    this.playlistName = playlistName;
    // Tracks are loaded here so show has a list to bind.
    loadTracks();
  }

  private void loadTracks()
  {
    Vector playlistTracks = LibraryStore.loadPlaylist(this.playlistName, true);
    this.tracks = new TrackList(playlistTracks);
    // Marks the list as coming from a playlist.
    this.tracks.inPlaylist = true;
  }

  public final void show()
  {
    this.screen = AppContext.openScreen("viewsongs.xml", this.tracks);
    if (this.screen != null)
      this.screen.show();
    // After showing, a null or empty playlist brings an alert whose action is back.
    if ((this.tracks.getItems() == null) || (this.tracks.getItems().size() == 0))
    {
      String key = "no_tracks_in_playlist";
      UiManager.alert(UiManager.getText("no_tracks_in_playlist"), 64, "back", null);
    }
  }

  public final boolean handleCommand(Object command, Object[] args)
  {
    // Same queue steps as the shuffle in AllSongsScreen, with a second event logged for playlist
    // playback.
    if ("shuffleall".equals(command))
    {
      if (!AppContext.isTrialActive())
        return false;
      if (this.tracks.getItems().size() == 0)
      {
        String key = "no_tracks_to_play";
        UiManager.showMessage(UiManager.getText("no_tracks_to_play"));
        return false;
      }
      AppContext.getLibrary().clearPending();
      Vector shuffled = this.tracks.getGroupedTracks();
      AppContext.getLibrary().addPending(shuffled);
      PlaybackController session = AppContext.getSessionState();
      session.setTracks(AppContext.getLibrary().getPending());
      AppContext.getNotifier().logEvent("Open Shuffle Songs", null);
      AppContext.getNotifier().logEvent("Started Playing Playlist", null);
      AppContext.showScreen(new PlayerScreen(session));
      return false;
    }
    else if ("playsongs".equals(command))
    {
      if (!AppContext.isTrialActive())
        return false;
      // The chosen track is read from the tracklist widget's selection, not from args; its index
      // is mapped to a Track and then to its position in this list, -1 if absent.
      Widget trackListWidget = UiManager.getDisplay().getScreen().findWidget("tracklist");
      String selected = trackListWidget.getSelection().getSelectedItem().getValue();
      if (selected == null)
        return false;
      int trackIndex = Integer.parseInt(selected);
      Track track = AppContext.getLibrary().findTrackByIndex(trackIndex);
      int position = this.tracks.getItems().indexOf(track);
      AppContext.getLibrary().clearPending();
      AppContext.getLibrary().addPending(this.tracks.getItems());
      PlaybackController session = AppContext.getSessionState();
      session.setTracks(AppContext.getLibrary().getPending());
      session.setTrackIndex(position);
      AppContext.getNotifier().logEvent("Started Playing Playlist", null);
      AppContext.showScreen(new PlayerScreen(session));
      return false;
    }
    else if ("prevpage".equals(command))
    {
      this.tracks.previousPage();
      return false;
    }
    else if ("nextpage".equals(command))
    {
      this.tracks.nextPage();
      return false;
    }
    else if ("playlistoptions".equals(command))
    {
      DataNode model = new DataNode();
      if (this.tracks.album == null)
        model.put("all.enabled", "false");
      else
        model.put("all.enabled", "true");
      // Unlike the add-to popup, this one is shown with no cancel or close command.
      this.popup = UiManager.showPopup("", -1, UiManager.loadLayout("playlist_options_pop.xml", model), null, null, null, null, null);
      return false;
    }
    else if ("playlistremove".equals(command))
    {
      // Only asks for confirmation; the alert's confirm action posts playlistremove_confirmed,
      // which reads the selection again.
      Widget trackListWidget = UiManager.getDisplay().getScreen().findWidget("tracklist");
      Widget selectedItem = trackListWidget.getSelection().getSelectedItem();
      if (selectedItem.getValue() == null)
        return false;
      int trackIndex = Integer.parseInt(selectedItem.getValue());
      Track track = AppContext.getLibrary().findTrackByIndex(trackIndex);
      StringBuffer message = new StringBuffer();
      String deleteKey = "sure_you_want_to_delete_track";
      message.append(UiManager.getText("sure_you_want_to_delete_track")).append(" '").append(track.title).append("' ");
      String playlistKey = "from_this_playlist";
      UiManager.alert(message.append(UiManager.getText("from_this_playlist")).toString(), 768, "playlistremove_confirmed", null);
    }
    else if ("playlistremove_confirmed".equals(command))
    {
      Widget trackListWidget = UiManager.getDisplay().getScreen().findWidget("tracklist");
      Widget selectedItem = trackListWidget.getSelection().getSelectedItem();
      if (selectedItem.getValue() == null)
        return false;
      int trackIndex = Integer.parseInt(selectedItem.getValue());
      Track track = AppContext.getLibrary().findTrackByIndex(trackIndex);
      // The current items are passed along with the name; loadTracks then rereads the stored
      // playlist into a new TrackList, and the layout is reopened because the old screen is still
      // bound to the previous list.
      LibraryStore.removeFromPlaylist(track, this.playlistName, this.tracks.getItems());
      loadTracks();
      this.screen = AppContext.openScreen("viewsongs.xml", this.tracks);
      if (this.screen != null)
        this.screen.show();
    }
    else
    {
      // Treated as handled here with no action.
      if ("playlist_addselected".equals(command))
        return false;
      if ("playlist_addall".equals(command))
      {
        if (this.popup != null)
        {
          this.popup.dismiss();
          this.popup = null;
        }
        DataNode model = new DataNode();
        // The whole playlist is offered, with one "playlists" entry per stored name for the popup
        // layout.
        model.put("tracks", this.tracks.getItems());
        String[] playlistNames = LibraryStore.playlistNames();
        for (int i = 0; i < playlistNames.length; i++)
        {
          DataNode entry = new DataNode();
          entry.put("name", playlistNames[i]);
          model.put("playlists", entry);
        }
        Widget popupContent = UiManager.loadLayout("playlist_addto_pop.xml", model);
        popupContent.setStyleClass("pop");
        popupContent.bind(model);
        this.popup = UiManager.showPopup("", -1, popupContent, "cancel", "playlist_close", null, null, null);
        return false;
      }
      else
      {
        if ("playlist_createnew_pop".equals(command))
        {
          if (this.popup != null)
            this.popup.dismiss();
          // The tracks are taken from the add-to popup's model and carried into the name prompt's
          // model.
          Vector pendingTracks = (Vector)this.popup.findWidget("pop").getDataSource().getValue("tracks");
          System.out.println("add tracks to a new playlist... prompt for the name");
          DataNode model = new DataNode();
          model.put("tracks", pendingTracks);
          Widget popupContent = UiManager.loadLayout("playlist_addto_new.xml", model);
          popupContent.setStyleClass("pop");
          popupContent.bind(model);
          this.popup = UiManager.showPopup("", -1, popupContent, "cancel", "playlist_close", null, null, null);
          return false;
        }
        if ("playlist_createnew_add".equals(command))
        {
          if (this.popup != null)
            this.popup.dismiss();
          String newName = null;
          // Names are trimmed and need at least three characters; for example "ab" shows the
          // message and the same pop widget is shown again, so its tracks stay available.
          if (args.length > 0)
            newName = ((String)args[0]).trim();
          if ((newName == null) || (newName.length() < 3))
          {
            String key = "enter_playlist_name";
            UiManager.showMessage(UiManager.getText("enter_playlist_name"));
            this.popup = UiManager.showPopup("", -1, this.popup.findWidget("pop"), "cancel", "playlist_close", null, null, null);
            return false;
          }
          // Tracks are read before the field is cleared, then saved under the new name.
          Vector pendingTracks = (Vector)this.popup.findWidget("pop").getDataSource().getValue("tracks");
          this.popup = null;
          System.out.println("Creating playlist '" + newName + "' with " + pendingTracks.size() + " tracks");
          LibraryStore.savePlaylist(newName, pendingTracks);
          return false;
        }
        else
        {
          if ("playlist_addto".equals(command))
          {
            if (this.popup != null)
              this.popup.dismiss();
            // The target name is args[0] trimmed; the popup's tracks are saved under it with
            // savePlaylist.
            String targetName = ((String)args[0]).trim();
            Vector pendingTracks = (Vector)this.popup.findWidget("pop").getDataSource().getValue("tracks");
            this.popup = null;
            System.out.println("adding to playlist '" + targetName + "' with " + pendingTracks.size() + " tracks");
            LibraryStore.savePlaylist(targetName, pendingTracks);
            return false;
          }
          // playlist_close dismisses any open popup and then falls through to return true.
          if (("playlist_close".equals(command)) && (this.popup != null))
          {
            this.popup.dismiss();
            this.popup = null;
          }
        }
      }
    }
    return true;
  }
}
