package com.pelvazo.actions;

import b.a.a.a.ap;
import b.a.a.a.bc;
import b.a.a.d.d;

import com.pelvazo.app.AppContext;
import com.pelvazo.browse.Language;
import com.pelvazo.browse.PlaybackController;
import com.pelvazo.cache.LibraryStore;
import com.pelvazo.cache.Track;
import com.pelvazo.id3.AppNotifier;
import com.pelvazo.id3.LanguageListTask;
import com.pelvazo.id3.YoutubeSearchTask;
import com.pelvazo.lyrics.MenuEntry;
import com.pelvazo.lyrics.RowTable;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * Handles commands from the music player screen, and receives the events for the language-list and
 * YouTube search tasks it starts.
 */
public final class PlayerScreen extends BaseScreen implements a.a.a.a.h
{
    private PlaybackController player;
    private b.a.a.d.a.a_2 seekParams;
    private b.a.a.d.a.a_2 volumeParams;
    private bc dialog2;
    
    public PlayerScreen(PlaybackController player)
    {
        this.player = player;
    }
    
    /**
     * Playback starts even when player.xml fails to open and no screen is shown.
     */
    public final void a()
    {
        screen = AppContext.openScreen("player.xml", player);
        if (screen != null)
        {
            screen.w();
        }
        player.play();
    }
    
    /**
     * Returns false for every command handled here and true for anything it does not recognise.
     */
    public final boolean a(Object command, Object[] params)
    {
        if ("nexttrack".equals(command))
        {
            AppContext.getSessionState().nextTrack();
            ((AppNotifier)AppContext.getNotifier()).parse("Local Music Next Button Pushed", null);
            return false;
        }
        else if ("prevtrack".equals(command))
        {
            AppContext.getSessionState().previousTrack();
            ((AppNotifier)AppContext.getNotifier()).parse("Local Music Prev Button Pushed", null);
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
            // Any failure leaves the offset at 0. This covers a missing params[0], a non-numeric
            // value, or null, which becomes the string "null" after concatenation.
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
            d.a(d.e("translate.notice"), 64, "translate_confirmed", "");
            return false;
        }
        else if ("translate_confirmed".equals(command))
        {
            // This loading dialog is kept in dialog2 so that the completion event can close it
            // before the language picker opens.
            dialog2 = d.a(null, -1, d.e("loading.languages"), null, null, null, null, null);
            AppContext.scheduleRefresh();
            a.a.a.a.a_2.a(new LanguageListTask(), this);
            return false;
        }
        else if ("select_translate_language".equals(command))
        {
            if (dialog2 != null)
            {
                dialog2.aa();
            }
            String lang = (String) params[0];
            // After trimming, "default" becomes null. A null parameter leaves the lyrics language
            // untouched.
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
            String title = (String) params[0];
            String album = (String) params[1];
            String artist = (String) params[2];
            
            final Track request = new Track();
            request.title = title;
            request.artist = artist;
            request.album = album;
            
            final YoutubeSearchTask search = new YoutubeSearchTask(request);
            // Overwrites dialog2. Event 100 or 700 from the search task closes it.
            dialog2 = d.a(null, -1, d.e("loading.searching"), null, null, null, null, null);
            a.a.a.a.a_2.a(search, this);
            return false;
        }
        else if ("blip".equals(command))
        {
            boolean facebook = AppContext.getSettings().c("facebook.enabled");
            boolean twitter = AppContext.getSettings().c("twitter.enabled");
            
            if (facebook || twitter)
            {
                AppContext.pushScreen(new BlipTrackScreen(player.getCurrentTrack(), player.getLyricsData()));
            }
            else
            {
                d.a(d.e("blip.setupnow"), 768, "blip_settings", "");
            }
            return false;
        }
        else if ("shoutwall".equals(command))
        {
            AppContext.pushScreen(new ShoutWallScreen(player.getCurrentTrack()));
            return false;
        }
        else if ("setposition".equals(command))
        {
            // Only acts after "seek" has created seekParams. The slider is read from the current
            // screen's "position" component.
            if (seekParams != null)
            {
                ap slider = (ap) d.c().b().j("position");
                
                float perc = Float.parseFloat(b.a.b.b_2.c(slider.u()));
                // The duration is divided by 1000 before scaling, so sub-thousand precision is
                // dropped. For example, 245678 at 0.5 gives 122, and the seek goes to 122000.
                long newPos = (long) (player.getDuration() / 1000L * perc);
                
                player.seek(newPos * 1000);
            }
            return false;
        }
        else if ("seek".equals(command))
        {
            // show seek dialog
            seekParams = new b.a.a.d.a.a_2();
            // This is float division, so a zero duration gives NaN or Infinity instead of
            // throwing.
            float perc = (float) player.getPosition()/(float) player.getDuration();
            
            seekParams.a("track.position", "" + perc);
            dialog2 = d.a("", -1,
                    d.b("track_seek_pop.xml", seekParams),
                    null, null, "close", null, null);
            AppContext.scheduleRefresh();
            return false;
        }
        else if ("volumecontrol".equals(command))
        {
            // Kept across openings so that "lowervolume" and "raisevolume" update the same
            // parameters the popup shows.
            if (volumeParams == null)
            {
                volumeParams = new b.a.a.d.a.a_2();
            }
        
            int level = player.getVolume();
            
            // The level is divided by 100 for the slider, so 75 becomes "0.75".
            volumeParams.a("slider.position", "" + (level/100f));
            dialog2 = d.a("", -1,
                    d.b("volume_pop.xml", volumeParams),
                    null, null, "close", null, null);
            AppContext.scheduleRefresh();
            return false;
        }
        else if ("lowervolume".equals(command))
        {
            // Expects volumeParams to have been created by an earlier "volumecontrol".
            player.volumeDown();
            
            int level = player.getVolume();
            volumeParams.a("slider.position", "" + (level/100f));
            
            return false;
        }
        else if ("raisevolume".equals(command))
        {
            player.volumeUp();
            
            int level = player.getVolume();
            volumeParams.a("slider.position", "" + (level/100f));
            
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
                    // Under MIDP, platformRequest returns true when the MIDlet must exit before
                    // the request can be served. Dismissing the notice sends "adclick_close".
                    if ( ((MIDlet) a.a.a.d.a_2.b())
                            .platformRequest(info.title) )
                    {
                        d.a(d.e("browser.ad.launch"),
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
                    d.a(d.e("browser.launch.fail"));
                }
            }
            return false;
        }
        else if ("adclick_close".equals(command))
        {
            this.launchAdUrl();
            
            try
            {
                // Blocks the calling thread for 3000 ms before the final call. An interruption
                // only shortens the wait.
                Thread.sleep(3000);
            }
            catch (Exception e)
            {
                // don't care
            }
            a.a.a.d.a_2.b().a();
            return false;
        }
        
        return true;
    }
    
