/*
 * Shows video from a media Player directly on the toolkit canvas. setPlayer obtains the player's
 * VideoControl, binds it to the canvas in direct-video mode and makes it visible, reporting any
 * failure through the toolkit's error dialog. updateLayout keeps the video aligned to the
 * component's position, getVideoSize reports its display size, and dispose stops, hides and closes
 * the player before the base cleanup.
 */
package com.pelvazo.video;

import com.pelvazo.app.AppContext;

import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import ui.toolkit.base.components.MediaComponent;
import ui.toolkit.base.geom.Size;
import ui.toolkit.core.app.UiManager;

public final class VideoPlayer extends MediaComponent {
	private Player player;
	private VideoControl videoControl;

	public VideoPlayer() {
		super("video");
	}

	public final boolean open(String videoId, String videoTitle) {
		boolean val = super.open(videoId, videoTitle);
		return val;
	}

	/**
	 * Gives the native display size, or 0x0 with no VideoControl; positive youtube.video.width and
	 * height settings, e.g. 320 and 240, resize the video and are returned instead, unless
	 * resizing throws.
	 */
	public final Size getVideoSize(int style) {
		Size vs = new Size(this);

		if (this.videoControl != null) {
			vs.width = this.videoControl.getDisplayWidth();
			vs.height = this.videoControl.getDisplayHeight();

			// configured size overrides the native video size
			int width = AppContext.getSettings().getInt("youtube.video.width");
			int height = AppContext.getSettings().getInt("youtube.video.height");
			if ( (width > 0) &&
				 (height > 0)) {
				try {
					this.videoControl.setDisplaySize(width, height);
					vs.width = width;
					vs.height = height;
				} catch (MediaException e) {}
			}
		} else {
			vs.width = 0;
			vs.height = 0;
		}

		return vs;
	}

	public final void setPlayer(Player newPlayer) {
		this.player = newPlayer;

		if (this.player != null) {
			try {
				this.videoControl = (VideoControl)((Controllable) this.player).getControl("VideoControl");

				this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, UiManager.getCanvas());

				this.videoControl.setVisible(true);

			} catch (Exception ex) {
				ex.printStackTrace();
				String promptKey = "video_error";
				String errorPrompt = UiManager.getText(promptKey);
				UiManager.showError(errorPrompt, ex);
			}
		}

		this.refresh();
	}  //setPlayer

	/**
	 * Each step has its own try so a failing stop or hide still lets close and super.dispose run.
	 */
	public final void dispose() {
		if (this.player != null) {
			try {
				this.player.stop();
			} catch (Exception ex) {}
			if (this.videoControl != null) {
				try {
					this.videoControl.setVisible(false);
				} catch (Exception ex) {}
			}
			try {
				this.player.close();
			} catch (Exception ex) {}
		}

		super.dispose();

	}

	protected final void updateLayout() {
		super.updateLayout();
		if (this.videoControl != null) {
			int x = getX(), y = getY();
			System.out.println("setting video location to x/y");
			this.videoControl.setDisplayLocation(x, y);
		}
	}

}
