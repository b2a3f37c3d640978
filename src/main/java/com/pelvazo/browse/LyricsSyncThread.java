/*
 * Uploads the current song's timed lyric lines to the set-lyrics service on its own thread,
 * reading all state from the owning PlaybackController. It first builds an LRC-like text body,
 * then builds the request URL from the user, device, song identity and language. It posts the body
 * as one form field and logs a synced or re-synced event.
 */
package com.pelvazo.browse;

import com.pelvazo.app.AppContext;

import lib.mobile.core.net.HttpRequest;

import java.util.Hashtable;

final class LyricsSyncThread extends Thread {
	private final PlaybackController owner;
	
	LyricsSyncThread(PlaybackController owner) {
		this.owner = owner;
	}
	
	public void run() {
		System.gc();
		
		StringBuffer lrcData = new StringBuffer();
		// Each row holds a Long position at index 0, the line at 1 and an optional translation at
		// 2; a position of 12500 with "Hello" becomes "[12500] Hello<br>\n".
		for(int i = 0; i < PlaybackController.getTimedLinesOf(owner).length; i++) {
			long position = ((Long)(PlaybackController.getTimedLinesOf(owner)[i][0])).longValue();
			//a position of -1 marks the end of the timed lines; those before it are sent
			if(position == -1) break;
			lrcData.append("[").append(position + "").append("] ");
			Object line;
			//get translation, if avail.
			if(PlaybackController.getTimedLinesOf(owner)[i].length == 3 && PlaybackController.getTimedLinesOf(owner)[i][2] != null) {
				line = PlaybackController.getTimedLinesOf(owner)[i][2];
			} else {
				line = PlaybackController.getTimedLinesOf(owner)[i][1];
			} 
			lrcData.append(line).append("<br>\n");
		}
		
		//send sync info
		String url = AppContext.getSettings().get("service.url.set_lyrics");
		url = new StringBuffer().append(url).append("?user=").append(AppContext.getOwnerId()).toString();
		url = new StringBuffer().append(url).append("&device=").append(AppContext.getSettings().get("device.id")).toString();
		// A known lyrics group id identifies the song; without one, the URL-encoded track artist
		// and title are sent instead.
		if(PlaybackController.getLyricsOf(owner) != null && PlaybackController.getLyricsOf(owner).groupId != -1) {
			url = new StringBuffer().append(url).append("&groupId=").append(PlaybackController.getLyricsOf(owner).groupId).toString();
		} else {
			url = new StringBuffer().append(url).append("&artist=").append(HttpRequest.urlEncode(PlaybackController.getTrackOf(owner).artist)).toString();
			url = new StringBuffer().append(url).append("&title=").append(HttpRequest.urlEncode(PlaybackController.getTrackOf(owner).title)).toString();
		}
		
		//add lang to url
		if(PlaybackController.getLyricsLanguageOf(owner) != null) {
			url = new StringBuffer().append(url).append("&lang=").append(PlaybackController.getLyricsLanguageOf(owner)).toString();
		}
		
		//prepare request parameters
		Hashtable parms = new Hashtable();
		parms.put("TUNELYRICS", lrcData.toString());
		
		//send
		try {
			HttpRequest httpConnection = AppContext.newHttpRequest();
			httpConnection.post(url, parms);
			// Tells whether the song already had timing, choosing the event name.
			if(PlaybackController.hasTiming(owner)) {
	        	AppContext.getNotifier().logEvent("Re-Synced Song", null);
	        } else {
	        	AppContext.getNotifier().logEvent("Synced Song", null);
	        }
		} catch (Throwable e) {
		}
	}
}
