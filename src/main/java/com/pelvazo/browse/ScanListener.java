package com.pelvazo.browse;

import ui.markup.engine.data.model.DataNode;

/**
 * The model of the scanning screen: the device, the folder or skipped file, and the last track
 * found.
 */
public final class ScanListener extends DataNode {
	public final void showDevice(String device) {
		put("scan.device", device);
	}

	public final void showStatus(String status) {
		put("scan.status", status);
	}

	public final void showTrack(String title, String artist) {
		put("scan.title", title);
		put("scan.artist", artist);
	}
}
