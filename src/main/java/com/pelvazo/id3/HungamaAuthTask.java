/*
 * Requests a user id from an authentication service using the app id and client id held in
 * settings, parses the XML reply into a DataMap and, when the reply's code is "0" and it carries a
 * userid, saves that id under hungama.userid. The client id sent is the setting
 * HungamaClientIdTask writes.
 */
package com.pelvazo.id3;

import java.util.Hashtable;

import app.framework.core.error.TaskException;
import app.framework.core.task.DataMap;
import app.framework.core.task.Task;
import app.framework.core.task.TaskMonitor;
import com.pelvazo.app.AppContext;
import org.xmlpull.v1.XmlPullParser;

/**
 * Authenticates the device against the Hungama service and stores the
 * returned user id in the settings.
 */
public final class HungamaAuthTask extends Task {

	private DataMap authResponse;

	public HungamaAuthTask() {
	}

	@Override
	public final void execute(TaskMonitor monitor) throws TaskException {
		super.execute(monitor);
		if (cancelled)
			return;

		String base_url = AppContext.getSettings()
				.get("service.url.hungama_auth");

		// Hashtable rejects null values, so both settings must be present or put throws
		// NullPointerException before any request is made.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("appid", AppContext.getSettings().get(
				"hungama.appid"));
		params.put("cid", AppContext.getSettings().get(
				"hungama.clientid"));
		byte[] xml = AppContext.newHttpRequest().fetch(base_url, params);
		if (xml == null || xml.length == 0) {
			throw new TaskException("Failed to authenticate");
		}

		String debug = (new String(xml)).trim();

		// The parsed map stays available through getAuthResponse even when the code is not "0", so
		// callers can inspect a failed reply.
		this.authResponse = parseAuthResponse(xml);
		if (this.authResponse != null) {
			if ("0".equals(this.authResponse.getString("code")) && this.authResponse.getString("userid") != null) {
				// save hungama userid
				AppContext.getSettings().put("hungama.userid",
						this.authResponse.getString("userid"), true);
			}
		}
		
		if (cancelled) return;
	}

	/**
	 * A start tag named response creates the map; every other start tag stores its text under its
	 * own tag name, e.g. <code>0</code> becomes code = "0". Returns at end of document; if the
	 * task is cancelled mid-parse the partial map or null is returned.
	 */
	private DataMap parseAuthResponse(byte[] xmlResponse) throws TaskException {
		// parse the XML auth response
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
			// The raw reply is appended to the error message to show what failed to parse.
			String msg = xmlResponse != null ? " : " + new String(xmlResponse) : "";
			throw new TaskException("error parsing auth xml" + msg, ex);
		}

		return response;
	}

	public final DataMap getAuthResponse() {
		return authResponse;
	}
}
