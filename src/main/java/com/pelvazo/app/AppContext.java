/*
 * Holds the application's shared state in static fields and sets it up in init, which has to run
 * first because many other methods read settings, miscCache or library without checking for null.
 * After init, screens and tasks call in for settings, the current LibraryStore and
 * PlaybackController, cached album art, lyrics and language lists, HTTP requests carrying the
 * agent header, and popup and error display. One field tracks the current popup, so showing a new
 * one dismisses the old, and each popup change queues a refresh through Worker. The trial check
 * reads timestamps from settings and, once they have expired, submits an asynchronous charge task
 * instead of answering directly.
 */
package com.pelvazo.app;

import app.framework.core.error.TaskException;
import app.framework.core.task.DataMap;
import framework.mobile.kit.tasks.TaskEvent;
import framework.mobile.kit.tasks.TaskQueue;

import ui.toolkit.core.widgets.PopupDialog;
import ui.toolkit.core.widgets.Screen;

import com.pelvazo.actions.RootFrameListener;
import com.pelvazo.browse.PlaybackController;
import com.pelvazo.cache.LibraryStore;
import com.pelvazo.id3.AppNotifier;
import com.pelvazo.id3.HungamaChargeTask;
import com.pelvazo.id3.LyricsParser;
import com.pelvazo.lyrics.RowTable;
import com.pelvazo.storage.LyricsRecord;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import core.kit.base.midlet.Application;
import core.kit.base.resource.Resources;
import lib.mobile.core.net.HttpRequest;
import mobile.framework.core.settings.Settings;
import mobile.framework.core.store.DataRecord;
import mobile.framework.core.store.RecordCache;
import mobile.framework.core.store.RecordStorage;
import mobile.framework.core.store.StoreRecord;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;
import ui.markup.engine.data.model.DataNode;
import ui.toolkit.core.app.UiManager;
import ui.toolkit.events.frames.FrameListener;
import ui.toolkit.events.jobs.Worker;

public final class AppContext {

	private static Settings settings;
	private static RecordCache miscCache;
	private static LibraryStore library;
	private static com.pelvazo.browse.PlaybackController state;
    private static Timer timer;
    private static TimerTask timerTask;
    private static AppNotifier notifier;
    private static PopupDialog popup;

	public static String locale = null;

