/*
 * Timer task that moves the progress display to the player's position as a fraction of its length,
 * skipping runs when no player is started.
 */
package com.pelvazo.browse;

import java.util.TimerTask;

import javax.microedition.media.Player;

final class PositionUpdateTask extends TimerTask {
	private final PlaybackController player;
	PositionUpdateTask(PlaybackController player) {
		this.player = player;
	}
	
	public void run() {
		if(PlaybackController.getPlayerOf(player) == null) return;
		if(PlaybackController.getPlayerOf(player).getState() != Player.STARTED) {
			return;
		}
		try {
			long position;
			// MMAPI reports both times in microseconds, so 30,000,000 of 120,000,000 gives
			// progress 0.25; an unknown media time skips this run.
			if((position = PlaybackController.getPlayerOf(player).getMediaTime()) == -1) return;
			// nor does an unknown duration
			if(PlaybackController.getPlayerOf(player).getDuration() == -1) return;
			player.setProgress((float)position / (float)(PlaybackController.getPlayerOf(player).getDuration()));
		} catch (Throwable e) {
		}
	}
}
