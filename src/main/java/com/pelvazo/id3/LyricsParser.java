package com.pelvazo.id3;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

import app.framework.core.error.TaskException;
import app.framework.core.task.Task;
import app.framework.core.task.TaskMonitor;

import ui.toolkit.core.app.UiManager;

import com.pelvazo.app.ApiRequest;
import com.pelvazo.app.AppContext;
import com.pelvazo.cache.LibraryStore;
import com.pelvazo.cache.Track;
import com.pelvazo.lyrics.RowTable;

/**
 * Fetches the lyrics of a track, in a given language or (null) the default one. The service
 * answers
 * <lyrics groupId="7" count="2" page="1" pagesize="2" loading="false"><line time="0">..</line>
 * <line>..</line></lyrics>; a line without a time is untimed (-1), a negative count marks blocked
 * lyrics and a negative page size locked ones.
 */
public final class LyricsParser extends Task {
	private final Track track;
	private final String language;
	private byte[] rawData;
	private RowTable lyrics;

	public LyricsParser(Track track, String language) {
		this.track = track;
		this.language = language;
	}

	public final void execute(TaskMonitor monitor) throws TaskException {
		super.execute(monitor);
		if (cancelled)
			return;

		ApiRequest request = new ApiRequest(AppContext.getSettings().get("service.url.get_lyrics"));
		if (track.artist != null && !track.artist.equals(LibraryStore.unknownArtist))
			request.addParam("artist", track.artist);
		request.addParam("title", track.title);
		request.addParam("lang", language);
		request.addParam("user", AppContext.getOwnerId());
		request.addParam("device", AppContext.getSettings().get("device.id"));

		String url = request.buildSignedUrl(AppContext.getSettings().get("api.key"),
				AppContext.getSettings().get("api.secret"));
		byte[] xml = AppContext.newHttpRequest().fetch(url, null);
		if (xml == null || xml.length == 0)
			throw new TaskException(UiManager.getText("error_lyrics_dl"));
		if (cancelled)
			return;

		lyrics = parse(xml);
		rawData = xml;
	}

	public final RowTable getLyrics() {
		return lyrics;
	}

	public final String getLanguage() {
		return language;
	}

	public final byte[] getRawData() {
		return rawData;
	}

	/** Reads an answer of the lyrics service; rows hold the start time (a Long, ms) and the text. */
	public static RowTable parse(byte[] xml) throws TaskException {
		RowTable table = new RowTable();
		Vector rows = new Vector();
		try {
			XmlPullParser xp = AppContext.parseXml(xml);
			for (int tag = xp.next(); tag != XmlPullParser.END_DOCUMENT; tag = xp.next()) {
				if (tag != XmlPullParser.START_TAG)
					continue;
				if ("lyrics".equals(xp.getName())) {
					table.count = number(xp.getAttributeValue(null, "count"), 0);
					table.pageIndex = number(xp.getAttributeValue(null, "page"), 0);
					table.pageSize = number(xp.getAttributeValue(null, "pagesize"), 0);
					table.groupId = number(xp.getAttributeValue(null, "groupId"), -1);
					table.loading = "true".equals(xp.getAttributeValue(null, "loading"));
				} else if ("line".equals(xp.getName())) {
					long time = number(xp.getAttributeValue(null, "time"), -1);
					rows.addElement(new Object[] { new Long(time), format(xp.nextText()) });
				}
			}
		} catch (Exception e) {
			throw new TaskException(UiManager.getText("error_lyrics_parsing"), e);
		}
		table.rows = new Object[rows.size()][];
		rows.copyInto(table.rows);
		return table;
	}

	/** A tag value fit to show: trimmed, and empty for none. */
	public static String format(String value) {
		return value == null ? "" : value.trim();
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}
}
