package com.pelvazo.app;

import a.a.a.a.g;
import a.a.a.a.i;

import b.a.a.a.bc;
import b.a.a.a.v;

import com.pelvazo.actions.RootFrameListener;
import com.pelvazo.browse.PlaybackController;
import com.pelvazo.cache.LibraryStore;
import com.pelvazo.id3.AppNotifier;
import com.pelvazo.id3.HungamaChargeTask;
import com.pelvazo.id3.LyricsParser;
import com.pelvazo.lyrics.RowTable;
import com.pelvazo.storage.LyricsRecord;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Static holder for app-wide settings, caches, library and playback state. init must run first;
 * before that, settings is null and its readers throw.
 */
public final class AppContext {

	private static a.a.a.h.c settings;
	private static a.a.a.f.b_2 miscCache;
	private static LibraryStore library;
	private static com.pelvazo.browse.PlaybackController state;
    private static Timer timer;
    private static TimerTask timerTask;
    private static AppNotifier notifier;
    private static bc popup;

	public static String locale = null;

	public static void init() {
		// SETTINGS
        a.a.a.h.c baseSettings = new a.a.a.h.a_2("appconfig");
        a.a.a.h.c defaultSettings = new a.a.a.h.b_2();
        a.a.a.h.d configSettings = new a.a.a.h.d(new g("app.properties"));
        configSettings.a(true);
        baseSettings.a(defaultSettings);
        defaultSettings.a(configSettings);
        settings = baseSettings;

		// CACHE
		miscCache = new a.a.a.f.a_2("miscCache");

		library = new LibraryStore();
		state = new com.pelvazo.browse.PlaybackController();

		// A stored locale is used as is. Otherwise the device locale is tried, and only an
		// exception triggers the two-letter retry, e.g. "pt-BR" becomes "pt". locale stays null
		// when no bundle is found, but loc is still passed on.
		String loc = settings.a("locale");
		if (loc == null) {
			loc = System.getProperty("microedition.locale");
			try {
				// we may not have strings for the user's locale
				byte[] raw = a.a.a.i.a_2.b("/i18n/messages." + loc
						+ ".properties");
				if (raw.length == 0) {

				} else {
					locale = loc;
				}
			} catch (Exception e) {
				try {
					if (loc.length() > 2) {
						loc = loc.substring(0, 2);
					}
					byte[] raw = a.a.a.i.a_2.b("/i18n/messages." + loc
							+ ".properties");
					if (raw.length == 0) {

					} else {
						locale = loc;
					}
				} catch (Exception e1) {}
			}
		} else {
			locale = loc;
		}
		
		// The device property may be null.
		if (loc==null) {
			loc="en";
		}
		b.a.a.d.d.d(loc);

		FileSystemRegistry.addFileSystemListener(new RootChangeListener());

		a.a.a.a.a_2.a(settings.b("service.timeout"));

		if (settings.c("lights.enabled")) {
			startLights();
		}
	}

	public static AppNotifier getNotifier() {
		if(notifier == null){
			notifier = new AppNotifier("YOUR_ANALYTICS_API_KEY");
		}
		return notifier;
	}

	/**
	 * Uses the timer field directly, so getTimer must have created it first. The task runs after 2
	 * s, then every 4 s.
	 */
	public static void startLights() {

		// see if this is a Nokia device with the proper class lying around

		try {
			Class c = Class.forName("com.nokia.mid.ui.DeviceControl");
			if (null != c) {
				timerTask = new BacklightTask();
				timer.schedule(timerTask, 2000L, 4000L);
			}
		} catch (ClassNotFoundException e) {}
	}

	/**
	 * Cancels only the task; the timer itself keeps running. Calling this twice does nothing more.
	 */
	public static void stopLights() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	public static String getOwnerId() {
		return settings.a("ownerId");
	}

	// TRIAL BEGIN

