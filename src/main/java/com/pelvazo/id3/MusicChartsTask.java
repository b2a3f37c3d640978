/*
 * Downloads a chart of the given type through a signed API request and turns the XML into an array
 * of DataMaps, one per entry, holding rank, title and artist text. execute builds the URL and
 * fetches, then parseCharts fills m_results, which getCharts returns and which stays null if the
 * task is cancelled before parsing.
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
 * Talks to the music chart API 
 */
public final class MusicChartsTask extends Task {

	private String m_chartType;
	private int m_days;
	private String m_country;
	private String m_state;

	private DataMap[] m_results;
    
    public MusicChartsTask(String chartType, int days,
    		String country, String state) {
    	
    	m_chartType = chartType;
    	// the days, country and state arguments are ignored
    	m_days = 30;
    	// Because these stay null, execute never adds country or state parameters, and days is
    	// always sent as 30.
    	m_country = null;
    	m_state = null;
    }
    
    
    public final void execute(TaskMonitor monitor)
    	throws TaskException {
    	
    	super.execute(monitor);
        if (cancelled) return;

        
        String full_url = AppContext.getSettings().get("service.url.music_charts");
        ApiRequest apiReq = new ApiRequest(full_url);
        apiReq.addParam("type", m_chartType);
        apiReq.addParam("days", m_days+"");
        if (m_country != null) apiReq.addParam("country", m_country);
        if (m_state != null) apiReq.addParam("state", m_state);
        
    	// append our unique guid
    	apiReq.addParam("user", AppContext.getOwnerId());

		// append the device id
    	String deviceid = AppContext.getSettings().get("device.id");
    	if (deviceid != null) apiReq.addParam("device", deviceid);
        
        full_url = apiReq.buildSignedUrl(
        		AppContext.getSettings().get("api.key"), 
        		AppContext.getSettings().get("api.secret"));

        byte[] xml = AppContext.newHttpRequest().fetch(full_url, null);

        if (xml == null || xml.length == 0) {
        	throw new TaskException(UiManager.getText("error_dl_charts"));
        }
        
        // early exit = task cancel
        if (cancelled) return;
        
        m_results = parseCharts(xml, m_chartType);
        
    }

    
    public final DataMap[] getCharts() {
    	return m_results;
    }
    
    
	/**
	 * Parses the chart entries of the given chart type.
	 */
	private static DataMap[] parseCharts(byte[] xmlResponse, String chartType) throws TaskException {
    	Vector foundNodes = new Vector();
    	DataMap nodeMap = null;

        try {
            XmlPullParser xp = AppContext.parseXml(xmlResponse);

        	String tagName;
            int eventType = xp.next();
            // Only the type "songs" uses this mode; a null chart type throws inside the try and is
            // reported as a parsing error.
            boolean artistOuterOnly = (chartType.equals("songs"));
            // in song charts the artist sits inside a song, so start one level deep
            int artistCount = artistOuterOnly ? 1 : 0;
            
            // 1 = end of document
            while (eventType != 1) {
                switch (eventType) {
                
                	case 2: // start tag
                		tagName = xp.getName();
                		if ("song".equals(tagName)) {
                			nodeMap = new DataMap();
                		} else if ("artist".equals(tagName)) {
                			// An artist start tag that brings the count to 1 opens a new entry; a
                			// deeper one is read as text and counted back down. nextText leaves
                			// the parser on the artist end tag, which the next() call skips. Song
                			// chart: <song><rank>1</rank><artist>A</artist></song> goes 1, 2, 1
                			// and the entry is added at the song end tag. Artist chart:
                			// <artist><rank>1</rank><title>A</title></artist> goes 0 to 1, and the
                			// end-tag case adds it.
                			if (++artistCount < 2) {
                				nodeMap = new DataMap();
                				break;
                			}
                			nodeMap.put(tagName, xp.nextText());
                			--artistCount;
                    	} else if ("rank".equals(tagName)
                    		|| "title".equals(tagName)) {
                			String val = xp.nextText();
                				nodeMap.put(tagName, val);
                		}
                    	break;
                	
                	case 3: // end tag
                        tagName = xp.getName();
                	
                    	if ("artist".equals(tagName)) {
                			// An artist end tag arrives here only when its start tag opened an
                			// entry, because nextText consumes the others; the count is then 1, so
                			// the entry is added and the count returns to 0.
                			if (artistCount < 2) {
                				// only add first outer-most artist
               					foundNodes.addElement(nodeMap);
               					nodeMap = null;
               				}
                       		--artistCount;
                    	}	

                    	if ("song".equals(tagName)) {
                    		foundNodes.addElement(nodeMap);
                    		nodeMap = null;
                    	}	
                		break;
                }
                eventType = xp.next();
            }
        } catch (Exception ex) {
        	throw new TaskException(UiManager.getText("error_charts_parsing"), ex);
        }
        
        // A document without entries yields an empty array rather than null.
        DataMap[] results = new DataMap[foundNodes.size()];
        foundNodes.copyInto(results);
        
        return results;
    } // end parseCharts
    
    
}
