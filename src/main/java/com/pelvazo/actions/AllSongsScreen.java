/*
 * Shows a paged track list in the viewsongs.xml layout and handles its menu commands: playing the
 * whole list or one chosen track, paging, and adding a selected track or the whole list to a
 * stored playlist. Playback commands empty the library's pending queue, refill it from this list,
 * hand it to the shared session state and open a player screen on that session. Playlist commands
 * open a confirmation alert or a popup kept in the inherited dialog field, and each later playlist
 * command dismisses that popup before opening the next.
 */
package com.pelvazo.actions;

import ui.toolkit.core.widgets.Widget;
import ui.markup.engine.data.model.DataNode;
import ui.toolkit.core.app.UiManager;
import com.pelvazo.app.AppContext;
import com.pelvazo.cache.LibraryStore;
import com.pelvazo.cache.Track;
import com.pelvazo.browse.PlaybackController;
import com.pelvazo.browse.TrackList;

import java.util.Vector;

public final class AllSongsScreen extends BaseScreen
{
  /**
   * List bound to the layout; paging moves through it and both playback commands fill the queue
   * from it.
   */
  private TrackList tracks;

  public AllSongsScreen()
  {
    this(new TrackList());
  }

  public AllSongsScreen(TrackList trackList)
  {
    this.tracks = trackList;
  }

  public final void show()
  {
    // No screen is shown when openScreen returns null.
    this.screen = AppContext.openScreen("viewsongs.xml", this.tracks);
    if (this.screen == null)
      return;
    this.screen.show();
  }

