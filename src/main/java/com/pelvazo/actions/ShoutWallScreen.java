/*
 * Lists and posts the messages of one track's shoutwall through two queued tasks, both reporting
 * to onTaskEvent. show() only queues the list fetch; the screen opens when that result arrives,
 * showing the track title and one row per message. A post runs the second task and, once it is
 * accepted, calls show() again so the list is fetched anew.
 */
package com.pelvazo.actions;

import app.framework.core.task.DataMap;
import framework.mobile.kit.tasks.TaskEvent;
import framework.mobile.kit.tasks.TaskListener;
import framework.mobile.kit.tasks.TaskQueue;

import ui.markup.engine.data.model.DataNode;
import ui.toolkit.core.app.UiManager;

import com.pelvazo.app.AppContext;
import com.pelvazo.browse.CountryRow;
import com.pelvazo.cache.Track;
import com.pelvazo.id3.ShoutwallPostTask;
import com.pelvazo.id3.ShoutwallTask;

/**
 * The shoutwall of a track: lists its messages and posts a new one, then lists again.
 */
public final class ShoutWallScreen extends BaseScreen implements TaskListener {
	private final Track track;

	public ShoutWallScreen(Track track) {
		this.track = track;
	}

	public final void show() {
		AppContext.showLoading();
		TaskQueue.submit(new ShoutwallTask(track), this);
	}

	public final boolean handleCommand(Object command, Object[] args) {
		if ("shout_post".equals(command)) {
			String message = (String) args[0];
			// Null or blank text is refused with a prompt and nothing is queued; otherwise the
			// trimmed text is posted.
			if (message == null || message.trim().length() == 0) {
				UiManager.showMessage(UiManager.getText("shoutwall.enter_message"));
				return false;
			}
			AppContext.showPopup(UiManager.getText("shoutwall.posting"));
			TaskQueue.submit(new ShoutwallPostTask(track, message.trim()), this);
			return false;
		}
		return true;
	}

	public final void onTaskEvent(TaskEvent event) {
		switch (event.getCode()) {
		case 100:
			// Any source other than the list fetch is the post task, the only other task this
			// screen queues.
			if (event.getSource() instanceof ShoutwallTask) {
				DataNode params = new DataNode();
				params.put("title", track.title);
				DataMap[] shouts = ((ShoutwallTask) event.getSource()).getShouts();
				// Every message goes under the same "shouts" key, each wrapped as a row model.
				for (int i = 0; i < shouts.length; i++) {
					params.put("shouts", new CountryRow(shouts[i]));
				}
				this.screen = AppContext.openScreen("shoutwall.xml", params);
				if (this.screen != null) {
					this.screen.show();
				}
			} else if (((ShoutwallPostTask) event.getSource()).isPosted()) {
				show();
			} else {
				UiManager.showMessage(UiManager.getText("error_shoutwall_post"));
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
