package com.pelvazo.app;

import javax.microedition.io.file.FileSystemListener;

/** The emulator never reports memory cards coming and going: this reports one as the device would. */
public class RootChangeListenerProbe {
	public void added() {
		new RootChangeListener().rootChanged(FileSystemListener.ROOT_ADDED, "e/");
	}
}
