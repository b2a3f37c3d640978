package com.pelvazo.actions;

import com.pelvazo.app.AppContext;
import com.pelvazo.cache.Track;

/**
 * Shows the whole lyrics of a track with its artist and title.
 */
public final class LyricsScreen extends BaseScreen {
	private final String lyrics;
	private final Track track;

	public LyricsScreen(String lyrics, Track track) {
		this.lyrics = lyrics;
		this.track = track;
	}

	public final void show() {
		this.screen = AppContext.openScreen("lyrics.xml", new LyricsParams(this, lyrics, track));
		if (this.screen != null) {
			this.screen.show();
		}
	}

	public final boolean handleCommand(Object command, Object[] args) {
		return true;
	}
}
