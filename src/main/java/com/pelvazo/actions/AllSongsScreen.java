package com.pelvazo.actions;

import b.a.a.a.z;
import b.a.a.d.a.a_2;
import b.a.a.d.d;
import com.pelvazo.app.AppContext;
import com.pelvazo.cache.LibraryStore;
import com.pelvazo.cache.Track;
import com.pelvazo.model.SessionState;
import com.pelvazo.browse.TrackList;

import java.util.Vector;

public final class AllSongsScreen extends BaseScreen
{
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
    this.screen = AppContext.openConnection("viewsongs.xml", this.tracks);
    if (this.screen == null)
      return;
    this.screen.w();
  }

  public final boolean handleCommand(Object command, Object[] args)
  {
    if (!super.handleCommand(command, args))
      return false;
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
      AppContext.showScreen(new PlayerScreen(session));
    }
    else if ("playsongs".equals(command))
    {
      if (!AppContext.isTrialActive())
        return false;
      int trackIndex = Integer.parseInt((String)args[0]);
      Track track = AppContext.getLibrary().findTrackByIndex(trackIndex);
      int position = this.tracks.getItems().indexOf(track);
      AppContext.getLibrary().clearPending();
      AppContext.getLibrary().addPending(this.tracks.getItems());
      SessionState session = AppContext.getSessionState();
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
      a_2 model = new a_2();
      if (this.tracks.album == null)
        model.a("all.enabled", "false");
      else
        model.a("all.enabled", "true");
      this.dialog = d.a("", -1, d.b("playlist_options_pop.xml", model), "cancel", "playlist_close", null, null, null);
    }
    else if ("playlist_addselected".equals(command))
    {
      if (this.dialog != null)
      {
        this.dialog.aa();
        this.dialog = null;
      }
      z trackListWidget = d.c().b().j("tracklist");
      String selected = trackListWidget.b().a().y();
      if (selected == null)
        return false;
      int trackIndex = Integer.parseInt(selected);
      Track track = AppContext.getLibrary().findTrackByIndex(trackIndex);
      StringBuffer message = new StringBuffer();
      String addKey = "add";
      message.append(d.e("add")).append(" '").append(track.album).append("' ");
      String playlistKey = "to_a_playlist";
      d.a(message.append(d.e("to_a_playlist")).toString(), 768, "playlist_addselected_confirmed", "");
    }
    else if ("playlist_addselected_confirmed".equals(command))
    {
      if (this.dialog != null)
      {
        this.dialog.aa();
        this.dialog = null;
      }
      z trackListWidget = d.c().b().j("tracklist");
      String selected = trackListWidget.b().a().y();
      if (selected == null)
        return false;
      int trackIndex = Integer.parseInt(selected);
      Track track = AppContext.getLibrary().findTrackByIndex(trackIndex);
      a_2 model = new a_2();
      String[] playlistNames = LibraryStore.playlistNames();
      Vector selectedTracks = new Vector();
      selectedTracks.addElement(track);
      if ((playlistNames == null) || (playlistNames.length < 1))
      {
        d.a().a("playlist_createnew_pop", new Object[] { selectedTracks });
      }
      else
      {
        model.a("tracks", selectedTracks);
        for (int i = 0; i < playlistNames.length; i++)
        {
          a_2 entry = new a_2();
          entry.a("name", playlistNames[i]);
          model.a("playlists", entry);
        }
        z popupContent = d.b("playlist_addto_pop.xml", model);
        popupContent.g("pop");
        popupContent.a(model);
        this.dialog = d.a("", -1, popupContent, "cancel", "playlist_close", null, null, null);
      }
    }
    else if ("playlist_addall".equals(command))
    {
      if (this.dialog != null)
      {
        this.dialog.aa();
        this.dialog = null;
      }
      a_2 model = new a_2();
      String[] playlistNames = LibraryStore.playlistNames();
      if ((playlistNames == null) || (playlistNames.length < 1))
      {
        d.a().a("playlist_createnew_pop", new Object[] { this.tracks.getItems() });
      }
      else
      {
        model.a("tracks", this.tracks.getItems());
        for (int i = 0; i < playlistNames.length; i++)
        {
          a_2 entry = new a_2();
          entry.a("name", playlistNames[i]);
          model.a("playlists", entry);
        }
        z popupContent = d.b("playlist_addto_pop.xml", model);
        popupContent.g("pop");
        popupContent.a(model);
        this.dialog = d.a("", -1, popupContent, "cancel", "playlist_close", null, null, null);
      }
    }
    else
    {
      return true;
    }
    return false;
  }
}
