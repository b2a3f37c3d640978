/*
 * Plays a video for a track on its own screen: the constructor creates a PlaybackController for
 * the track and video, and show() opens "video_player.xml" and gives the "video" widget the object
 * returned by player.play(). hide() passes that widget to a ScanWorker before returning to the
 * previous screen. Commands control playback directly on the player.
 */
package com.pelvazo.actions;

import ui.toolkit.core.app.UiManager;

import com.pelvazo.app.AppContext;
import com.pelvazo.browse.PlaybackController;
import com.pelvazo.cache.Track;
import com.pelvazo.video.VideoPlayer;

/**
 * Action class to handle events from video player screen.
 */
public final class VideoScreen extends BaseScreen
{
    private PlaybackController player;
    
    /**
     * Constructor.
     */
    public VideoScreen(Track track, String video)
    {
        player = new PlaybackController(track, video);
        
        System.out.println("############### NEW VIDEO PLAYER FRAME ###############");
    }
    
    public final void show()
    {
        System.out.println("############### ADDED VIDEO PLAYER FRAME ###############");
        screen = AppContext.openScreen("video_player.xml", player);
        if (screen != null)
        {
            screen.show();
        }
        ((VideoPlayer) UiManager.getDisplay().getScreen().findWidget("video")).setPlayer(player.play());
        AppContext.hidePopup();
    }
    
    /**
     * Called when the screen is removed.
     */
    public final void hide()
    {
        System.out.println("############### REMOVED VIDEO PLAYER FRAME ###############");
        // Looked up before super.hide(), which shows the previous screen, so the display still
        // holds the video screen here.
        VideoPlayer video = (VideoPlayer) UiManager.getDisplay().getScreen().findWidget("video");
        if (video != null)
        {
            new ScanWorker(this, video).start();
        }
        super.hide();
    }
    
    public final boolean handleCommand(Object command, Object[] params)
    {
        if ("play".equals(command))
        {
            player.resume();
            return false;
        }
        else if ("playpause".equals(command))
        {
            player.togglePlayPause();
            return false;
        }
        else if ("stop".equals(command))
        {
            player.pause();
            return false;
        }
        else if ("volup".equals(command))
        {
            player.volumeUp();
            return false;
        }
        else if ("voldown".equals(command))
        {
            player.volumeDown();
            return false;
        }
        else if ("nexttrack".equals(command))
        {
            // Track skipping is consumed with no action on this screen.
            return false;
        }
        else if ("prevtrack".equals(command))
        {
            return false;
        }
        return true;
    }
}
