/*
 * Confirms a unique id with the configured confirm service by fetching with appid, cid and unqid
 * parameters. The XML reply is parsed into a DataMap of tag name to text, available through
 * getResponse. When that map has code "0" and a userid, the userid is saved to the hungama.userid
 * setting, which HungamaChargeTask sends as userId.
 */
package com.pelvazo.id3;

import java.util.Hashtable;

import com.pelvazo.app.AppContext;

import org.xmlpull.v1.XmlPullParser;
import app.framework.core.error.TaskException;
import app.framework.core.task.DataMap;
import app.framework.core.task.Task;
import app.framework.core.task.TaskMonitor;

/**
 * Confirm hungama unique id
 */
public final class HungamaConfirmTask extends Task {
	private String uniqueId;
	
	private DataMap response;
	
	public HungamaConfirmTask(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void execute(TaskMonitor monitor) throws TaskException {
		super.execute(monitor);
		if(cancelled) { return; }
		
		String url = AppContext.getSettings().get("service.url.hungama_confirm");
		Hashtable params = new Hashtable();
		params.put("appid", AppContext.getSettings().get("hungama.appid"));
		params.put("cid", AppContext.getSettings().get("hungama.clientid"));
		params.put("unqid", uniqueId);
		byte[] responseBytes = AppContext.newHttpRequest().fetch(url, params);
		// An empty or missing body fails the task before any parsing.
		if(responseBytes == null || responseBytes.length == 0) {
			throw new TaskException("Failed to confirm account");
		} else {			
			String responseStr = new String(responseBytes).trim();
			
			this.response = parseResponse(responseBytes);
			
			// save userid
			if(this.response != null && "0".equals(response.getString("code")) && response.getString("userid") != null) {
				// Only a "0" code carrying a userid updates the stored user id; other replies
				// leave the setting unchanged.
				AppContext.getSettings().put("hungama.userid", response.getString("userid"), true);
			}
		}
		if(cancelled) { return; }		
	}
	
	private DataMap parseResponse(byte[] bytes) throws TaskException {		
		DataMap parsedResponse = null; 
		try {
			XmlPullParser parser = AppContext.parseXml(bytes);
			while(!cancelled) {
				switch(parser.next()) {
				case 1: // end of document
					return parsedResponse;
				case 2: // start tag
					// The response tag creates the map; each later start tag is stored by name,
					// and repeated tags overwrite earlier values.
					if("response".equals(parser.getName())) {
						parsedResponse = new DataMap();						
					} else {
						parsedResponse.put(parser.getName(), parser.nextText());
					}
				}
			}
		} catch(Exception e) {
			throw new TaskException("error parsing confirm xml.", e);
		}
		return parsedResponse;
	}

	public DataMap getResponse() {
		return response;
	}
}
