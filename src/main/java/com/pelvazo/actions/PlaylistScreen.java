package com.pelvazo.actions;

import b.a.a.a.bc;
import b.a.a.a.z;
import b.a.a.d.a.a_2;
import b.a.a.d.d;
import com.pelvazo.app.AppContext;
import com.pelvazo.cache.LibraryStore;
import com.pelvazo.cache.Track;
import com.pelvazo.model.SessionState;
import com.pelvazo.browse.TrackList;

import java.util.Vector;

public final class PlaylistScreen extends BaseScreen
{
  private bc popup;
  private String playlistName;
  private TrackList tracks;

  public PlaylistScreen(String playlistName)
  {
    this.playlistName = playlistName;
    loadTracks();
  }

  private void loadTracks()
  {
    Vector playlistTracks = LibraryStore.loadPlaylist(this.playlistName, true);
    this.tracks = new TrackList(playlistTracks);
    this.tracks.inPlaylist = true;
  }

  public final void show()
  {
    this.screen = AppContext.openConnection("viewsongs.xml", this.tracks);
    if (this.screen != null)
      this.screen.w();
    if ((this.tracks.getItems() == null) || (this.tracks.getItems().size() == 0))
    {
      String key = "no_tracks_in_playlist";
      d.a(d.e("no_tracks_in_playlist"), 64, "back", null);
    }
  }

  public final boolean handleCommand(Object command, Object[] args)
  {
    if ("shuffleall".equals(command))
    {
      if (!AppContext.isTrialActive())
        return false;
      if (this.tracks.getItems().size() == 0)
      {
        String key = "no_tracks_to_play";
        d.a(d.e("no_tracks_to_play"));
        return false;
      }
      AppContext.getLibrary().clearPending();
      Vector shuffled = this.tracks.getGroupedTracks();
      AppContext.getLibrary().addPending(shuffled);
      SessionState session = AppContext.getSessionState();
      session.setTracks(AppContext.getLibrary().getPending());
      AppContext.getNotifier().parse("Open Shuffle Songs", null);
      AppContext.getNotifier().parse("Started Playing Playlist", null);
      AppContext.showScreen(new PlayerScreen(session));
      return false;
    }
    else if ("playsongs".equals(command))
    {
      if (!AppContext.isTrialActive())
        return false;
      z trackListWidget = d.c().b().j("tracklist");
      int trackIndex = Integer.parseInt(trackListWidget.b().a().y());
      Track track = AppContext.getLibrary().findTrackByIndex(trackIndex);
      int position = this.tracks.getItems().indexOf(track);
      AppContext.getLibrary().clearPending();
      AppContext.getLibrary().addPending(this.tracks.getItems());
      SessionState session = AppContext.getSessionState();
      session.setTracks(AppContext.getLibrary().getPending());
      session.setTrackIndex(position);
      AppContext.getNotifier().parse("Started Playing Playlist", null);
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
      a_2 model = new a_2();
      if (this.tracks.album == null)
        model.a("all.enabled", "false");
      else
        model.a("all.enabled", "true");
      this.popup = d.a("", -1, d.b("playlist_options_pop.xml", model), null, null, null, null, null);
      return false;
    }
    else if ("playlistremove".equals(command))
    {
      z trackListWidget = d.c().b().j("tracklist");
      z selectedItem = trackListWidget.b().a();
      if (selectedItem.y() == null)
        return false;
      int trackIndex = Integer.parseInt(selectedItem.y());
      Track track = AppContext.getLibrary().findTrackByIndex(trackIndex);
      StringBuffer message = new StringBuffer();
      String deleteKey = "sure_you_want_to_delete_track";
      message.append(d.e("sure_you_want_to_delete_track")).append(" '").append(track.album).append("' ");
      String playlistKey = "from_this_playlist";
      d.a(message.append(d.e("from_this_playlist")).toString(), 768, "playlistremove_confirmed", null);
    }
    else if ("playlistremove_confirmed".equals(command))
    {
      z trackListWidget = d.c().b().j("tracklist");
      z selectedItem = trackListWidget.b().a();
      if (selectedItem.y() == null)
        return false;
      int trackIndex = Integer.parseInt(selectedItem.y());
      Track track = AppContext.getLibrary().findTrackByIndex(trackIndex);
      LibraryStore.removeFromPlaylist(track, this.playlistName, this.tracks.getItems());
      loadTracks();
      this.screen = AppContext.openConnection("viewsongs.xml", this.tracks);
      if (this.screen != null)
        this.screen.w();
    }
    else
    {
      if ("playlist_addselected".equals(command))
        return false;
      if ("playlist_addall".equals(command))
      {
        if (this.popup != null)
        {
          this.popup.aa();
          this.popup = null;
        }
        a_2 model = new a_2();
        model.a("tracks", this.tracks.getItems());
        String[] playlistNames = LibraryStore.playlistNames();
        for (int i = 0; i < playlistNames.length; i++)
        {
          a_2 entry = new a_2();
          entry.a("name", playlistNames[i]);
          model.a("playlists", entry);
        }
        z popupContent = d.b("playlist_addto_pop.xml", model);
        popupContent.g("pop");
        popupContent.a(model);
        this.popup = d.a("", -1, popupContent, "cancel", "playlist_close", null, null, null);
        return false;
      }
      else
      {
        if ("playlist_createnew_pop".equals(command))
        {
          if (this.popup != null)
            this.popup.aa();
          Vector pendingTracks = (Vector)this.popup.j("pop").P().b("tracks");
          System.out.println("add tracks to a new playlist... prompt for the name");
          a_2 model = new a_2();
          model.a("tracks", pendingTracks);
          z popupContent = d.b("playlist_addto_new.xml", model);
          popupContent.g("pop");
          popupContent.a(model);
          this.popup = d.a("", -1, popupContent, "cancel", "playlist_close", null, null, null);
          return false;
        }
        if ("playlist_createnew_add".equals(command))
        {
          if (this.popup != null)
            this.popup.aa();
          String newName = null;
          if (args.length > 0)
            newName = ((String)args[0]).trim();
          if ((newName == null) || (newName.length() < 3))
          {
            String key = "enter_playlist_name";
            d.a(d.e("enter_playlist_name"));
            this.popup = d.a("", -1, this.popup.j("pop"), "cancel", "playlist_close", null, null, null);
            return false;
          }
          Vector pendingTracks = (Vector)this.popup.j("pop").P().b("tracks");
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
              this.popup.aa();
            String targetName = ((String)args[0]).trim();
            Vector pendingTracks = (Vector)this.popup.j("pop").P().b("tracks");
            this.popup = null;
            System.out.println("adding to playlist '" + targetName + "' with " + pendingTracks.size() + " tracks");
            LibraryStore.savePlaylist(targetName, pendingTracks);
            return false;
          }
          if (("playlist_close".equals(command)) && (this.popup != null))
          {
            this.popup.aa();
            this.popup = null;
          }
        }
      }
    }
    return true;
  }
}
