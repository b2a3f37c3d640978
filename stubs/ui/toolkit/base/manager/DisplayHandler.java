package ui.toolkit.base.manager;

import unnamed.HandlerUIIFace;

/** Stand-in for the UI toolkit's display handler: tells the MIDlet when the UI is ready. */
public class DisplayHandler {
	private final HandlerUIIFace owner;

	public DisplayHandler(HandlerUIIFace owner, boolean fullScreen) {
		this.owner = owner;
	}

	public void ready() {
		owner.onReady();
	}
}
