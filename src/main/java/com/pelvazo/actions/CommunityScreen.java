/*
 * Builds the community menu and, on command, runs one of three service tasks (charts, a song or
 * album search, the country list) through the task queue, with this screen as the listener. Each
 * task's result arrives in onTaskEvent, which wraps it in a result-list model and opens the
 * results screen. showingResults records that a result list is up, so "back" reopens the menu here
 * instead of being passed on.
 */
package com.pelvazo.actions;

import app.framework.core.task.DataMap;
import framework.mobile.kit.tasks.TaskEvent;
import framework.mobile.kit.tasks.TaskListener;
import framework.mobile.kit.tasks.TaskQueue;

import ui.markup.engine.data.model.DataNode;
import ui.toolkit.core.app.UiManager;

import com.pelvazo.app.AppContext;
import com.pelvazo.browse.CountryResultList;
import com.pelvazo.browse.SearchResultList;
import com.pelvazo.id3.CountryListTask;
import com.pelvazo.id3.MusicChartsTask;
import com.pelvazo.id3.MuzeSearchTask;

/**
 * The community menu: charts (top songs, top artists), search for songs or albums, and the
 * countries, each result shown as a paged list; "back" from a result returns to the menu.
 */
public final class CommunityScreen extends BaseScreen implements TaskListener {
	/**
	 * True only once a results screen has opened; show() clears it, so "back" is handled here only
	 * from a result list.
	 */
	private boolean showingResults;

	public final void show() {
		showingResults = false;
		this.screen = AppContext.openScreen("community.xml", (DataNode) null);
		if (this.screen != null) {
			this.screen.show();
		}
		AppContext.getNotifier().logEvent("Opened Community", null);
	}

	/**
	 * Returns false for each command it acts on and true for the rest, including "back" while the
	 * menu itself is showing.
	 */
	public final boolean handleCommand(Object command, Object[] args) {
		if ("charts".equals(command)) {
			run(new MusicChartsTask((String) args[0], 30, null, null));
			return false;
		} else if ("search".equals(command)) {
			// args: "1" for albums, anything else for songs, then artist, album and title
			run(new MuzeSearchTask("1".equals(args[0]) ? 1 : 0, (String) args[1], (String) args[2], (String) args[3]));
			return false;
		} else if ("countries".equals(command)) {
			run(new CountryListTask());
			return false;
		} else if ("back".equals(command) && showingResults) {
			show();
			return false;
		}
		return true;
	}

	/**
	 * The loading indicator goes up before the task is queued; the queue reports back to
	 * onTaskEvent below.
	 */
	private void run(app.framework.core.task.Task task) {
		AppContext.showLoading();
		TaskQueue.submit(task, this);
	}

	public final void onTaskEvent(TaskEvent event) {
		switch (event.getCode()) {
		case 100:
			DataNode results;
			Object task = event.getSource();
			// The event source decides the model. Every task reaching here was queued by run(), so
			// anything that is neither charts nor search is the country list.
			if (task instanceof MusicChartsTask) {
				results = new SearchResultList(((MusicChartsTask) task).getCharts());
			} else if (task instanceof MuzeSearchTask) {
				DataMap[] found = ((MuzeSearchTask) task).getSongs();
				// An empty search shows a message and opens no screen, so showingResults keeps its
				// value and the menu stays.
				if (found.length == 0) {
					UiManager.showMessage(UiManager.getText("search.noresults"));
					return;
				}
				results = new SearchResultList(found);
			} else {
				results = new CountryResultList(((CountryListTask) task).getCountries());
			}
			this.screen = AppContext.openScreen("community_results.xml", results);
			// The flag is set only when the screen really opened, so a failed open leaves "back"
			// to be handled elsewhere.
			if (this.screen != null) {
				showingResults = true;
				this.screen.show();
			}
			break;
		case 200:
			AppContext.reportError(event);
			break;
		case 300:
			UiManager.showMessage(UiManager.getText("timeout.alert"));
			break;
		case 700:
			AppContext.hidePopup();
			break;
		}
	}
}