	public static boolean isTrialActive() {

		// A missing firstrun.time or hours setting makes parse throw NumberFormatException.
		long startTimeTrial = Long.parseLong(settings
				.a("firstrun.time"));

		int hoursTrial = Integer.parseInt(settings
				.a("hungama.trial_hours"));
		int hoursLast = Integer.parseInt(settings
				.a("hungama.subcheck_window_hours"));
		// The 60L forces long arithmetic, so large hour counts do not overflow int. For example,
		// 48 h gives 172,800,000 ms.
		long millisTrial = hoursTrial * 60L * 60 * 1000;
		long millisLastCheck = hoursLast * 60L * 60 * 1000;

		String lastSubCheck = settings.a("hungama.last.subcheck");
		if (lastSubCheck == null) {
			// -1 means no check yet, so the window test is skipped.
			lastSubCheck = "-1";
		}
		long lastSubCheckLong = Long.parseLong(lastSubCheck);

		long timeNow = System.currentTimeMillis();
		if ((timeNow - startTimeTrial) < millisTrial) {
			return true;
		}

		if (lastSubCheckLong > -1
				&& (timeNow - lastSubCheckLong) < millisLastCheck) {
			return true;
		}

		// Returns false at once; the charge task reports to the handler later.
		AppContext.showPopup(b.a.a.d.d.e("sub.checking"));

		SubscriptionHandler handler = new SubscriptionHandler();
		a.a.a.a.a_2.a(new HungamaChargeTask(), handler);
		return false;
	}

	// TRIAL END

	public static Timer getTimer() {
		// Created lazily, without synchronization.
		if (timer == null) {
			timer = new Timer();
		}
		return timer;
	}

	public static a.a.a.h.c getSettings() {
		return settings;
	}

	public static void resetState() {
		b.a.a.d.d.a().b();
		AppContext.setXmlListener(new RootFrameListener());
	}

	/**
	 * Playback is stopped before the swap. Holders of the old LibraryStore keep a stale copy.
	 */
	public static void resetLibrary() {
		com.pelvazo.browse.PlaybackController s = AppContext.state;
		if (s != null) {
			s.cancelTasks();
			s.closePlayer();
		}
		library = new LibraryStore();
	}

	public static LibraryStore getLibrary() {
		return library;
	}

	public static void setLibrary(LibraryStore lib) {
		library = lib;
	}

	public static com.pelvazo.browse.PlaybackController getSessionState() {
		return state;
	}

	// CACHE

	public static Image loadArt(String artist, String album) {
		// The key "artist_album_art" must match the one used by saveArt. Any Throwable while
		// decoding, OutOfMemoryError included, deletes the record.
		a.a.a.c.b_2 rec = miscCache.a(artist + "_" + album + "_art");
		if (rec == null) {
			return null;
		}
		byte[] raw = rec.c();
		if (raw == null || raw.length == 0) {
			return null;
		}
		try {
			return Image.createImage(raw, 0, raw.length);
		} catch (Throwable t) {
			// the image data may be corrupt; delete the record
			miscCache.a(artist + "_" + album + "_art", true);
			return null;
		}
	}

	public static void saveArt(byte[] raw, String artist, String album) {
		miscCache.a(artist + "_" + album + "_art", new a.a.a.c.a_2(artist
				+ "_" + album + "_art", raw), true);
	}

	// XML

	public static b.b.b.a_2 parseXml(byte[] xml)
			throws a.a.a.e.b_2 {
		return parseXmlStream(new ByteArrayInputStream(xml));
	}

	private static b.b.b.a_2 parseXmlStream(
			InputStream in) throws a.a.a.e.b_2 {
		b.b.b.a_2 p = new b.b.b.a_2();
		try {
			p.a(in, "UTF-8");
		} catch (b.b.a.b_2 e) {
			throw new a.a.a.e.b_2("Failed to load XML parser", e);
		}
		return p;
	}

	// LYRICS

	public static void saveLyrics(byte[] raw, String artist, String title,
			RowTable rt) {
		// The page index and size are stored next to the raw bytes; loadLyrics parses only the raw
		// bytes.
		LyricsRecord rec = new LyricsRecord(artist + "_"
				+ title + "_lyrics", raw, rt.pageIndex, rt.pageSize);
		a.a.a.i.b_2.a("lyrics", rec, true);
	}

	public static RowTable loadLyrics(String artist, String title) {
		LyricsRecord rec = (LyricsRecord) a.a.a.i.b_2
				.a("lyrics", artist + "_" + title + "_lyrics",
						new LyricsRecord());
		if (rec == null || rec.c() == null) {
			return null;
		}
		byte[] raw = rec.c();
		try {
			// On a parse failure the record is kept, unlike corrupt art.
			return LyricsParser.parse(raw);
		} catch (a.a.a.e.b_2 ex) {
			// cached data is invalid
			return null;
		}
	}

