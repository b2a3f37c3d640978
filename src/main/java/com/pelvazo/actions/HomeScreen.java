/*
 * Shows the home screen and then drives a resumable chain of startup checks, one persisted setting
 * or static flag per step: a one-time hardware probe, locale choice, registration, a client id
 * confirmed by SMS, account verification, a version check, and then the first-run notice or the
 * library load. A step that needs the network shows a popup, submits a task with this screen as
 * listener and returns. onTaskEvent then closes the popup and, on success, calls runStartupChecks
 * again, so the chain resumes at the first step still missing. handleCommand routes navigation
 * commands from the layout and from alerts. That includes commands that alerts send back, such as
 * "startup.check", "deactivated(...)" and the upgrade commands. The static flags outlive any one
 * HomeScreen instance, so the steps they guard run at most once while the class stays loaded.
 */
package com.pelvazo.actions;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.pelvazo.app.AppContext;
import com.pelvazo.browse.Language;
import com.pelvazo.browse.PlaybackController;
import com.pelvazo.id3.HungamaAuthTask;
import com.pelvazo.id3.HungamaClientIdTask;
import com.pelvazo.id3.HungamaConfirmTask;
import com.pelvazo.id3.LanguageListTask;
import com.pelvazo.id3.LibraryScanner;
import com.pelvazo.id3.RegistrationTask;
import com.pelvazo.id3.VersionCheckTask;
import com.pelvazo.lyrics.StatusEntry;
import core.kit.base.error.ResourceException;
import core.kit.base.midlet.Application;
import core.kit.base.resource.Resources;
import framework.mobile.kit.tasks.TaskEvent;
import framework.mobile.kit.tasks.TaskListener;
import framework.mobile.kit.tasks.TaskQueue;
import app.framework.core.task.DataMap;
import external.Launcher;
import ui.toolkit.core.app.UiManager;
import ui.markup.engine.data.model.DataNode;
import ui.toolkit.core.widgets.PopupDialog;

/**
 * Codes from submitted tasks are handled as 100 for completion and 200, 300 or 400 for failure.
 * Any other code falls through onTaskEvent with no action.
 */
public final class HomeScreen extends BaseScreen implements TaskListener
{
	/**
	 * Popup of whichever step is current, replaced by each new step. Task events dismiss it, and
	 * the scan commands also null it.
	 */
	private PopupDialog popup;
	
	/**
	 * Set only by libraryLoaded. While it is false, each pass through the chain may show the
	 * first-run notice or start another library load.
	 */
	private static boolean loaded = false;
	/**
	 * Set as soon as the version task is submitted, so a later pass through the chain does not
	 * submit it again, even after the task fails.
	 */
	private static boolean versionChecked = false;
	/**
	 * Guards attaching the notifier to the application, so that happens only on the first pass
	 * that reaches the end of the chain.
	 */
	private static boolean homeShown = false;
	
	/**
	 * The layout token is the negation of "playlist.disabled": a false setting gives "true". The
	 * startup checks run after show(), so their popups appear above the home layout.
	 */
	public final void show()
	{
		DataNode tokens = new DataNode();
		tokens.put("playlist.enabled",
				(AppContext.getSettings().getBoolean("playlist.disabled") == false) + "");
		this.screen = AppContext.openScreen("home.xml", tokens);
		this.screen.show();

		this.runStartupChecks();
	}
	
