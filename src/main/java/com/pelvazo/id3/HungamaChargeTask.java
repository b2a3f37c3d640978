/*
 * Sends either a subscription status request or a charge request for one offer to configured
 * service URLs, then parses the XML reply into a DataMap that callers read through getResult after
 * execute. Without an offer, the request parameters go into a signed URL fetched by a plain
 * request; with an offer, the signed parameters are POSTed to the charge URL. Status replies yield
 * code, message and, when code is "1", a Vector of ChargeItem under "subscriptions". Charge
 * replies are flattened into tag name to text pairs, and both kinds carry a "type" entry naming
 * which parser filled them.
 */
package com.pelvazo.id3;

import java.util.Vector;

import com.pelvazo.app.ApiRequest;
import com.pelvazo.app.AppContext;
import com.pelvazo.lyrics.ChargeItem;

import ui.toolkit.core.app.UiManager;
import org.xmlpull.v1.XmlPullParser;
import app.framework.core.error.TaskException;
import lib.mobile.core.net.HttpRequest;
import app.framework.core.task.DataMap;
import app.framework.core.task.Task;
import app.framework.core.task.TaskMonitor;

/**
 * If offer is null, will do a call to status, otherwise will do
 * a call to charging for a particular offer
 */
public final class HungamaChargeTask extends Task {
	/**
	 * Null selects the status call; a non-null offer selects the charge call and supplies its
	 * itemId and chargeId.
	 */
	private ChargeItem offer;
	
	/**
	 * Stays null if the task is cancelled before fetching; otherwise each parse method both
	 * assigns and returns it, so execute stores the same map.
	 */
	private DataMap result;
	
	/** Call status API */
	public HungamaChargeTask() {
	}

	/** Call charge API */
	public HungamaChargeTask(ChargeItem offer) {
		this.offer = offer;
	}

	@SuppressWarnings("unchecked")
	public void execute(TaskMonitor monitor) throws TaskException {
		super.execute(monitor);
		if(cancelled) { return; }
		
		// The settings key chosen here must match the branch below: for a charge call it is the
		// same URL the POST goes to.
		ApiRequest request = new ApiRequest(offer != null ? AppContext.getSettings().get("service.url.hungama_charge") : AppContext.getSettings().get("service.url.hungama_status"));
		request.addParam("appId", AppContext.getSettings().get("hungama.appid"));
		request.addParam("userId", AppContext.getSettings().get("hungama.userid"));
		if(offer != null) {
			request.addParam("subscription", offer.itemId);
			request.addParam("chargeId", offer.chargeId);
		}
		String deviceId = AppContext.getSettings().get("device.id");
		if(deviceId != null) {
			request.addParam("device", deviceId);
		}

		byte[] responseBytes = null;
		String urlStr = null;
		// Status sends everything in the signed URL; charge sends the signed parameters as the
		// POST body, with the user agent applied through applyUserAgent.
		if(offer == null) {
			urlStr = request.buildSignedUrl(AppContext.getSettings().get("api.key"), AppContext.getSettings().get("api.secret"));
			responseBytes = AppContext.newHttpRequest().fetch(urlStr, null);
		} else {
			urlStr = AppContext.getSettings().get("service.url.hungama_charge");
			responseBytes = AppContext.applyUserAgent(new HttpRequest("POST")).fetch(urlStr, request.signedParams(AppContext.getSettings().get("api.key"), AppContext.getSettings().get("api.secret")));
		}
		
		// A null or zero-length body fails the task instead of yielding an empty map.
		if(responseBytes == null || responseBytes.length == 0) {
			throw new TaskException("Failed to get response from charging/status api");
		} else {			
			if(offer == null) {
				this.result = parseStatus(responseBytes);
			} else {
				this.result = parseCharging(responseBytes);
			}
		}
		if(cancelled) { return; }				
	}

	private DataMap parseStatus(byte[] bytes) throws TaskException {		
		result = new DataMap();
		result.put("type", "status");	// our own synthetic status code
		try {
			XmlPullParser parser = AppContext.parseXml(bytes);
			Vector gotSubs = null;
			ChargeItem item = null;
			// Cancelling mid-parse leaves the loop and returns the partly filled map.
			while(!cancelled) {
				switch(parser.next()) {
				case 1: // end of document
					return result;
				case 2: // start tag
					if("code".equals(parser.getName())) {
						String code = parser.nextText();
						result.put("code", code);
						// A non-null gotSubs doubles as the flag that enables offer parsing, so
						// offers in a reply whose code is not "1" are ignored.
						if("1".equals(code)) {
							gotSubs = new Vector();
						}
					} else if("message".equals(parser.getName())) {
						result.put("message", parser.nextText());
					} else if(gotSubs != null && "offer".equals(parser.getName())) {
						// The sub_id, charge_id and other child tags fill this item, which is
						// appended when its offer end tag closes.
						item = new ChargeItem();
					} else if(gotSubs != null && "sub_id".equals(parser.getName())) {
						item.itemId = parser.nextText();
					} else if(gotSubs != null && "charge_id".equals(parser.getName())) {
						item.chargeId = parser.nextText();
					} else if(gotSubs != null && "sub_type".equals(parser.getName())) {
						item.type = parser.nextText();
					} else if(gotSubs != null && "sub_cost".equals(parser.getName())) {
						item.cost = parser.nextText();
					} else if(gotSubs != null && "sub_txt".equals(parser.getName())) {
						item.text = parser.nextText();
					}
					break;
				case 3: // end tag
					// The key is only set once sub_offer closes with at least one offer, so a
					// reply with no offers has no "subscriptions" entry.
					if(gotSubs != null && gotSubs.size() > 0 && "sub_offer".equals(parser.getName())) {
						result.put("subscriptions", gotSubs);
					}
					if(gotSubs != null && "offer".equals(parser.getName())) {
						gotSubs.addElement(item);
					}
					break;
				}
			}
		} catch(Exception e) {
			throw new TaskException(UiManager.getText("sub.unknownerror") + e, e);
		}
		return result;
	}

	private DataMap parseCharging(byte[] bytes) throws TaskException {		
		result = new DataMap();
		result.put("type", "charging");	// our own synthetic charging
		try {
			XmlPullParser parser = AppContext.parseXml(bytes);
			while(!cancelled) {
				switch(parser.next()) {
				case 1: // end of document
					return result;
				case 2: // start tag
					// Each start tag except response is stored by name with its text; a repeated
					// tag overwrites the earlier value.
					if(!"response".equals(parser.getName())) {
						result.put(parser.getName(), parser.nextText());
					}
					break;
				}
			}
		} catch(Exception e) {
			throw new TaskException(UiManager.getText("sub.unknownerror") + e, e);
		}
		return result;
	}
	
	public DataMap getResult() {
		return result;
	}
}
