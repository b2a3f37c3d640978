/*
 * Timer task that clears ad content, removes the current ads and schedules ads again, in that
 * order.
 */
package com.pelvazo.browse;

import java.util.TimerTask;

final class ResetPlaybackTask extends TimerTask {
	private final PlaybackController player;
	ResetPlaybackTask(PlaybackController player) {
		this.player = player;
	}
	
	public void run() {
		// Runs outside the try, so the clear happens even if rescheduling fails.
		PlaybackController.clearAdContentOf(player, null);
		try {
			player.clearAds();
			PlaybackController.scheduleAdsOf(player);
		} catch (Throwable e) {
		}
	}
}