	public static void deleteLyrics(String artist, String title) {
		a.a.a.i.b_2.a("lyrics", artist + "_" + title
				+ "_lyrics");
	}

	public static void saveLanguageList(byte[] xml) {
		miscCache.a("languagelist", new a.a.a.c.a_2(
				"languagelist", xml), true);
	}

	public static byte[] loadLanguageList() {
		a.a.a.c.b_2 rec = miscCache.a("languagelist");
		if (rec == null) {
			return null;
		}
		return rec.c();
	}

	/**
	 * Queues a DelayedCallback with no delay.
	 */
	public static void scheduleRefresh() {
		DelayedCallback callback = new DelayedCallback(0L);
		b.a.b.c.a_2.a.a(callback);
	}

	/**
	 * Each occurrence becomes one space; for example ("a--b", "--") gives "a b". str must not be
	 * empty or " ", since the match would then repeat forever.
	 */
	public static String removeAllOccurrences(String input, String str) {
		int index;
		while ((index = input.indexOf(str)) != -1) {
			input = input.substring(0, index) + " "
					+ input.substring(index + str.length());
		}
		return input;
	}

	public static a.a.a.g.c applyUserAgent(
			a.a.a.g.c request) {
        MIDlet midlet = (MIDlet) a.a.a.d.a_2.b();
		// A missing system property appears as "null" in the header.
		request.a("PelvaZo-Agent", "MediaPlayer-"
				+ midlet.getAppProperty("MIDlet-Version") + "/"
				+ settings.a("device.id") + "/"
				+ System.getProperty("microedition.platform")
				+ " Profile/" + System.getProperty("microedition.profiles")
				+ " Configuration/"
				+ System.getProperty("microedition.configuration")
				+ "; " + System.getProperty("device.model") + "; "
				+ System.getProperty("software.version") + "; "
				+ System.getProperty("microedition.locale"));
		return request;
	}

	public static a.a.a.g.c newHttpRequest() {
		return applyUserAgent(new a.a.a.g.c());
	}
	
	// ALERTS
	
	public static void showLoading() {
		showPopup(b.a.a.d.d.e("loading.alert"));
	}
	
	public static void showPopup(String message) {
		// Any open popup is closed first, so at most one is shown.
		if(popup != null) {
			popup.aa();
			popup = null;
		}
		popup = b.a.a.d.d.a("popupbox", -1, message, null, null, null, null, null);
		scheduleRefresh();
	}
	
	public static void hidePopup() {
		if(popup != null) {
			popup.aa();
		}
		popup = null;
		scheduleRefresh();
	}

	/**
	 * Out-of-memory errors get a fixed message, and a null cause shows nothing. For a_2.e.b_2
	 * causes, the a() text is appended after " >>> ".
	 */
	public static void reportError(i e) {
		Throwable t = e.c();
		if (t instanceof OutOfMemoryError) {
			b.a.a.d.d.a(b.a.a.d.d.e("out.of.memory.alert"));
			return;
		} else {
			if (t != null) {
				String extra = "";
				if (e.c() instanceof a.a.a.e.b_2 && ((a.a.a.e.b_2) e.c()).a() != null) {
					extra = " >>> " + ((a.a.a.e.b_2) e.c()).a();
				}
				b.a.a.d.d.a(e.c() + extra);
			}
		}
	}

	public static void reportFatalError(i e) {
		Throwable t = e.c();
		if (t instanceof OutOfMemoryError) {
			b.a.a.d.d.a(b.a.a.d.d.e("out.of.memory.alert"));
			return;
		}
		// getMessage may still be null when a cause exists.
		String msg = (t == null ? b.a.a.d.d.e("error.unknown") : e.c().getMessage());
		b.a.a.d.d.a(msg, 64, "!exit", null);
	}
	
	public static void setXmlListener(b.a.b.b.a_2 listener) {
		b.a.a.d.d.a().a(listener);
	}
	
	/**
	 * Returns null after an IllegalArgumentException, whose message is shown, or an
	 * OutOfMemoryError, after requesting garbage collection.
	 */
	public static v openConnection(String url, b.a.a.d.a.a_2 listener) {
		try {
			v conn = null;
			try {
				conn = b.a.a.d.d.a(url, listener);
				if(conn != null && listener != null) {
					conn.a(listener);
				}
			} catch (IllegalArgumentException e) {
				b.a.a.d.d.a(e.getMessage());
				return null;
			}
			return conn;
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		}
	}
}