	public static void init() throws IOException {
		// SETTINGS
        Settings baseSettings = new Settings("appconfig");
        Settings defaultSettings = new Settings();
        Settings configSettings = new Settings(new DataMap("app.properties"));
        configSettings.setReadOnly(true);
        // Links three layers with setDefaults: the persisted "appconfig" store, then an in-memory
        // Settings, then the values from app.properties, which are marked read-only.
        baseSettings.setDefaults(defaultSettings);
        defaultSettings.setDefaults(configSettings);
        settings = baseSettings;

		// CACHE
		miscCache = new RecordCache("miscCache");

		library = new LibraryStore();
		state = new com.pelvazo.browse.PlaybackController();

		// The "locale" setting wins outright; without it, the device locale is tried against the
		// bundled message files.
		String loc = settings.get("locale");
		if (loc == null) {
			loc = System.getProperty("microedition.locale");
			try {
				// we may not have strings for the user's locale
				byte[] raw = Resources.open("/i18n/messages." + loc
						+ ".properties");
				// An empty file leaves the locale field null, but loc is still passed to UiManager
				// below.
				if (raw.length == 0) {

				} else {
					locale = loc;
				}
			} catch (Exception e) {
				// The full locale failed to open, so only its first two characters are tried; for
				// example "en-US" becomes "en".
				try {
					if (loc.length() > 2) {
						loc = loc.substring(0, 2);
					}
					byte[] raw = Resources.open("/i18n/messages." + loc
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
		
		// The UI falls back to "en" only when no locale could be read at all; the public locale
		// field can stay null even then.
		if (loc==null) {
			loc="en";
		}
		UiManager.setLocale(loc);

		FileSystemRegistry.addFileSystemListener(new RootChangeListener());

		TaskQueue.setTimeout(settings.getInt("service.timeout"));

		// The backlight task runs only when the lights.enabled setting is true.
		if (settings.getBoolean("lights.enabled")) {
			startLights();
		}
	}

	/**
	 * Writes the settings to their record store; does nothing before init.
	 */
	public static void flush() {
		if (settings != null) {
			settings.flush();
		}
	}

	/**
	 * The notifier is created on first use and reused after that.
	 */
	public static AppNotifier getNotifier() {
		if(notifier == null){
			notifier = new AppNotifier("YOUR_ANALYTICS_API_KEY");
		}
		return notifier;
	}

	public static void startLights() {

		// see if this is a Nokia device with the proper class lying around

		try {
			// Class.forName throws when the class is absent, so the task is scheduled only on
			// devices that provide it; it first runs after 2 seconds and then every 4 seconds.
			Class c = Class.forName("com.nokia.mid.ui.DeviceControl");
			if (null != c) {
				timerTask = new BacklightTask();
				timer.schedule(timerTask, 2000L, 4000L);
			}
		} catch (ClassNotFoundException e) {}
	}

	/**
	 * Cancelling and clearing the field lets a later startLights schedule a new task, because a
	 * cancelled TimerTask cannot be scheduled again.
	 */
	public static void stopLights() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	public static String getOwnerId() {
		return settings.get("ownerId");
	}

	// TRIAL BEGIN

	public static boolean isTrialActive() {

		// Parsing throws NumberFormatException if firstrun.time or either hour setting is missing
		// or not numeric.
		long startTimeTrial = Long.parseLong(settings
				.get("firstrun.time"));

		int hoursTrial = Integer.parseInt(settings
				.get("hungama.trial_hours"));
		int hoursLast = Integer.parseInt(settings
				.get("hungama.subcheck_window_hours"));
		// The 60L makes the product a long, so large hour counts cannot overflow int; for example,
		// 72 trial hours gives 72 * 3,600,000 = 259,200,000 ms.
		long millisTrial = hoursTrial * 60L * 60 * 1000;
		long millisLastCheck = hoursLast * 60L * 60 * 1000;

		String lastSubCheck = settings.get("hungama.last.subcheck");
		// A missing last-check time becomes -1, which turns off the second window below.
		if (lastSubCheck == null) {
			lastSubCheck = "-1";
		}
		long lastSubCheckLong = Long.parseLong(lastSubCheck);

		long timeNow = System.currentTimeMillis();
		if ((timeNow - startTimeTrial) < millisTrial) {
			return true;
		}

		// A check recorded inside the window also passes; for example, with a 24-hour window and
		// the last check 10 hours ago, this returns true.
		if (lastSubCheckLong > -1
				&& (timeNow - lastSubCheckLong) < millisLastCheck) {
			return true;
		}

		// Otherwise the answer is deferred: a popup is shown and HungamaChargeTask runs on the
		// task queue, with SubscriptionHandler receiving its outcome, so the caller gets false
		// now.
		AppContext.showPopup(UiManager.getText("sub.checking"));

		SubscriptionHandler handler = new SubscriptionHandler();
		TaskQueue.submit(new HungamaChargeTask(), handler);
		return false;
	}

	// TRIAL END

	public static Timer getTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		return timer;
	}

	public static Settings getSettings() {
		return settings;
	}

	/**
	 * Empties the navigation stack and then pushes a new root screen, so that screen is the only
	 * one left.
	 */
	public static void resetState() {
		UiManager.getNavigator().clear();
		AppContext.showScreen(new RootFrameListener());
	}

	public static void resetLibrary() {
		// Work and playback of the current session are stopped before the library is replaced, so
		// nothing keeps using the old tracks.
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
		// Art is stored under the key artist + "_" + album + "_art"; for example, artist "Queen"
		// and album "Jazz" give "Queen_Jazz_art".
		StoreRecord rec = miscCache.get(artist + "_" + album + "_art");
		if (rec == null) {
			return null;
		}
		byte[] raw = rec.getData();
		if (raw == null || raw.length == 0) {
			return null;
		}
		try {
			// Throwable is caught rather than Exception, so errors raised while decoding, such as
			// running out of memory, also lead to removal.
			return Image.createImage(raw, 0, raw.length);
		} catch (Throwable t) {
			// the image data may be corrupt; delete the record
			miscCache.remove(artist + "_" + album + "_art", true);
			return null;
		}
	}

	public static void saveArt(byte[] raw, String artist, String album) {
		miscCache.put(artist + "_" + album + "_art", new DataRecord(artist
				+ "_" + album + "_art", raw), true);
	}

	// XML

	public static KXmlParser parseXml(byte[] xml)
			throws TaskException {
		// The parser is only attached to the input, read as UTF-8; pulling events is left to the
		// caller, and a setup failure is rethrown as TaskException.
		return parseXmlStream(new ByteArrayInputStream(xml));
	}

	private static KXmlParser parseXmlStream(
			InputStream in) throws TaskException {
		KXmlParser p = new KXmlParser();
		try {
			p.setInput(in, "UTF-8");
		} catch (XmlPullParserException e) {
			throw new TaskException("Failed to load XML parser", e);
		}
		return p;
	}

	// LYRICS

	public static void saveLyrics(byte[] raw, String artist, String title,
			RowTable rt) {
		// The RowTable's pageIndex and pageSize are stored with the raw bytes under the key
		// artist_title_lyrics.
		LyricsRecord rec = new LyricsRecord(artist + "_"
				+ title + "_lyrics", raw, rt.pageIndex, rt.pageSize);
		RecordStorage.save("lyrics", rec, true);
	}

	public static RowTable loadLyrics(String artist, String title) {
		LyricsRecord rec = (LyricsRecord) RecordStorage
				.load("lyrics", artist + "_" + title + "_lyrics",
						new LyricsRecord());
		// A missing record, or one with no data, counts as not cached.
		if (rec == null || rec.getData() == null) {
			return null;
		}
		byte[] raw = rec.getData();
		try {
			return LyricsParser.parse(raw);
		} catch (TaskException ex) {
			// cached data is invalid
			return null;
		}
	}

	public static void deleteLyrics(String artist, String title) {
		RecordStorage.delete("lyrics", artist + "_" + title
				+ "_lyrics");
	}

	public static void saveLanguageList(byte[] xml) {
		miscCache.put("languagelist", new DataRecord(
				"languagelist", xml), true);
	}

	public static byte[] loadLanguageList() {
		StoreRecord rec = miscCache.get("languagelist");
		if (rec == null) {
			return null;
		}
		return rec.getData();
	}

	/**
	 * Queues a DelayedCallback with no delay.
	 */
	public static void scheduleRefresh() {
		DelayedCallback callback = new DelayedCallback(0L);
		Worker.push(callback);
	}

	/**
	 * Each occurrence of str is replaced by one space rather than removed, searching again from
	 * the start each time; for example, "a--b--c" with "--" becomes "a b c".
	 */
	public static String removeAllOccurrences(String input, String str) {
		int index;
		while ((index = input.indexOf(str)) != -1) {
			input = input.substring(0, index) + " "
					+ input.substring(index + str.length());
		}
		return input;
	}

	public static HttpRequest applyUserAgent(
			HttpRequest request) {
        MIDlet midlet = (MIDlet) Application.getInstance();
		// The header joins the app version, the device.id setting, platform, profile,
		// configuration, model, software version and locale; any system property the device lacks
		// appears as "null" in the text.
		request.setHeader("PelvaZo-Agent", "MediaPlayer-"
				+ midlet.getAppProperty("MIDlet-Version") + "/"
				+ settings.get("device.id") + "/"
				+ System.getProperty("microedition.platform")
				+ " Profile/" + System.getProperty("microedition.profiles")
				+ " Configuration/"
				+ System.getProperty("microedition.configuration")
				+ "; " + System.getProperty("device.model") + "; "
				+ System.getProperty("software.version") + "; "
				+ System.getProperty("microedition.locale"));
		return request;
	}

	public static HttpRequest newHttpRequest() {
		return applyUserAgent(new HttpRequest());
	}
	
	// ALERTS
	
	public static void showLoading() {
		showPopup(UiManager.getText("loading.alert"));
	}
	
	/**
	 * An existing popup is dismissed first, so at most one is tracked; a refresh is then queued so
	 * the screen redraws.
	 */
	public static void showPopup(String message) {
		if(popup != null) {
			popup.dismiss();
			popup = null;
		}
		popup = UiManager.showPopup("popupbox", -1, message, null, null, null, null, null);
		scheduleRefresh();
	}
	
	/**
	 * Works with no popup showing; the refresh is queued either way.
	 */
	public static void hidePopup() {
		if(popup != null) {
			popup.dismiss();
		}
		popup = null;
		scheduleRefresh();
	}

	/**
	 * Out-of-memory errors get a fixed message, and a null cause shows nothing. For TaskException
	 * causes, the getNested() text is appended after " >>> ".
	 */
	public static void reportError(TaskEvent e) {
		Throwable t = e.getError();
		if (t instanceof OutOfMemoryError) {
			UiManager.showMessage(UiManager.getText("out.of.memory.alert"));
			return;
		} else {
			if (t != null) {
				String extra = "";
				if (e.getError() instanceof TaskException && ((TaskException) e.getError()).getNested() != null) {
					extra = " >>> " + ((TaskException) e.getError()).getNested();
				}
				// The throwable's toString is shown, so its class name comes before its message.
				UiManager.showMessage(e.getError() + extra);
			}
		}
	}

	public static void reportFatalError(TaskEvent e) {
		Throwable t = e.getError();
		if (t instanceof OutOfMemoryError) {
			UiManager.showMessage(UiManager.getText("out.of.memory.alert"));
			return;
		}
		// A null cause shows the generic unknown-error text; otherwise the throwable's own message
		// is shown in an alert that offers the "!exit" command.
		String msg = (t == null ? UiManager.getText("error.unknown") : e.getError().getMessage());
		UiManager.alert(msg, 64, "!exit", null);
	}
	
	public static void showScreen(FrameListener listener) {
		UiManager.getNavigator().push(listener);
	}
	
	/**
	 * Returns null for a bad layout (after showing the message) or when memory runs out (after
	 * asking for garbage collection); the model is bound only when both screen and model are
	 * non-null.
	 */
	public static Screen openScreen(String layout, DataNode model) {
		try {
			Screen screen = null;
			try {
				screen = UiManager.loadScreen(layout, model);
				if(screen != null && model != null) {
					screen.bind(model);
				}
			} catch (IllegalArgumentException e) {
				UiManager.showMessage(e.getMessage());
				return null;
			}
			return screen;
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		}
	}
}
