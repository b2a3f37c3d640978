package com.pelvazo.midlet;

import com.pelvazo.app.AppContext;

import ui.toolkit.events.frames.FrameListener;

/**
 * The root frame: shown first, it starts the screens; it ends the program on "!exit", the action
 * of every exit prompt.
 */
public final class ScreenController implements FrameListener {
	private final PelvaZoMIDlet midlet;

	public ScreenController(PelvaZoMIDlet midlet) {
		this.midlet = midlet;
	}

	public final void show() {
		AppContext.resetState();
	}

	public final boolean handleCommand(Object command, Object[] args) {
		if ("!exit".equals(command)) {
			midlet.saveVolume();
			midlet.exit();
			return false;
		}
		return true;
	}

	public final void hide() {
	}
}
