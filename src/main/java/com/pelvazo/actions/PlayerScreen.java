/*
 * Drives the audio player screen: it opens "player.xml" bound to a PlaybackController and starts
 * playback, then turns layout commands into calls on the session state or the player. The slow
 * work, the language list and the video search, runs on TaskQueue with this screen as listener.
 * Each background request shows a loading popup in dialog2, and onTaskEvent dismisses it and
 * presents the result. The seek and volume popups share state through seekParams and volumeParams,
 * which the slider commands later read or update. Ad clicks either hand the ad's address to the
 * platform or report the click to the ad service through launchAdUrl.
 */
package com.pelvazo.actions;

import framework.mobile.kit.tasks.TaskEvent;
import framework.mobile.kit.tasks.TaskListener;
import framework.mobile.kit.tasks.TaskQueue;
import ui.markup.engine.data.model.DataNode;
import ui.toolkit.core.app.UiManager;
import ui.toolkit.core.widgets.PopupDialog;
import ui.toolkit.core.widgets.Widget;
import core.kit.base.midlet.Application;
import lib.mobile.core.net.HttpRequest;

import com.pelvazo.app.AppContext;
import com.pelvazo.browse.Language;
import com.pelvazo.browse.PlaybackController;
import com.pelvazo.cache.LibraryStore;
import com.pelvazo.cache.Track;
import com.pelvazo.id3.LanguageListTask;
import com.pelvazo.id3.YoutubeSearchTask;
import com.pelvazo.lyrics.MenuEntry;
import com.pelvazo.lyrics.RowTable;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public final class PlayerScreen extends BaseScreen implements TaskListener
{
    private PlaybackController player;
    /**
     * Set by "seek"; until then "setposition" does nothing.
     */
    private DataNode seekParams;
    /**
     * Created by "volumecontrol" and kept for reuse; "lowervolume" and "raisevolume" write into it
     * and so expect it to exist already.
     */
    private DataNode volumeParams;
    /**
     * Holds the most recently opened loading, seek, volume or language popup, which task events
     * and "select_translate_language" dismiss.
     */
    private PopupDialog dialog2;
    
    public PlayerScreen(PlaybackController player)
    {
        this.player = player;
    }
    
    public final void show()
    {
        screen = AppContext.openScreen("player.xml", player);
        if (screen != null)
        {
            screen.show();
        }
        player.play();
    }
    
    /**
     * Returns false for each command below and true for any other; this override does not call the
     * BaseScreen handler.
     */
    public final boolean handleCommand(Object command, Object[] params)
    {
        if ("nexttrack".equals(command))
        {
            AppContext.getSessionState().nextTrack();
            AppContext.getNotifier().logEvent("Local Music Next Button Pushed", null);
            return false;
        }
        else if ("prevtrack".equals(command))
        {
            AppContext.getSessionState().previousTrack();
            AppContext.getNotifier().logEvent("Local Music Prev Button Pushed", null);
            return false;
        }
        else if ("play".equals(command))
        {
            AppContext.getSessionState().resume();
            return false;
        }
        else if ("stop".equals(command))
        {
            AppContext.getSessionState().pause();
            return false;
        }
        else if ("volup".equals(command))
        {
            AppContext.getSessionState().volumeUp();
            return false;
        }
        else if ("voldown".equals(command))
        {
            AppContext.getSessionState().volumeDown();
            return false;
        }
        else if ("advance".equals(command))
        {
            AppContext.getSessionState().advanceTimedLyrics();
            return false;
        }
        else if ("resync".equals(command))
        {
            AppContext.getSessionState().resyncLyrics();
            return false;
        }
        else if ("manualsync".equals(command))
        {
            AppContext.getSessionState().showSyncDialog();
            return false;
        }
        else if ("manualsync_to".equals(command))
        {
            // Any failure to read a number, including a missing or null params[0], leaves value at
            // 0, so the lyrics are moved to 0 instead of the command failing.
            long value = 0;
            
            try
            {
                value = Long.parseLong("" + params[0]);
            }
            catch (Exception e)
            {
                // no op
            }
            
            AppContext.getSessionState().seekLyrics(value);
            return false;
        }
        else if ("translate".equals(command))
        {
            UiManager.alert(UiManager.getText("translate.notice"), 64, "translate_confirmed", "");
            return false;
        }
        else if ("translate_confirmed".equals(command))
        {
            // This loading popup stays up until onTaskEvent receives the task's result or code
            // 700.
            dialog2 = UiManager.showPopup(null, -1, UiManager.getText("loading.languages"), null, null, null, null, null);
            AppContext.scheduleRefresh();
            TaskQueue.submit(new LanguageListTask(), this);
            return false;
        }
        else if ("select_translate_language".equals(command))
        {
            if (dialog2 != null)
            {
                dialog2.dismiss();
            }
            // "default", ignoring surrounding spaces, is passed to setLyricsLanguage as null; a
            // null entry leaves the language unchanged.
            String lang = (String) params[0];
            if (lang != null)
            {
                if ("default".equals(lang.trim()))
                {
                    lang = null;
                }
                player.setLyricsLanguage(lang);
            }
            return false;
        }
        else if ("find_on_youtube".equals(command))
        {
            // The layout passes title, album and artist in that order at params 0 to 2; they are
            // copied into a bare Track used only as the search request.
            String title = (String) params[0];
            String album = (String) params[1];
            String artist = (String) params[2];
            
            final Track request = new Track();
            request.title = title;
            request.artist = artist;
            request.album = album;
            
            final YoutubeSearchTask search = new YoutubeSearchTask(request);
            dialog2 = UiManager.showPopup(null, -1, UiManager.getText("loading.searching"), null, null, null, null, null);
            TaskQueue.submit(search, this);
            return false;
        }
        else if ("blip".equals(command))
        {
            boolean facebook = AppContext.getSettings().getBoolean("facebook.enabled");
            boolean twitter = AppContext.getSettings().getBoolean("twitter.enabled");
            
            // Either network being enabled is enough to open the blip screen; otherwise the alert
            // offers the "blip_settings" command.
            if (facebook || twitter)
            {
                AppContext.showScreen(new BlipTrackScreen(player.getCurrentTrack(), player.getLyricsData()));
            }
            else
            {
                UiManager.alert(UiManager.getText("blip.setupnow"), 768, "blip_settings", "");
            }
            return false;
        }
        else if ("shoutwall".equals(command))
        {
            AppContext.showScreen(new ShoutWallScreen(player.getCurrentTrack()));
            return false;
        }
        else if ("setposition".equals(command))
        {
            if (seekParams != null)
            {
                Widget slider = UiManager.getDisplay().getScreen().findWidget("position");
                
                // The slider value is a fraction of the track. The duration is cut to whole
                // thousands before scaling and the result is multiplied back, so a duration of
                // 240500123 at 0.5 seeks to 120250 * 1000 = 120250000.
                float perc = Float.parseFloat(slider.getValue());
                long newPos = (long) (player.getDuration() / 1000L * perc);
                
                player.seek(newPos * 1000);
            }
            return false;
        }
        else if ("seek".equals(command))
        {
            // show seek dialog
            seekParams = new DataNode();
            // Position as a fraction of duration, e.g. 60000000 of 240000000 gives "0.25"; because
            // this is float division, a zero duration gives NaN or Infinity instead of throwing.
            float perc = (float) player.getPosition()/(float) player.getDuration();
            
            seekParams.put("track.position", "" + perc);
            dialog2 = UiManager.showPopup("", -1,
                    UiManager.loadLayout("track_seek_pop.xml", seekParams),
                    null, null, "close", null, null);
            AppContext.scheduleRefresh();
            return false;
        }
        else if ("volumecontrol".equals(command))
        {
            if (volumeParams == null)
            {
                volumeParams = new DataNode();
            }
        
            int level = player.getVolume();
            
            // Dividing by 100 turns the player's level into the slider fraction, so level 40
            // becomes "0.4".
            volumeParams.put("slider.position", "" + (level/100f));
            dialog2 = UiManager.showPopup("", -1,
                    UiManager.loadLayout("volume_pop.xml", volumeParams),
                    null, null, "close", null, null);
            AppContext.scheduleRefresh();
            return false;
        }
        else if ("lowervolume".equals(command))
        {
            // Changes the player, then writes the new level into the model bound to the volume
            // popup.
            player.volumeDown();
            
            int level = player.getVolume();
            volumeParams.put("slider.position", "" + (level/100f));
            
            return false;
        }
        else if ("raisevolume".equals(command))
        {
            player.volumeUp();
            
            int level = player.getVolume();
            volumeParams.put("slider.position", "" + (level/100f));
            
            return false;
        }
        else if ("adclick".equals(command))
        {
            MenuEntry info = this.player.getAdContent();
            
            if (info != null)
            {
                // try to launch in another app
                try
                {
                    // info.title is handed to the platform as the address to open. Under MIDP a
                    // true result means the application must exit before the request is served, so
                    // the user is alerted and "adclick_close" completes it; a false result lets
                    // the click be reported at once.
                    if ( ((MIDlet) Application.getInstance())
                            .platformRequest(info.title) )
                    {
                        UiManager.alert(UiManager.getText("browser.ad.launch"),
                                768,
                                "adclick_close", "");
                        return false;
                    }
                    else
                    {
                        this.launchAdUrl();
                    }
                }
                catch (ConnectionNotFoundException e)
                {
                    UiManager.showMessage(UiManager.getText("browser.launch.fail"));
                }
            }
            return false;
        }
        else if ("adclick_close".equals(command))
        {
            // The click is reported first, and the 3 second pause delays exit() after the
            // background request has been started.
            this.launchAdUrl();
            
            try
            {
                Thread.sleep(3000);
            }
            catch (Exception e)
            {
                // don't care
            }
            Application.getInstance().exit();
            return false;
        }
        
        return true;
    }
    
    /**
     * Reports an ad click by building a GET address from the "service.url.ad_click" setting:
     * userId always, then device, album, artist, title and ad summary when present, and
     * lyrics=true or false last. Album and artist are left out when they equal LibraryStore's
     * unknown placeholders, and each value except device is URL-encoded. A track with unknown
     * album, artist "A", title "T", no lyrics, no device and no summary gives
     * ...?userId=...&artist=A&title=T&lyrics=false.
     */
    private void launchAdUrl()
    {
        MenuEntry info = this.player.getAdContent();
        
        if (info == null)
        {
            // Without ad content nothing is requested or logged.
            return;
        }
        
        String url = AppContext.getSettings().get("service.url.ad_click");
        
        url = url + "?userId=" + HttpRequest.urlEncode(AppContext.getOwnerId());
        
        String device = AppContext.getSettings().get("device.id");
        if (device != null)
        {
            url = url + "&device=" + device;
        }
        
        Track track = this.player.getCurrentTrack();
        if (track != null)
        {
            if (track.album != null &&
                    !track.album.equals(LibraryStore.unknownAlbum))
            {
                url = url + "&album=" + HttpRequest.urlEncode(track.album);
            }
            
            if (track.artist != null &&
                    !track.artist.equals(LibraryStore.unknownArtist))
            {
                url = url + "&artist=" + HttpRequest.urlEncode(track.artist);
            }
            
            if (track.title != null)
            {
                url = url + "&title=" + HttpRequest.urlEncode(track.title);
            }
        }
        
        if (info.summary != null)
        {
            url = url + "&ad=" + HttpRequest.urlEncode(info.summary);
        }
        
        RowTable rows = this.player.getLyricsData();
        // lyrics=true only when the lyrics table has at least one row.
        if (rows != null && rows.rows != null &&
                rows.rows.length > 0)
        {
            url = url + "&lyrics=true";
        }
        else
        {
            url = url + "&lyrics=false";
        }
        
        HttpRequest.requestInBackground(url);
        AppContext.getNotifier().logEvent("Clicked Ad", null);
    }

    /**
     * Event 100 carries the finished task in event.getSource(). Codes 300 and 400 are silent except for
     * the language list. Code 700 only closes the dialog.
     */
    public final void onTaskEvent(TaskEvent event)
    {
        switch (event.getCode())
        {
            case 100:
            {
                // The loading popup is closed before either kind of result is shown.
                if (dialog2 != null)
                {
                    dialog2.dismiss();
                }
                
                if (event.getSource() instanceof YoutubeSearchTask)
                {
                    YoutubeSearchTask search = (YoutubeSearchTask) event.getSource();
                    Vector videos = search.getVideos();
                    // An empty or missing result list shows the no-results message instead of
                    // opening ParentScreen.
                    if (videos != null && videos.size() > 0)
                    {
                        // push video view
                        ParentScreen screen = new ParentScreen(search.getRequest(), videos);
                        AppContext.showScreen(screen);
                    }
                    else
                    {
                        // show error
                        UiManager.showMessage(UiManager.getText("youtube.noresults"));
                    }
                    AppContext.scheduleRefresh();
                }
                else if (event.getSource() instanceof LanguageListTask)
                {
                    LanguageListTask task = (LanguageListTask) event.getSource();
                    Language[] langs = task.getLanguages();
                    
                    if (langs != null && langs.length > 0)
                    {
                        DataNode params = new DataNode();
                        for (int i = 0; i < langs.length; i++)
                        {
                            // Each language is put under the same "languages" key of the model
                            // that language_selection_pop.xml is loaded with.
                            params.put("languages", langs[i]);
                        }
                        
                        dialog2 = UiManager.showPopup("scroll", -1,
                                UiManager.loadLayout("language_selection_pop.xml", params),
                                null, null, "cancel", null, null);
                        
                        AppContext.scheduleRefresh();
                    }
                    else
                    {
                        UiManager.showMessage(UiManager.getText("comm.translation_unavail"));
                    }
                    AppContext.scheduleRefresh();
                }
                break;
            }
            case 200:
            {
                // Code 200 goes to the app-wide error reporter and leaves dialog2 showing.
                AppContext.reportError(event);
                break;
            }
            case 300:
            case 400:
            {
                // eat errors
                if (event.getSource() instanceof LanguageListTask)
                {
                    UiManager.showMessage(UiManager.getText("comm.translation_unavail"));
                }
                break;
            }
            case 700:
            {
                if (dialog2 != null)
                {
                    dialog2.dismiss();
                }
                break;
            }
        }
    }
}
