package com.pelvazo.actions;

import java.util.Vector;

import com.pelvazo.app.AppContext;
import com.pelvazo.browse.YouTubeResultList;
import com.pelvazo.cache.Track;

/**
 * The YouTube videos found for a track, paged; choosing one plays it in the video screen.
 */
public final class ParentScreen extends BaseScreen {
	private final Track request;
	private final YouTubeResultList results;

	public ParentScreen(Track request, Vector videos) {
		this.request = request;
		this.results = new YouTubeResultList(videos);
	}

	public final void show() {
		this.screen = AppContext.openScreen("youtube_results.xml", results);
		if (this.screen != null) {
			this.screen.show();
		}
	}

	public final boolean handleCommand(Object command, Object[] args) {
		if ("play_video".equals(command)) {
			AppContext.showLoading();
			new TrackLoaderThread(this, (String) args[0]).start();
			return false;
		}
		return true;
	}

	// Lets the loader thread name the track the video was found for.
	static Track getData(ParentScreen screen) {
		return screen.request;
	}
}
