/*
 * Fetches album art for one track in two network round trips: a signed request to the configured
 * art service returns XML, the image URL is read from it, and the image bytes at that URL are
 * downloaded and passed to AppContext.saveArt under the track's artist and album. Cancellation is
 * checked between stages, and any early exit leaves the image data null.
 */
package com.pelvazo.id3;

import app.framework.core.error.NetworkException;
import app.framework.core.error.TaskException;
import app.framework.core.task.Task;
import app.framework.core.task.TaskMonitor;
import com.pelvazo.app.ApiRequest;
import com.pelvazo.app.AppContext;
import com.pelvazo.cache.LibraryStore;
import com.pelvazo.cache.Track;
import ui.toolkit.core.app.UiManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * Downloads album art based on a search query sent up
 * and hands the image data to AppContext for storage.
 */
public final class AlbumArtTask extends Task {

	/**
	 * Set once by the constructor; its title, artist and album become query parameters.
	 */
	private Track request; // Track to fetch art for
	/**
	 * Stays null until the second download returns bytes; read through getImageData after execute.
	 */
	private byte[] imageData; // the image data
	
	public AlbumArtTask(Track request) {
		this.request = request;
	}

	public final void execute(TaskMonitor monitor)
    	throws TaskException {
		super.execute(monitor);
        if (cancelled) return;
        
        String base_url = AppContext.getSettings().get("service.url.get_albumart");
        ApiRequest apiReq = new ApiRequest(base_url);
        apiReq.addParam("title", this.request.title);
        apiReq.addParam("width", AppContext.getSettings().get("albumart.width"));
        apiReq.addParam("height", AppContext.getSettings().get("albumart.height"));
        apiReq.addParam("type", AppContext.getSettings().get("albumart.type"));
        
        // A null or LibraryStore placeholder value omits the parameter, so the placeholder text is
        // never sent as a search term.
        if (this.request.artist != null
        		&& !this.request.artist.equals(LibraryStore.unknownArtist))
        	apiReq.addParam("artist", this.request.artist);
        if (this.request.album != null
        		&& !this.request.album.equals(LibraryStore.unknownAlbum))
        	apiReq.addParam("album", this.request.album);
        
    	// append our unique guid
    	apiReq.addParam("user", AppContext.getOwnerId());

		// append the device id
    	String deviceid = AppContext.getSettings().get("device.id");
    	if (deviceid != null) apiReq.addParam("device", deviceid);
    	
    	// Signing happens after every parameter is added; base_url is then reused to hold the
    	// signed URL that is fetched.
    	base_url = apiReq.buildSignedUrl(
        		AppContext.getSettings().get("api.key"), 
        		AppContext.getSettings().get("api.secret"));
    	
    	byte[] xml = null;
    	
    	try {
    		xml = AppContext.newHttpRequest().fetch(base_url, null);
    	} catch(NetworkException ex) {
    		throw new TaskException(UiManager.getText("network.outage"), ex);
    	} catch (SecurityException ex) {
    		throw new TaskException(UiManager.getText("network.permissions"));
    	}

        // An empty body counts the same as a missing one, and the error names the artist and album
        // tried.
        if (xml == null || xml.length == 0) {
            throw new TaskException("Failed to download album xml for artist: " +
            		this.request.artist + " album: " + this.request.album);
        }
        
        if (cancelled) return;
        
        // xml has the artwork url
        // strip the escaped ampersands from it
        String artwork_url = null;
        try {
            XmlPullParser xp = AppContext.parseXml(xml);
            
        	// Each mediumImageUrl element overwrites artwork_url, so the last one in the document
        	// wins; the loop also stops as soon as the task is cancelled.
        	parseLoop:
        	while (!cancelled) {
        		switch (xp.next()) {
        		case 2: // start tag
        			String tagName = xp.getName();
                    if ("mediumImageUrl".equals(tagName)) {
                        artwork_url = AppContext.removeAllOccurrences(xp.nextText(), "&#38;");
                    }
                    break;
        		case 1: // end of document
        			break parseLoop;
        		}
        	}
        } catch (Exception ex) {
            throw new TaskException("error parsing album art xml.", ex);
        }
        
        // A reply without a usable image URL is not an error: execute returns normally and
        // getImageData stays null.
        if (artwork_url == null || artwork_url.length() == 0) {
        	return;
        }
        
        
        if (cancelled) return;
        
        this.imageData = AppContext.newHttpRequest().fetch(artwork_url, null);
        
        // Art is saved only for non-empty bytes; the bytes are also kept in imageData for the
        // caller.
        if (this.imageData != null && this.imageData.length != 0) {
        	// store the downloaded art
        	AppContext.saveArt(this.imageData, request.artist, request.album);
        }
    } // end execute()

	public final Track getRequest() {
		return request;
	}

	public final byte[] getImageData() {
		return this.imageData;
	}
	
	
} // end AlbumArtTask
