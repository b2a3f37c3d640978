/*
 * Searches for videos matching a track: execute sends a signed request with the track title and
 * any real album and artist, and parseVideos turns each video element into a TrackInfo held in a
 * Vector. The request track stays available through getRequest so callers can pair it with the
 * Vector from getVideos, which is null before execute or after a cancellation.
 */
package com.pelvazo.id3;

import java.util.Vector;

import app.framework.core.error.TaskException;
import app.framework.core.task.Task;
import app.framework.core.task.TaskMonitor;
import com.pelvazo.app.ApiRequest;
import com.pelvazo.app.AppContext;
import com.pelvazo.lyrics.TrackInfo;
import com.pelvazo.cache.LibraryStore;
import com.pelvazo.cache.Track;
import ui.toolkit.core.app.UiManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * Talks to get the list of videos that match the request.
 */
public final class YoutubeSearchTask 
	extends Task {

    
	private Track request;
    private Vector results;
    
	public YoutubeSearchTask(Track request) {
		this.request = request;
	}

    
    public final void execute(TaskMonitor monitor)
    	throws TaskException {
    	
    	super.execute(monitor);
    	if (cancelled) return;
    	
    	
    	String search_url = AppContext.getSettings().get("service.url.get_youtube_videos");
    	ApiRequest apiRequest = new ApiRequest(search_url);
        apiRequest.addParam("title", request.title);
        
        // LibraryStore's placeholder album and artist are not sent, nor are null values; the title
        // is always added.
        if (request.album != null && !request.album.equals(LibraryStore.unknownAlbum))
        	apiRequest.addParam("album", request.album);
        if (request.artist != null && !request.artist.equals(LibraryStore.unknownArtist))
        	apiRequest.addParam("artist", request.artist);
        
    	// append our unique guid
    	apiRequest.addParam("user", AppContext.getOwnerId());

		// append the device id
    	String deviceid = AppContext.getSettings().get("device.id");
    	if (deviceid != null) apiRequest.addParam("device", deviceid);
        
    	String signed_url = apiRequest.buildSignedUrl(
        		AppContext.getSettings().get("api.key"), 
        		AppContext.getSettings().get("api.secret"));
    	
        // get the xml response
        byte[] xml = AppContext.newHttpRequest().fetch(
        		signed_url, null);
        if (xml == null || xml.length == 0) {
            // The message includes the request track's string form, so a failure shows which song
            // was searched.
            throw new TaskException(new StringBuffer()
            		.append(UiManager.getText("error_youtubesearch_dl"))
            		.append(" : ")
            		.append(request).toString());
        }

        if (cancelled) return;
        
        results = parseVideos(xml);
        
    }
    
    
    public final Vector getVideos() {
    	return results;
    }
    
    public final Track getRequest() {
    	return request;
    }
    
    
    /**
     * Parses the video list into a Vector of TrackInfo entries.
     */
    private static Vector parseVideos(byte[] xmlResponse) throws TaskException {
        Vector results = new Vector();
        TrackInfo info;
        
        try {
            XmlPullParser xp = AppContext.parseXml(xmlResponse);

        	String tagName;
        	int eventType = xp.next();
        	info = null;
            // 1 = end of document
            while (eventType != 1) {
                switch (eventType) {
                case 2: // start tag
                	tagName = xp.getName();
                	// Fields follow a fixed mapping that readers of the Vector must use: title
                	// goes into trackId, description into artist, seconds into album, thumbnail
                	// into artworkUrl, url_high into genre and url_low into title. For example
                	// <video><title>T</title><seconds>200</seconds></video> yields trackId "T" and
                	// album "200".
                	if ("video".equals(tagName)) {
                   		info = new TrackInfo();
                	}
                	else if ("title".equals(tagName)) {
                		info.trackId = xp.nextText();
                	}
                	else if ("description".equals(tagName)) {
                		info.artist = xp.nextText();
                	}
                	else if ("seconds".equals(tagName)) {
                		info.album = xp.nextText();
                	}
                	else if ("thumbnail".equals(tagName)) {
                		info.artworkUrl = xp.nextText();
                	}
                	else if ("url_high".equals(tagName)) {
                		info.genre = xp.nextText();
                	} else if ("url_low".equals(tagName)) {
                		info.title = xp.nextText();
                	}
                	break;
                case 3: // end tag
                	tagName = xp.getName();
                	// Each video start tag creates a fresh TrackInfo, so every element added here
                	// is a separate object.
                	if ("video".equals(tagName)) {
                		results.addElement(info);
                	}
                	break;
                } //end switch
                eventType = xp.next();
            } // end while
        } catch (Exception ex) {
        	throw new TaskException(UiManager.getText("error_youtubesearch_parsing"), ex);
        }
        
        // The Vector is empty when no videos are listed.
        return results;
    } // end parseVideos

}