	/**
	 * Every early return leaves the chain waiting on a task event or a command. That caller must
	 * invoke this method again, and the steps already satisfied are then skipped because their
	 * settings exist.
	 */
	private void runStartupChecks() {
		
		// The probe result is persisted, so it runs only until "hardware.checked" is stored, not
		// on every launch.
		if (AppContext.getSettings().getBoolean("hardware.checked") == false) {
			// The browser user-agent property takes priority over "User-Agent". When neither
			// exists, nothing is stored.
			if (System.getProperty("browser.header.user.agent") != null) {
				AppContext.getSettings().put("hardware.useragent", System.getProperty("browser.header.user.agent"), true);
			} else if (System.getProperty("User-Agent") != null) {
				AppContext.getSettings().put("hardware.useragent", System.getProperty("User-Agent"), true);
			}
			// YouTube is turned on only when some video protocol contains "rtsp". For example,
			// protocols {"http", "RTSP"} match after lowercasing. The loop condition stops at the
			// first match.
			if (AppContext.getSettings().getBoolean("youtube.dynamic_discovery.enabled")) {
				boolean enableYoutube = false;
				String[] protocols = Manager.getSupportedProtocols("video/3gpp");
				for (int i = 0; enableYoutube == false && i < protocols.length; i++) {
					if (protocols[i].toLowerCase().indexOf("rtsp") != -1) {
						enableYoutube = true;
					}
				}
				// The "video/3gp" content type is tried only when "video/3gpp" gave no rtsp
				// protocol.
				if (enableYoutube == false) {
					protocols = Manager.getSupportedProtocols("video/3gp");
					for (int i = 0; enableYoutube == false && i < protocols.length; i++) {
						if (protocols[i].toLowerCase().indexOf("rtsp") != -1) {
							enableYoutube = true;
						}
					}
				}
				// 0 means the rtsp permission is denied
				if (((MIDlet)Application.getInstance())
						.checkPermission("javax.microedition.io.Connector.rtsp") == 0) {
					enableYoutube = false;
				}
				// Only "true" is ever written. A negative probe leaves any earlier
				// "youtube.enabled" value untouched.
				if (enableYoutube) {
					AppContext.getSettings().put("youtube.enabled", "true", true);
				}
			}
			
			// Written even when dynamic discovery is off, so the probe is never retried.
			AppContext.getSettings().put("hardware.checked", "true", true);
		}
		
		// check the locale
		if (AppContext.locale == null) {
			// The chain stops here. It resumes only after a language is picked, because
			// "select_translate_language" posts "home".
			UiManager.getNavigator().post("select_language", null);
			return;
		}
				
		// make sure the app has been provisioned
		if (AppContext.getOwnerId() == null) {
			popup = UiManager.showPopup(null, -1, UiManager.getText("registration.wait"), null, null, null, null, null);
			TaskQueue.submit(new RegistrationTask(), this);
			return;
		}
		
		// see if we have a client id
		String clientId = AppContext.getSettings().get("hungama.clientid");
		// A missing client id starts HungamaClientIdTask. On success, its event handler sends the
		// confirming SMS.
		if (clientId == null) {
			popup = UiManager.showPopup(null, -1, UiManager.getText("registration.wait"), null, null, null, null, null);
			AppContext.scheduleRefresh();
			TaskQueue.submit(new HungamaClientIdTask(), this);
			return ;
		}

		// verify the account while no user id is stored
		String userId = AppContext.getSettings().get("hungama.userid");
		if (userId == null) {
			popup = UiManager.showPopup(null, -1, UiManager.getText("auth.verify.account"), null, null, null, null, null);
			AppContext.scheduleRefresh();
			TaskQueue.submit(new HungamaAuthTask(), this);
			return ;
		}
		
		// The version check does not return, so the rest of the chain goes on while the task runs.
		// Its alert may appear later, above the library popup.
		if (versionChecked == false && AppContext.getSettings().getBoolean("versioncheck.enabled")) {
			TaskQueue.submit(new VersionCheckTask(), this);
			versionChecked = true;
		}
		
		if (loaded == false) {
			// On first run, the data-usage alert's command "restorelibrary" loads the library once
			// the user acknowledges it. Time is stored in milliseconds as a string.
			if (AppContext.getSettings().getBoolean("passed.firstrun") == false) {
				UiManager.alert(UiManager.getText("datausage.notice"), 64, "restorelibrary", null);
				AppContext.getSettings().put("passed.firstrun", "true", true);
				AppContext.getSettings().put("firstrun.time", System.currentTimeMillis() + "", true);				
				AppContext.scheduleRefresh();
			} else {
				loadLibrary();				
			}		
		}
			
		if (homeShown == false) {
			homeShown = true;
			AppContext.getNotifier().attach(Application.getInstance());
		}
	}
	
	// Lets the library loader mark the library as loaded and close the loading popup.
	static void libraryLoaded(HomeScreen screen) {
		loaded = true;
		if (screen.popup != null) {
			screen.popup.dismiss();
		}
	}

	/**
	 * Shows the loading popup before starting the loader thread, so libraryLoaded has a popup to
	 * dismiss when it sets the loaded flag.
	 */
	private void loadLibrary() {
		popup = UiManager.showPopup(null, -1, UiManager.getText("loading.library"), null, null, null, null, null);
		new LibraryLoader(this).start();
	}

