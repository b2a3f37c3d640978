/*
 * Runs a song or album search with optional artist, album and title filters. execute signs a
 * request carrying the search type, page limit and device identity, fetches the XML reply, and
 * parseResults turns each result or track element into a DataMap with artist, album and title. The
 * search inputs are kept so callers can match getSongs results to the query; getSongs stays null
 * before execute or after a cancellation.
 */
package com.pelvazo.id3;

import java.util.Vector;

import app.framework.core.error.TaskException;
import app.framework.core.task.DataMap;
import app.framework.core.task.Task;
import app.framework.core.task.TaskMonitor;
import com.pelvazo.app.ApiRequest;
import com.pelvazo.app.AppContext;
import ui.toolkit.core.app.UiManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * Searches for songs or albums.
 */
public final class MuzeSearchTask extends Task {

	// 1 searches albums, anything else searches songs
	private int type;
	private String artist;
	private String album;
	private String title;
	private DataMap[] results;
    
    public MuzeSearchTask(int type, String artist, String album, String title) {
    	this.type = type;
    	this.artist = artist;
    	this.album = album;
    	this.title = title;
    }
    
    
    public final void execute(TaskMonitor monitor)
    	throws TaskException {
    	
    	super.execute(monitor);
        if (cancelled) return;

        
        String full_url = AppContext.getSettings().get("service.url.search_songs_albums");
        ApiRequest apiReq = new ApiRequest(full_url);
        // Results always start at offset 0 with the page size from the settings limit, so only the
        // first page is requested.
        apiReq.addParam("start", "0");
        apiReq.addParam("limit", AppContext.getSettings().get("service.url.search_songs_albums.limit"));
        // Type 1 sends "album"; any other value, including 0, sends "songs".
        if (this.type == 1) {
        	apiReq.addParam("type", "album");
        } else {
        	apiReq.addParam("type", "songs");
        }
        
    	// append our unique guid
    	apiReq.addParam("user", AppContext.getOwnerId());

		// append the device id
    	String deviceid = AppContext.getSettings().get("device.id");
    	if (deviceid != null) apiReq.addParam("device", deviceid);

        // Null filters are omitted rather than sent empty, so a search may carry any subset of
        // artist, album and title.
        if (this.artist != null)
        	apiReq.addParam("artist", this.artist);
        if (this.album != null)
        	apiReq.addParam("album", this.album);
        if (this.title != null)
        	apiReq.addParam("title", this.title);

        full_url = apiReq.buildSignedUrl(
        		AppContext.getSettings().get("api.key"), 
        		AppContext.getSettings().get("api.secret"));


        byte[] xml = AppContext.newHttpRequest().fetch(
        		full_url, null);
        if (xml == null || xml.length == 0) {
        	throw new TaskException(UiManager.getText("error_muze_search"));
        }

        
        // early exit = task cancel
        if (cancelled) return;
        
        this.results = parseResults(xml);
        
    }

    
    public final DataMap[] getSongs() {
    	return this.results;
    }
    
    public final int getType() {
    	return this.type;
    }

	public final String getArtist() {
		return this.artist;
	}

	public final String getAlbum() {
		return this.album;
	}

	public final String getTitle() {
		return this.title;
	}

    /**
     * Parses the search results into an array of artist/album/title maps.
     */
    private DataMap[] parseResults(byte[] xmlResponse) throws TaskException {
        Vector searchRefinements = new Vector();
        DataMap refinementHash = null;

        String tagName;
        
        try {
            XmlPullParser xp = AppContext.parseXml(xmlResponse);

        	int eventType = xp.next();
            // 1 = end of document
            while (eventType != 1) {
                switch (eventType) {
                case 2: // start tag
                	tagName = xp.getName();
                	// Both result and track elements open an entry, so album and song results
                	// share one shape, e.g. <track><artist>A</artist><title>T</title></track>
                	// becomes a map with artist "A", title "T" and no album entry.
                	if ("result".equals(tagName) || "track".equals(tagName)) {
                		refinementHash = new DataMap();
                	} else if ("artist".equals(tagName)
                			|| "album".equals(tagName)
                			|| "title".equals(tagName)) {
                		refinementHash.put(tagName, xp.nextText());
                	}
                	break;
                case 3: // end tag
                	tagName = xp.getName();
                	// Entries are appended at their closing tag, so the array keeps the document's
                	// order.
                	if ("result".equals(tagName) || "track".equals(tagName)) {
                		searchRefinements.addElement(refinementHash);
                		refinementHash = null;
                	}
                	break;
                }
                eventType = xp.next();
            }
        } catch (Exception ex) {
        	throw new TaskException(UiManager.getText("error_muze_parsing"), ex);
        }
        
        // No matching elements gives an empty array, not null.
        DataMap[] results = new DataMap[searchRefinements.size()];
        searchRefinements.copyInto(results);
        
        return results;
    } // end parseResults
    
}
