/*
 * Asks the ad service for an ad matching a track, signed with the API key and secret, and parses
 * the XML answer into a menu entry holding the id, click target, text and image URLs. When an
 * image URL is given, the first one is downloaded and decoded into the entry's icon. Cancellation
 * is checked before the request and again after the download.
 */
package com.pelvazo.id3;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.xmlpull.v1.XmlPullParser;

import app.framework.core.error.TaskException;
import app.framework.core.task.Task;
import app.framework.core.task.TaskMonitor;

import ui.toolkit.core.app.UiManager;

import com.pelvazo.app.ApiRequest;
import com.pelvazo.app.AppContext;
import com.pelvazo.cache.Track;
import com.pelvazo.lyrics.MenuEntry;

/**
 * Fetches an ad for a track. The service answers <ad id=".." click="url"><text>..</text>
 * <image>url</image></ad>, or an empty <ad/> when it has none.
 */
public final class AdRequest extends Task {
	private final Track track;
	private MenuEntry content;

	public AdRequest(Track track) {
		this.track = track;
	}

	public final void execute(TaskMonitor monitor) throws TaskException {
		super.execute(monitor);
		if (cancelled)
			return;

		ApiRequest request = new ApiRequest(AppContext.getSettings().get("service.url.get_ad"));
		request.addParam("artist", track.artist);
		request.addParam("album", track.album);
		request.addParam("title", track.title);
		request.addParam("user", AppContext.getOwnerId());
		request.addParam("device", AppContext.getSettings().get("device.id"));
		String url = request.buildSignedUrl(AppContext.getSettings().get("api.key"),
				AppContext.getSettings().get("api.secret"));

		byte[] xml = AppContext.newHttpRequest().fetch(url, null);
		if (xml == null || xml.length == 0)
			throw new TaskException(UiManager.getText("error_ad_dl"));
		if (cancelled)
			return;

		MenuEntry ad = new MenuEntry();
		ad.items = new Vector();
		try {
			XmlPullParser xp = AppContext.parseXml(xml);
			for (int tag = xp.next(); tag != XmlPullParser.END_DOCUMENT; tag = xp.next()) {
				if (tag != XmlPullParser.START_TAG)
					continue;
				// The id goes into summary and the click URL into title; nextText moves the parser
				// past each text and image element.
				if ("ad".equals(xp.getName())) {
					ad.summary = xp.getAttributeValue(null, "id");
					ad.title = xp.getAttributeValue(null, "click");
				} else if ("text".equals(xp.getName())) {
					ad.subtitle = xp.nextText();
				} else if ("image".equals(xp.getName())) {
					ad.items.addElement(xp.nextText());
				}
			}
		} catch (Exception e) {
			throw new TaskException(UiManager.getText("error_ad_parsing"), e);
		}
		// An empty <ad/> has no id, so content stays null and getContent reports no ad.
		if (ad.summary == null)
			return;
		// Only the first image URL is fetched and decoded.
		if (ad.items.size() > 0) {
			byte[] image = AppContext.newHttpRequest().fetch((String) ad.items.elementAt(0), null);
			ad.icon = Image.createImage(image, 0, image.length);
		}
		// Set last, so any failure that throws earlier leaves content null.
		content = ad;
	}

	/** The ad, or null when the service had none. */
	public final MenuEntry getContent() {
		return content;
	}
}