  /**
   * The base class sees every command first, and a false from it ends handling here. Handled
   * commands return false; true is returned only when no command name below matches.
   */
  public final boolean handleCommand(Object command, Object[] args)
  {
    if (!super.handleCommand(command, args))
      return false;
    if ("shuffleall".equals(command))
    {
      if (!AppContext.isTrialActive())
        return false;
      // An empty list shows a message instead of opening the player on an empty queue.
      if (this.tracks.getItems().size() == 0)
      {
        String key = "no_tracks_to_play";
        UiManager.showMessage(UiManager.getText("no_tracks_to_play"));
        return false;
      }
      // Clearing first keeps tracks from an earlier queue out of the new one.
      AppContext.getLibrary().clearPending();
      // The queue is filled from getGroupedTracks rather than from the plain item order.
      Vector shuffled = this.tracks.getGroupedTracks();
      AppContext.getLibrary().addPending(shuffled);
      PlaybackController session = AppContext.getSessionState();
      session.setTracks(AppContext.getLibrary().getPending());
      AppContext.getNotifier().logEvent("Open Shuffle Songs", null);
      AppContext.showScreen(new PlayerScreen(session));
    }
    else if ("playsongs".equals(command))
    {
      if (!AppContext.isTrialActive())
        return false;
      // args[0] holds a library index as text; the track found for it is located in this list so
      // playback starts there while the whole list is queued. For example, if it is the third
      // item, position is 2; a track not in the list gives -1 from Vector.indexOf.
      int trackIndex = Integer.parseInt((String)args[0]);
      Track track = AppContext.getLibrary().findTrackByIndex(trackIndex);
      int position = this.tracks.getItems().indexOf(track);
      AppContext.getLibrary().clearPending();
      AppContext.getLibrary().addPending(this.tracks.getItems());
      PlaybackController session = AppContext.getSessionState();
      session.setTracks(AppContext.getLibrary().getPending());
      session.setTrackIndex(position);
      AppContext.showScreen(new PlayerScreen(session));
    }
    else if ("prevpage".equals(command))
    {
      this.tracks.previousPage();
    }
    else if ("nextpage".equals(command))
    {
      this.tracks.nextPage();
    }
    else if ("playlistoptions".equals(command))
    {
      DataNode model = new DataNode();
      // The popup's all.enabled flag follows whether the list has an album set.
      if (this.tracks.album == null)
        model.put("all.enabled", "false");
      else
        model.put("all.enabled", "true");
      // Its cancel button posts playlist_close; the dialog is kept so later commands can dismiss
      // it.
      this.dialog = UiManager.showPopup("", -1, UiManager.loadLayout("playlist_options_pop.xml", model), "cancel", "playlist_close", null, null, null);
    }
    else if ("playlist_addselected".equals(command))
    {
      if (this.dialog != null)
      {
        this.dialog.dismiss();
        this.dialog = null;
      }
      Widget trackListWidget = UiManager.getDisplay().getScreen().findWidget("tracklist");
      // The selected row's value is a library index string; with none, nothing happens.
      String selected = trackListWidget.getSelection().getSelectedItem().getValue();
      if (selected == null)
        return false;
      int trackIndex = Integer.parseInt(selected);
      Track track = AppContext.getLibrary().findTrackByIndex(trackIndex);
      StringBuffer message = new StringBuffer();
      String addKey = "add";
      message.append(UiManager.getText("add")).append(" '").append(track.title).append("' ");
      String playlistKey = "to_a_playlist";
      // The confirm action posts playlist_addselected_confirmed, which reads the selection again
      // instead of receiving the track.
      UiManager.alert(message.append(UiManager.getText("to_a_playlist")).toString(), 768, "playlist_addselected_confirmed", "");
    }
    else if ("playlist_addselected_confirmed".equals(command))
    {
      if (this.dialog != null)
      {
        this.dialog.dismiss();
        this.dialog = null;
      }
      Widget trackListWidget = UiManager.getDisplay().getScreen().findWidget("tracklist");
      String selected = trackListWidget.getSelection().getSelectedItem().getValue();
      if (selected == null)
        return false;
      int trackIndex = Integer.parseInt(selected);
      Track track = AppContext.getLibrary().findTrackByIndex(trackIndex);
      DataNode model = new DataNode();
      String[] playlistNames = LibraryStore.playlistNames();
      Vector selectedTracks = new Vector();
      selectedTracks.addElement(track);
      // With no stored playlists, the one-track vector is posted to the new-playlist prompt
      // instead of showing a list to pick from.
      if ((playlistNames == null) || (playlistNames.length < 1))
      {
        UiManager.getNavigator().post("playlist_createnew_pop", new Object[] { selectedTracks });
      }
      else
      {
        // The model carries the tracks under "tracks" and gets one "playlists" entry per stored
        // name for the popup layout.
        model.put("tracks", selectedTracks);
        for (int i = 0; i < playlistNames.length; i++)
        {
          DataNode entry = new DataNode();
          entry.put("name", playlistNames[i]);
          model.put("playlists", entry);
        }
        Widget popupContent = UiManager.loadLayout("playlist_addto_pop.xml", model);
        popupContent.setStyleClass("pop");
        popupContent.bind(model);
        this.dialog = UiManager.showPopup("", -1, popupContent, "cancel", "playlist_close", null, null, null);
      }
    }
    else if ("playlist_addall".equals(command))
    {
      if (this.dialog != null)
      {
        this.dialog.dismiss();
        this.dialog = null;
      }
      DataNode model = new DataNode();
      String[] playlistNames = LibraryStore.playlistNames();
      if ((playlistNames == null) || (playlistNames.length < 1))
      {
        // Same choice as above, with the whole list as the tracks to add.
        UiManager.getNavigator().post("playlist_createnew_pop", new Object[] { this.tracks.getItems() });
      }
      else
      {
        model.put("tracks", this.tracks.getItems());
        for (int i = 0; i < playlistNames.length; i++)
        {
          DataNode entry = new DataNode();
          entry.put("name", playlistNames[i]);
          model.put("playlists", entry);
        }
        Widget popupContent = UiManager.loadLayout("playlist_addto_pop.xml", model);
        popupContent.setStyleClass("pop");
        popupContent.bind(model);
        this.dialog = UiManager.showPopup("", -1, popupContent, "cancel", "playlist_close", null, null, null);
      }
    }
    else
    {
      return true;
    }
    return false;
  }
}