    /**
     * Builds the ad click URL from the "service.url.ad_click" setting and hands it on. It does
     * nothing when there is no ad content.
     */
    private void launchAdUrl()
    {
        MenuEntry info = this.player.getAdContent();
        
        if (info == null)
        {
            return;
        }
        
        String url = AppContext.getSettings().a("service.url.ad_click");
        
        // userId always comes first, so every later parameter can start with "&".
        url = url + "?userId=" + a.a.a.g.c.a(AppContext.getOwnerId());
        
        String device = AppContext.getSettings().a("device.id");
        if (device != null)
        {
            url = url + "&device=" + device;
        }
        
        Track track = this.player.getCurrentTrack();
        if (track != null)
        {
            if (track.album != null &&
                    !track.equals(LibraryStore.unknownAlbum))
            {
                url = url + "&album=" + a.a.a.g.c.a(track.album);
            }
            
            if (track.artist != null &&
                    !track.equals(LibraryStore.unknownArtist))
            {
                url = url + "&artist=" + a.a.a.g.c.a(track.artist);
            }
            
            if (track.title != null)
            {
                url = url + "&title=" + a.a.a.g.c.a(track.title);
            }
        }
        
        if (info.summary != null)
        {
            url = url + "&ad=" + a.a.a.g.c.a(info.summary);
        }
        
        RowTable rows = this.player.getLyricsData();
        // lyrics=true only when the lyrics data has at least one row.
        if (rows != null && rows.rows != null &&
                rows.rows.length > 0)
        {
            url = url + "&lyrics=true";
        }
        else
        {
            url = url + "&lyrics=false";
        }
        
        a.a.a.g.a_2.a(url);
        ((AppNotifier) AppContext.getNotifier()).parse("Clicked Ad", null);
    }

    /**
     * Event 100 carries the finished task in event.b(). Codes 300 and 400 are silent except for
     * the language list. Code 700 only closes the dialog.
     */
    public final void a(a.a.a.a.i event)
    {
        switch (event.a())
        {
            case 100:
            {
                // The loading dialog is closed before any result dialog replaces dialog2.
                if (dialog2 != null)
                {
                    dialog2.aa();
                }
                
                if (event.b() instanceof YoutubeSearchTask)
                {
                    YoutubeSearchTask search = (YoutubeSearchTask) event.b();
                    Vector videos = search.getVideos();
                    if (videos != null && videos.size() > 0)
                    {
                        // push video view
                        ParentScreen screen = new ParentScreen(search.getRequest(), videos);
                        AppContext.pushScreen(screen);
                    }
                    else
                    {
                        // show error
                        d.a(d.e("youtube.noresults"));
                    }
                    AppContext.scheduleRefresh();
                }
                else if (event.b() instanceof LanguageListTask)
                {
                    LanguageListTask task = (LanguageListTask) event.b();
                    Language[] langs = task.getLanguages();
                    
                    if (langs != null && langs.length > 0)
                    {
                        b.a.a.d.a.a_2 params = new b.a.a.d.a.a_2();
                        for (int i = 0; i < langs.length; i++)
                        {
                            params.a("languages", langs[i]);
                        }
                        
                        // The picker becomes dialog2, and "select_translate_language" closes it.
                        dialog2 = d.a("scroll", -1,
                                d.b("language_selection_pop.xml", params),
                                null, null, "cancel", null, null);
                        
                        AppContext.scheduleRefresh();
                    }
                    else
                    {
                        d.a(d.e("comm.translation_unavail"));
                    }
                    AppContext.scheduleRefresh();
                }
                break;
            }
            case 200:
            {
                AppContext.reportError(event);
                break;
            }
            case 300:
            case 400:
            {
                // eat errors
                if (event.b() instanceof LanguageListTask)
                {
                    d.a(d.e("comm.translation_unavail"));
                }
                break;
            }
            case 700:
            {
                if (dialog2 != null)
                {
                    dialog2.aa();
                }
                break;
            }
        }
    }
}
