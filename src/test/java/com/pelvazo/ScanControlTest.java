/*
 * Drives the music scan from the menu over a library large enough that the scan is still running
 * when minimize, a second scan request and cancel arrive. The tests run in name order after a
 * single setup in start, so b_ begins only after a_ has seen its scan finish.
 */
package com.pelvazo;

import static com.pelvazo.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.pelvazo.id3.LibraryScanner;

/** A scan long enough to be minimized, asked for again and cancelled. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScanControlTest {
	@BeforeClass
	public static void start() throws Exception {
		bootRegistered();
		// 4000 files of 64 zero bytes, over 50 artist names, make the scan long; a_ expects all
		// 4000 to be counted.
		for (int i = 0; i < 4000; i++) {
			try (FileOutputStream out = new FileOutputStream(new File(music, "Song " + i + "-Artist " + i % 50 + ".mp3"))) {
				out.write(new byte[64]);
			}
		}
	}

	@Test
	public void a_minimizeGoesHomeAndASecondScanOnlySaysSo() throws Exception {
		post("musicscan_view");
		sees("PelvaZo will read your files to find music.");
		press("Yes");
		post("minimize");
		sees("The scan goes on in the background.");
		post("musicscan");
		sees("A scan is already running.");
		sees("Finished! Found 4000 tracks.");
		press("OK");
	}

	@Test
	public void b_cancelStopsTheScanAndGoesHome() throws Exception {
		post("musicscan_view");
		sees("PelvaZo will read your files to find music.");
		press("Yes");
		post("cancel");
		waitFor("the scan to stop", () -> !LibraryScanner.isRunning());
		sees("PelvaZo");
		// The wait gives a late finish message time to appear before the screen is checked for it.
		Thread.sleep(1000);
		assertFalse(text().contains("Finished"));
	}
}
