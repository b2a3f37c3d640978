/*
 * Lists the messages posted about one track: execute sends a signed request with the track's
 * artist, title and album, and parseShouts keeps each message that has non-blank text, giving
 * every kept message a handle. Network and permission failures become TaskExceptions with
 * localized text; getShouts returns the array, which stays null if the task is cancelled before
 * parsing.
 */
package com.pelvazo.id3;

import java.util.Vector;

import app.framework.core.error.NetworkException;
import app.framework.core.error.TaskException;
import app.framework.core.task.DataMap;
import app.framework.core.task.Task;
import app.framework.core.task.TaskMonitor;
import com.pelvazo.app.ApiRequest;
import com.pelvazo.app.AppContext;
import com.pelvazo.cache.Track;
import ui.toolkit.core.app.UiManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * Talks with Shoutwall API to get messages about a song
 */
public final class ShoutwallTask extends Task {

	private Track m_req;
	private DataMap[] m_results;
    
    public ShoutwallTask(Track req) {
    	m_req = req;
    }
    
    
    public final void execute(TaskMonitor monitor)
    	throws TaskException {
    	
    	super.execute(monitor);
        if (cancelled) return;

        
        String full_url = AppContext.getSettings().get("service.url.shoutwall_list");
        ApiRequest apiReq = new ApiRequest(full_url);
        apiReq.addParam("type", "song");
        // Each null track field is left out; the track title is sent under the name song.
        if (m_req.artist != null) apiReq.addParam("artist", m_req.artist);
        if (m_req.title != null) apiReq.addParam("song", m_req.title);
        if (m_req.album != null) apiReq.addParam("album", m_req.album);
        
    	// append our unique guid
    	apiReq.addParam("user", AppContext.getOwnerId());

		// append the device id
    	String deviceid = AppContext.getSettings().get("device.id");
    	if (deviceid != null) apiReq.addParam("device", deviceid);
        
        full_url = apiReq.buildSignedUrl(
        		AppContext.getSettings().get("api.key"), 
        		AppContext.getSettings().get("api.secret"));

        
        byte[] xml = null;
        try {
            xml = AppContext.newHttpRequest().fetch(full_url, null);
        } catch (NetworkException ex) {
        	throw new TaskException(UiManager.getText("network.outage"), ex);
        } catch (SecurityException ex) {
    		// Both this and the network outage keep the original exception as the cause.
    		throw new TaskException(UiManager.getText("network.permissions"), ex);
    	}

        if (xml == null || xml.length == 0) {
        	throw new TaskException(UiManager.getText("error_shoutwall_dl"));
        }
        
        // early exit = task cancel
        if (cancelled) return;
        
        m_results = parseShouts(xml);
        
    }

    
    public final DataMap[] getShouts() {
    	return m_results;
    }
    
    private static DataMap[] parseShouts(byte[] xmlResponse) throws TaskException  {
    	// collect the text and handle of every message
    	Vector found_songs = new Vector();
    	DataMap shout_hash = null;

        try {
            XmlPullParser xp = AppContext.parseXml(xmlResponse);

        	String tagName;
            int eventType = xp.next();

            // 1 = end of document
            while (eventType != 1) {
                switch (eventType) {
                
                	case 2: // start tag
                		tagName = xp.getName();
                		// message_text and handle are stored only inside an open message, and
                		// blank values are skipped, e.g. a handle of "   " is never stored.
                		if ("message".equals(tagName)) {
                			shout_hash = new DataMap();
                		} else if ("message_text".equals(tagName)
                				|| "handle".equals(tagName)) {
                			if (shout_hash != null) {
                				String val = xp.nextText();
                				if (val != null && val.trim().length() > 0)
                					shout_hash.put(tagName, val);
                			}
                		}
                    	break;
                	
                	case 3: // end tag
                        tagName = xp.getName();
                	
                		if ("message".equals(tagName)) {
                			// A message with no stored text is dropped; one without a handle,
                			// including one whose handle was blank, gets "Anonymous". Example:
                			// <message><message_text>hi</message_text><handle> </handle></message>
                			// yields text "hi" with handle "Anonymous", while
                			// <message><handle>x</handle></message> yields nothing.
                			if (shout_hash.get("message_text") != null) {
                				if (shout_hash.get("handle") == null) {
                					// anonymous
                					shout_hash.put("handle", "Anonymous");
                				}
                				
                				found_songs.addElement(shout_hash);
                			}
                			// Cleared after every message, so text appearing between messages
                			// fails the null check and is not attached to the previous one.
                			shout_hash = null;
                		}
                		break;
                }
                eventType = xp.next();
            }
        } catch (Exception ex) {
        	throw new TaskException(UiManager.getText("error_shoutwall_parsing"), ex);
        }
        
        // Sized to the kept messages, so zero kept gives an empty array.
        DataMap[] results = new DataMap[found_songs.size()];
        found_songs.copyInto(results);
        
        return results;
    
    } // end parseShouts
    
    
}