	/**
	 * Every matched command returns false. An unmatched command returns true, leaving it to the
	 * caller.
	 */
	public final boolean handleCommand(Object command, Object[] args)
	{
		if ("viewartists".equals(command))
		{
			// An empty library never opens the screen. During a scan, a message asks the user to
			// wait. Otherwise an alert offers "musicscan_view". The album, song and shuffle
			// commands use the same guard.
			if (AppContext.getLibrary().getTracks().size() == 0) {
				if (LibraryScanner.isRunning()) {
					UiManager.showMessage(UiManager.getText("library.notracks.scanning"));
				} else {
					UiManager.alert(UiManager.getText("library.notracks.prompt"), 768, "musicscan_view", "");
				}
				return false;
			}
			AppContext.showScreen(new ArtistsScreen());
			return false;
		}
		else if ("select_language".equals(command))
		{
			try {
				// Languages come from the bundled "locales.xml". If the resource fails or the list
				// is empty, no popup appears and the locale stays null.
				Language[] languages = LanguageListTask.parseLanguages(Resources.open("locales.xml"), false);
				if (languages.length > 0) {
					DataNode tokens = new DataNode();
					for (int i = 0; i < languages.length; i++) {
						tokens.put("languages", languages[i]);
					}
					popup = UiManager.showPopup("scroll", -1, UiManager.loadLayout("locale_selection_pop.xml", tokens),
							null, null, null, null, null);
					AppContext.scheduleRefresh();
				}
			} catch (ResourceException e) {}
			return false;
		}
		else if ("select_translate_language".equals(command))
		{
			if (popup != null) {
				popup.dismiss();
			}
			// args[0] is the chosen locale code. Persisting it lets later launches skip the
			// selection step in runStartupChecks.
			AppContext.locale = (String) args[0];
			UiManager.setLocale(AppContext.locale);
			AppContext.getSettings().put("locale", AppContext.locale, true);
			UiManager.getNavigator().post("home", null);
			return false;
		}
		else if ("viewalbums".equals(command))
		{
			if (AppContext.getLibrary().getTracks().size() == 0) {
				if (LibraryScanner.isRunning()) {
					UiManager.showMessage(UiManager.getText("library.notracks.scanning"));
				} else {
					UiManager.alert(UiManager.getText("library.notracks.prompt"), 768, "musicscan_view", "");
				}
				return false;
			}
			AppContext.showScreen(new AlbumsScreen());
			return false;
		}
		else if ("viewsongs".equals(command))
		{
			if (AppContext.getLibrary().getTracks().size() == 0) {
				if (LibraryScanner.isRunning()) {
					UiManager.showMessage(UiManager.getText("library.notracks.scanning"));
				} else {
					UiManager.alert(UiManager.getText("library.notracks.prompt"), 768, "musicscan_view", "");
				}
				return false;
			}
			AppContext.showScreen(new AllSongsScreen());
			AppContext.getNotifier().logEvent("Open All Songs", null);
			return false;
		}	
		else if ("restorelibrary".equals(command))
		{
			loadLibrary();
			return false;
		}
		else if ("shuffleall".equals(command))
		{
			// Shuffle does nothing once AppContext.isTrialActive() is false.
			if (AppContext.isTrialActive() == false) {
				return false;
			}
			if (AppContext.getLibrary().getTracks().size() == 0) {
				if (LibraryScanner.isRunning()) {
					UiManager.showMessage(UiManager.getText("library.notracks.scanning"));
				} else {
					UiManager.alert(UiManager.getText("library.notracks.prompt"), 768, "musicscan_view", "");
				}
				return false;
			}
			// The pending list is reset before the library's tracks are read in shuffle order, and
			// the player gets the resulting selection.
			AppContext.getLibrary().clearPending();
			Vector tracks = AppContext.getLibrary().rebuildTracks();
			AppContext.getLibrary().addPending(tracks);
			PlaybackController pc = AppContext.getSessionState();
			pc.setTracks(AppContext.getLibrary().getPending());
			AppContext.getNotifier().logEvent("Open Shuffle All Songs",null);
			AppContext.showScreen(new PlayerScreen(pc));
			return false;
		}
		else if ("playlists".equals(command))
		{
			AppContext.showScreen(new PlaylistsScreen());
			return false;
		}
		else if ("community".equals(command))
		{
			AppContext.showScreen(new CommunityScreen());
			return false;
		}
		else if ("community_player".equals(command))
		{
			// The player variant opens the same CommunityScreen as "community".
			AppContext.showScreen(new CommunityScreen());
			return false;
		}
		else if ("browser_closeapp".equals(command))
		{
			Application.getInstance().exit();
			return false;
		}
		else if ("musicscan".equals(command))
		{
			if (popup != null) {
				popup.dismiss();
				popup = null;
			}
			// The message is only informational. scan() is still called while a scan is running.
			if (LibraryScanner.isRunning()) {
				UiManager.showMessage(UiManager.getText("library.scanning"));
			}
			LibraryScanScreen.getInstance().scan();
			return false;
		}
		else if ("musicscan_view".equals(command))
		{
			if (popup != null) {
				popup.dismiss();
				popup = null;
			}
			// State is reset before the searching instance of the scan screen is shown.
			AppContext.resetState();
			AppContext.showScreen(LibraryScanScreen.getSearchingInstance());
			return false;
		}
		else if ("reset_lastscan".equals(command))
		{
			// Stores the current time in milliseconds as the last scan time, without scanning.
			AppContext.getSettings().put("lastscan.timestamp", "" + System.currentTimeMillis(), true);
			return false;
		}
		else if ("about".equals(command))
		{
			AppContext.showScreen(new HostScreen());
			return false;
		}
		else if ("blip_settings".equals(command))
		{
			AppContext.showScreen(new BlipSettingsScreen());
			return false;
		}
		else if ("settings".equals(command))
		{
			AppContext.showScreen(new SettingsScreen());
			return false;
		}
		else if ("handler".equals(command))
		{
			Launcher.handler.launch();
			return false;
		}
		else if ("help".equals(command))
		{
			AppContext.showScreen(new HelpScreen());
			return false;
		}
		else if ("register".equals(command))
		{
			AppContext.showScreen(new RegisterScreen());
			return false;
		}
		else if ("startup.check".equals(command))
		{
			runStartupChecks();
			return false;
		}
		else if ("upgrade_app_mandate".equals(command))
		{
			// args[0] is the URL that the mandatory-update alert placed inside
			// "upgrade_app_mandate(...)". The app exits after handing the URL to the platform. If
			// that fails, the alert can only lead to exit.
			String url = (String) args[0];
			try {
				((MIDlet)Application.getInstance())
					.platformRequest(url);
				Application.getInstance().exit();
			} catch (ConnectionNotFoundException e) {
				UiManager.alert(UiManager.getText("browser.launch.fail"), 64,
						"!exit", null);
				AppContext.scheduleRefresh();
			}
			return false;
		}
		else if ("upgrade_app_opt".equals(command))
		{
			// Same as the mandatory path, except a failed launch sends "startup.check", so the
			// user can continue with the old version.
			String url = (String) args[0];
			try {
				((MIDlet)Application.getInstance())
					.platformRequest(url);
				Application.getInstance().exit();
			} catch (ConnectionNotFoundException e) {
				UiManager.alert(UiManager.getText("browser.launch.fail"), 64,
						"startup.check", null);
				AppContext.scheduleRefresh();
			}
			return false;
		}		
		else if ("deactivated".equals(command))
		{
			// args[0] is the "unqid" value from the verification response that produced
			// "deactivated(...)". HungamaConfirmTask sends it, and its event re-enters the chain.
			String code = (String) args[0];
			popup = UiManager.showPopup(null, -1, UiManager.getText("registration.wait"), null, null, null, null, null);
			TaskQueue.submit(new HungamaConfirmTask(code), this);
			AppContext.scheduleRefresh();
			return false;
		}
		else if ("moremusic".equals(command))
		{
			// Under MIDP, platformRequest returns true when the MIDlet must exit before the
			// request proceeds. Only then does the alert offer "browser_closeapp".
			String url = Launcher.buildUrl(AppContext.getSettings().get("hungama.music.url"));
			try {
				if (((MIDlet)Application.getInstance())
					.platformRequest(url)) {
					UiManager.alert(UiManager.getText("browser.launch"), 768,
							"browser_closeapp", "");
				}
			} catch (ConnectionNotFoundException e) {
				UiManager.alert(UiManager.getText("browser.launch.fail"), 64,
						"!exit", null);
				AppContext.scheduleRefresh();
			}
			return false;
		}
		return true;
	}

