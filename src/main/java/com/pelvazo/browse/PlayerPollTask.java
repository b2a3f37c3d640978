/*
 * Timer task that asks the controller to update the lyric line, but only while a player exists and
 * is in the STARTED state.
 */
package com.pelvazo.browse;

import java.util.TimerTask;

import javax.microedition.media.Player;

final class PlayerPollTask extends TimerTask {
	private final PlaybackController player;
	PlayerPollTask(PlaybackController player) {
		this.player = player;
	}
	
	public void run() {
		if(PlaybackController.getPlayerOf(player) == null) return;
		if(PlaybackController.getPlayerOf(player).getState() != Player.STARTED) {
			return;
		}
		// Errors while updating are ignored, so the task stays scheduled for the next run.
		try {
			player.updateLyricLine();
		} catch (Throwable e) {
		}
	}
}
