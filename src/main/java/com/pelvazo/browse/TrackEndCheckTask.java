/*
 * Timer task that asks for an ad right away while the player screen is showing, and otherwise
 * schedules ads for later.
 */
package com.pelvazo.browse;

import java.util.TimerTask;

final class TrackEndCheckTask extends TimerTask {
	private final PlaybackController player;
	TrackEndCheckTask(PlaybackController player) {
		this.player = player;
	}
	
	public void run() {
		// Any error from the ad calls is swallowed and the task ends.
		try {
			if(player.isPlayerShowing()) {
				PlaybackController.requestAd(player);
			} else {
				PlaybackController.scheduleAdsOf(player);
			}
		} catch (Throwable e) {
		}
	}
}