	public final void onTaskEvent(TaskEvent ev)
	{
		// After registration succeeds, the chain re-runs and, with an owner id now stored, moves
		// on to the client id step.
		if (ev.getSource() instanceof RegistrationTask) {
			switch(ev.getCode()) {
			case 100:
				if (popup != null) {
					popup.dismiss();
				}
				runStartupChecks();
				return;
			case 200:
			case 300:
			case 400:
				if (popup != null) {
					popup.dismiss();
				}
				UiManager.alert(UiManager.getText("registration.failed"), 64,
						"!exit", null);
				AppContext.scheduleRefresh();
				return;
			}
		}
		else if (ev.getSource() instanceof VersionCheckTask) {
			switch (ev.getCode()) {
			case 100:
				if (popup != null) {
					popup.dismiss();
				}
				// "outdated" triggers an update alert. The entry's enabled flag makes it
				// mandatory, and its value travels inside the command as the download URL. Any
				// other result lets the chain continue, since runStartupChecks did not wait for
				// this task.
				StatusEntry statusEntry = ((VersionCheckTask)ev.getSource()).getResult();
				if (statusEntry != null && statusEntry.name != null && statusEntry.name.equals("outdated")) {
					if (statusEntry.enabled) {
						UiManager.alert(UiManager.getText("mandatory.update.alert"), 
								768,
								"upgrade_app_mandate(" + statusEntry.value + ")", "!exit");
					} else {
						UiManager.alert(UiManager.getText("optional.update.alert"),
								768,
								"upgrade_app_opt(" + statusEntry.value + ")", "startup.check");
					}
				}
				AppContext.scheduleRefresh();
				return;
			case 200:
			case 300:
			case 400:
				if (popup != null) {
					popup.dismiss();
				}
				AppContext.scheduleRefresh();
				runStartupChecks();
				return;
			}
		}
		else if (ev.getSource() instanceof HungamaClientIdTask) {
			switch (ev.getCode()) {
			case 100:
				DataMap response = ((HungamaClientIdTask)ev.getSource()).getResponse();
				// The SMS step runs only when there is a response, its code is "0" and it carries
				// a "clientid". Every other case ends in an exit alert.
				if (response == null || "0".equals(response.getString("code")) == false ||
						response.getString("clientid") == null) {
					if (popup != null) {
						popup.dismiss();
					}
					// The server's own text is shown when present: code "5" and message "Busy"
					// give "[5] Busy". Otherwise the localized failure text is used.
					String error = null;
					if (response == null ||
							response.getString("message") == null ||
							response.getString("message").length() == 0) {
						error = UiManager.getText("registration.failed");
					} else {
						error = "[" + response.getString("code") + "] " + response.getString("message");
					}
					UiManager.alert(error, 64,
							"!exit", null);
					AppContext.scheduleRefresh();
					return;
				}
				// The SMS carries "NPDAUTH", the stored client id and the app id to the configured
				// short address. The ten-second sleep blocks this event thread before the chain
				// re-runs.
				MessageConnection connection = null;
				try {
					// attempt to send an sms
					connection = (MessageConnection) Connector.open(
							"sms://" + AppContext.getSettings().get("hungama.sms_address"));
					TextMessage msg = (TextMessage) connection.newMessage(
									MessageConnection.TEXT_MESSAGE);
					msg.setPayloadText("NPDAUTH " + AppContext.getSettings().get("hungama.clientid") +
							" " + AppContext.getSettings().get("hungama.appid"));
					connection.send(msg);
					try {
						Thread.sleep(10000);
					} catch (InterruptedException qe) {}
					
					if (popup != null) {
						popup.dismiss();
					}
					runStartupChecks();
					return;
				} catch (Exception e) {
					if (popup != null) {
						popup.dismiss();
					}
					UiManager.alert(UiManager.getText("registration.failed"), 64,
							"!exit", null);
					AppContext.scheduleRefresh();

				}
				finally {
					if (connection != null) {
						try { connection.close(); } catch (Exception ce) { }
					}
				}
				// Only the failure path reaches here, since the success path returns inside the
				// try block.
				if (popup != null) {
					popup.dismiss();
				}
				return;
			case 200:
			case 300:
			case 400:
				if (popup != null) {
					popup.dismiss();
				}
				UiManager.alert(UiManager.getText("registration.failed"), 64,
						"!exit", null);
				AppContext.scheduleRefresh();
				return;
			}
		} 
		else if (ev.getSource() instanceof HungamaAuthTask) {
			// Code 200 is reported as fatal and 300 gives the timeout alert. With code 100,
			// response code "0" continues the chain and "1" offers deactivation.
			HungamaAuthTask authTask = (HungamaAuthTask)ev.getSource();
		    switch(ev.getCode()) {
		    case 200:
				if (popup != null) {
					popup.dismiss();
				}
				AppContext.reportFatalError(ev);
				AppContext.scheduleRefresh();
				return;
		    case 300:
				if (popup != null) {
					popup.dismiss();
				}
				UiManager.alert(UiManager.getText("timeout.alert"), 64,
						"!exit", null);
				AppContext.scheduleRefresh();
				return;
		    case 100:
		    	if (popup != null) {
		    		popup.dismiss();
		    	}
		    	AppContext.scheduleRefresh();
		    	DataMap response = authTask.getAuthResponse();
		    	if (response == null) {
					UiManager.alert(UiManager.getText("auth.verify.problem"), 64,
							"!exit", null);				    		
		    		return;
		    	}
		    	// "0" means the account checks out, and re-running the chain proceeds to the
		    	// version check and library load.
		    	if ("0".equals(response.getString("code"))) {
		    		runStartupChecks();
		    		return;
		    	}
		    	if ("1".equals(response.getString("code"))) {
		    		// Accepting sends "deactivated(unqid)" back to handleCommand, and declining
		    		// exits.
		    		UiManager.alert(UiManager.getText("auth.verify.deactivate_prompt"),
		    				768,
		    				"deactivated(" + response.getString("unqid") + ")", "!exit");
		    		AppContext.scheduleRefresh();
		    		return;
		    	}
				String error = null;
				if (response == null ||
						response.getString("message") == null ||
						response.getString("message").length() == 0) {
					error = UiManager.getText("auth.verify.problem");
				} else {
					error = "[" + response.getString("code") + "] " + response.getString("message");
				}
				
				// Any other code clears the client and user ids, so the next pass through the
				// chain requests a new client id and verifies the account again.
				AppContext.getSettings().remove("hungama.clientid", true);
				AppContext.getSettings().remove("hungama.userid", true);
		    	UiManager.alert(error, 64,
						"startup.check", "");
				AppContext.scheduleRefresh();
				return;		    	
		    case 400:
		    	if (popup != null) {
		    		popup.dismiss();
		    	}
				UiManager.alert(UiManager.getText("auth.verify.problem"), 64,
						"!exit", null);
				AppContext.scheduleRefresh();
				return;
		    }
		}
		else if (ev.getSource() instanceof HungamaConfirmTask) {
			// Handles confirmation like verification, but it has no "1" branch. Any code other
			// than "0" clears the stored ids.
			HungamaConfirmTask confirmTask = (HungamaConfirmTask)ev.getSource();
		    switch(ev.getCode()) {
		    case 200:
				if (popup != null) {
					popup.dismiss();
				}
				AppContext.reportFatalError(ev);
				AppContext.scheduleRefresh();
				return;
		    case 300:
				if (popup != null) {
					popup.dismiss();
				}
				UiManager.alert(UiManager.getText("timeout.alert"), 64,
						"!exit", null);
				AppContext.scheduleRefresh();
				return;
		    case 100:
		    	if (popup != null) {
		    		popup.dismiss();
		    	}
		    	AppContext.scheduleRefresh();
		    	DataMap response = confirmTask.getResponse();
		    	if (response == null) {
					UiManager.alert(UiManager.getText("auth.verify.problem"), 64,
							"!exit", null);				    		
		    		return;
		    	}
		    	if ("0".equals(response.getString("code"))) {
		    		runStartupChecks();
		    		return;
		    	}
				String error = null;
				if (response == null ||
						response.getString("message") == null ||
						response.getString("message").length() == 0) {
					error = UiManager.getText("auth.verify.problem");
				} else {
					error = "[" + response.getString("code") + "] " + response.getString("message");
				}
				
				// Clearing both ids makes the next "startup.check" pass request a new client id
				// and verify the account again.
				AppContext.getSettings().remove("hungama.clientid", true);
				AppContext.getSettings().remove("hungama.userid", true);
		    	UiManager.alert(error, 64,
						"startup.check", "");
				AppContext.scheduleRefresh();
				return;		    	
		    case 400:
		    	if (popup != null) {
		    		popup.dismiss();
		    	}
				UiManager.alert(UiManager.getText("auth.verify.problem"), 64,
						"!exit", null);
				AppContext.scheduleRefresh();
				return;
		    }
		}
	}

}
