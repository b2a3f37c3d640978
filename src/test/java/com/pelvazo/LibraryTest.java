/*
 * Exercises scanning, browsing and reloading the library on a registered phone. Tests run in name
 * order and share one music folder and library: each adds files or settings on top of the last.
 * Later counts (6, then 8 tracks) therefore depend on the earlier tests having run.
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

import com.pelvazo.app.AppContext;

import framework.mobile.kit.tasks.TaskQueue;

/** Scan, load and browse the music library. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LibraryTest {
	@BeforeClass
	public static void start() throws Exception {
		bootRegistered();
	}

	@Test
	public void a_emptyLibraryOffersTheScanWhichFindsNothing() throws Exception {
		// Nothing has been scanned yet, so opening the artists view offers a scan, which finds no
		// files.
		post("viewartists");
		sees("Your library is empty. Scan for music now?");
		press("Yes");
		sees("PelvaZo will read your files to find music.");
		press("Yes");
		sees("Sorry, no music was found.");
		press("OK");
	}

	@Test
	public void b_scanFindsTaggedUntaggedAndWmaFiles() throws Exception {
		mp3("The Testers/First Light/02 Evening Song.mp3", "Evening Song", "The Testers", "First Light", 2, 1);
		mp3("The Testers/First Light/01 Morning Song.mp3", "Morning Song", "The Testers", "First Light", 1, 1);
		mp3("Nadia Vale/Tides.mp3", "Tides", "Nadia Vale", "Harbour", 1, 1);
		// This file has no tags; the test expects the title and artist to come from the file name
		// around the dash, with "unknown" as the album.
		mp3("Signal-Orbit Four.mp3", null, null, null, 0, 1);
		wma("lanterns.wma", "Lanterns", "Nadia Vale", "Harbour");
		File v1 = mp3("old.mp3", null, null, null, 0, 1);
		// Appends a 128-byte ID3v1 tag: "TAG", then the title at offset 3, the artist at 33, the
		// album at 63 and the genre byte at 127.
		try (FileOutputStream out = new FileOutputStream(v1, true)) {
			byte[] tag = new byte[128];
			System.arraycopy("TAGOld Song".getBytes(), 0, tag, 0, 11);
			System.arraycopy("Vintage".getBytes(), 0, tag, 33, 7);
			System.arraycopy("Archive".getBytes(), 0, tag, 63, 7);
			tag[127] = 3;
			out.write(tag);
		}
		// A file whose name starts with a dot must be skipped, and notes.txt is not music, so 6 of
		// the 8 files count.
		mp3(".hidden.mp3", "Hidden", "Nobody", "None", 1, 1);
		new File(music, "notes.txt").createNewFile();
		post("musicscan_view");
		sees("PelvaZo will read your files to find music.");
		press("Yes");
		sees("Finished! Found 6 tracks.");
		press("OK");
		String found = AppContext.getLibrary().getTracks().toString();
		assertTrue(found, found.contains("Lanterns on Harbour by Nadia Vale"));
		assertTrue(found, found.contains("Signal on unknown by Orbit Four"));
		assertTrue(found, found.contains("Old Song on Archive by Vintage"));
		assertFalse(found, found.contains("Hidden"));
		scan(6);
	}

	@Test
	public void c_browseArtistsAlbumsAndSongsPageByPage() throws Exception {
		// Two artists a page: the four artists split into two pages, with Previous offered only on
		// the second.
		AppContext.getSettings().put("artists.max_items", "2", false);
		post("viewartists");
		sees("Nadia Vale; Orbit Four;");
		assertFalse(commands().contains("Previous"));
		press("Next");
		sees("The Testers; Vintage;");
		assertTrue(commands().contains("Previous"));
		choose("The Testers");
		sees("Albums by The Testers");
		choose("First Light");
		sees("Songs on First Light");
		// Morning Song (track 1) must be listed before Evening Song (track 2), although it was
		// written later.
		assertTrue(text().indexOf("Morning Song") < text().indexOf("Evening Song"));
	}

	@Test
	public void d_restoreLoadsTheSavedLibraryAndAutoscanFollows() throws Exception {
		AppContext.getSettings().put("autoscan.enabled", "true", false);
		String before = setting("lastscan.timestamp");
		post("restorelibrary");
		// With autoscan on, loading the saved library is followed by a scan, which changes the
		// timestamp.
		waitFor("a background scan", () -> !before.equals(setting("lastscan.timestamp")));
		waitFor("the scanned library", () -> AppContext.getLibrary().getTracks().size() == 6);
		AppContext.getSettings().put("autoscan.enabled", "false", false);
		String scanned = setting("lastscan.timestamp");
		AppContext.resetLibrary();
		post("restorelibrary");
		waitFor("the saved library", () -> AppContext.getLibrary().getTracks().size() == 6);
		// Gives a scan that should not happen a second to change the timestamp before it is
		// checked.
		Thread.sleep(1000);
		assertEquals(scanned, setting("lastscan.timestamp"));
	}

	@Test
	public void e_memoryCardChangePromptsARescan() throws Exception {
		new com.pelvazo.app.RootChangeListenerProbe().added();
		sees("A memory card was added. Scan for music now?");
		press("Yes");
		sees("Finished! Found 6 tracks.");
		press("OK");
	}

	@Test
	public void f_aScanOutlastsTheServiceTimeout() throws Exception {
		// The task timeout is cut to 1, yet the scan must still finish; the finally block restores
		// the configured timeout for later tests.
		TaskQueue.setTimeout(1);
		try {
			scan(6);
		} finally {
			TaskQueue.setTimeout(AppContext.getSettings().getInt("service.timeout"));
		}
	}

	@Test
	public void g_upperCaseNamesAndVersion4FrameSizesAreRead() throws Exception {
		mp3("LOUD.MP3", "Loud", "Kai", "Shore", 1, 1);
		java.io.ByteArrayOutputStream frames = new java.io.ByteArrayOutputStream();
		frame24(frames, "COMM", "\0eng\0A long comment that the tagger wrote about where and when this song was recorded, "
				+ "who played on it, and what the band thought of it later, which takes well over a hundred bytes.");
		frame24(frames, "TIT2", "\0Dawn");
		frame24(frames, "TPE1", "\0Kai");
		frame24(frames, "TALB", "\0Shore");
		try (FileOutputStream out = new FileOutputStream(new File(music, "dawn.mp3"))) {
			// ID3v2.4 header: version 4, no flags, then the tag size written synchsafe in its last
			// two bytes.
			out.write(new byte[] { 'I', 'D', '3', 4, 0, 0, 0, 0, (byte) (frames.size() >> 7), (byte) (frames.size() & 127) });
			frames.writeTo(out);
			out.write(new byte[16000]);
		}
		// Two new files on top of the six from earlier tests.
		scan(8);
		String found = AppContext.getLibrary().getTracks().toString();
		assertTrue(found, found.contains("Loud on Shore by Kai"));
		assertTrue(found, found.contains("Dawn on Shore by Kai"));
	}

	/** An ID3v2.4 frame: its size is synchsafe, seven bits a byte. */
	static void frame24(java.io.ByteArrayOutputStream out, String id, String body) throws Exception {
		out.write(id.getBytes("ISO-8859-1"));
		// Frame size, synchsafe, then two zero flag bytes. A 150-byte body gives 1 and 22, which
		// read synchsafe is 128 + 22 = 150 but read as plain bytes is 256 + 22 = 278. The long
		// COMM body goes past 127, so only a synchsafe reader lands on the frames after it.
		out.write(new byte[] { 0, 0, (byte) (body.length() >> 7), (byte) (body.length() & 127), 0, 0 });
		out.write(body.getBytes("ISO-8859-1"));
	}
}
