package com.pelvazo.id3;

import java.util.Hashtable;

import com.pelvazo.app.AppContext;

import ext.xml.pull.XmlParser;
import mobile.kit.core.error.AppException;
import mobile.kit.core.task.ResultTable;
import mobile.kit.core.task.Task;
import mobile.kit.core.task.TaskMonitor;

/**
 * Confirm hungama unique id
 */
public final class HungamaConfirmTask extends Task {
	private String uniqueId;
	
	private ResultTable response;
	
	public HungamaConfirmTask(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void run(TaskMonitor monitor) throws AppException {
		super.run(monitor);
		if(cancelled) { return; }
		
		String url = AppContext.getSettings().get("service.url.hungama_confirm");
		Hashtable params = new Hashtable();
		params.put("appid", AppContext.getSettings().get("hungama.appid"));
		params.put("cid", AppContext.getSettings().get("hungama.clientid"));
		params.put("unqid", uniqueId);
		byte[] responseBytes = AppContext.newHttpRequest().fetch(url, params);
		if(responseBytes == null || responseBytes.length == 0) {
			throw new AppException("Failed to confirm account");
		} else {			
			String responseStr = new String(responseBytes).trim();
			
			this.response = parseResponse(responseBytes);
			
			// save userid
			if(this.response != null && "0".equals(response.getString("code")) && response.getString("userid") != null) {
				AppContext.getSettings().set("hungama.userid", response.getString("userid"), true);
			}
		}
		if(cancelled) { return; }		
	}
	
	private ResultTable parseResponse(byte[] bytes) throws AppException {		
		ResultTable parsedResponse = null; 
		try {
			XmlParser parser = AppContext.parseXml(bytes);
			while(!cancelled) {
				switch(parser.next()) {
				case 1: // end of document
					return parsedResponse;
				case 2: // start tag
					if("response".equals(parser.getName())) {
						parsedResponse = new ResultTable();						
					} else {
						parsedResponse.put(parser.getName(), parser.nextText());
					}
				}
			}
		} catch(Exception e) {
			throw new AppException("error parsing confirm xml.", e);
		}
		return parsedResponse;
	}

	public ResultTable getResponse() {
		return response;
	}
}
