/*
 * Fetches a client id from the configured service, parses the XML reply into a DataMap and, when
 * the code is "0" and a clientid is present, stores it under hungama.clientid, the setting
 * HungamaAuthTask later sends as cid.
 */
package com.pelvazo.id3;

import app.framework.core.error.TaskException;
import app.framework.core.task.DataMap;
import app.framework.core.task.Task;
import app.framework.core.task.TaskMonitor;
import com.pelvazo.app.AppContext;
import org.xmlpull.v1.XmlPullParser;

/**
 * Fetches a Hungama client id and stores it in the settings.
 */
public final class HungamaClientIdTask extends Task {

	private DataMap response;

	public HungamaClientIdTask() {
	}

	@Override
	public final void execute(TaskMonitor monitor) throws TaskException {
		super.execute(monitor);
		if (cancelled)
			return;

		// The current time in milliseconds becomes the query string, so each request URL differs,
		// e.g. base?123456.
		String base_url = new StringBuffer()
				.append(AppContext.getSettings().get("service.url.hungama_clientid"))
				.append("?")
				.append(System.currentTimeMillis())
				.toString();

		byte[] xml = AppContext.newHttpRequest().fetch(base_url, null);
		if (xml == null || xml.length == 0) {
			throw new TaskException("Failed to get id");
		}

		String debug = (new String(xml)).trim();

		// The response map is kept for getResponse whether or not the id was saved.
		this.response = parseClientId(xml);
		if (this.response != null) {
			if ("0".equals(this.response.getString("code")) && this.response.getString("clientid") != null) {
				// save hungama clientid
				AppContext.getSettings().put("hungama.clientid",
						this.response.getString("clientid"), true);
			}
		}
		
		if (cancelled) return;
	}

	/**
	 * A response start tag creates the map and every other start tag's text is stored under its
	 * tag name; the end of document or a cancellation ends the loop and the map built so far is
	 * returned.
	 */
	private DataMap parseClientId(byte[] xmlResponse) throws TaskException {
		// parse the XML client id response
		DataMap response = null;
		try {
			XmlPullParser xp = AppContext.parseXml(xmlResponse);

			int evtType;
			while (!cancelled) {
				evtType = xp.next();
				switch (evtType) {
				case 2: // start tag
					String tagName = xp.getName();
					if ("response".equals(tagName)) {
						response = new DataMap();
					} else {
						response.put(tagName, xp.nextText());
					}
					
					break;
				
				case 1: // end of document
					return response;
				}
			}
		} catch (Exception ex) {
			throw new TaskException("error parsing unique id xml.", ex);
		}

		return response;
	}

	public final DataMap getResponse() {
		return response;
	}
}
