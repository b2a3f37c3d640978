/*
 * Drives the MIDlet from tests. boot gives it a temporary home, starts the test server and the
 * headless emulator, and then stores the given settings. The other helpers read and act on
 * whatever Displayable the MIDlet's Display shows, reaching the emulator's private command
 * listeners and command lists by reflection. Each helper that looks for something on screen polls
 * through waitFor, which retries for up to 30 seconds. The mp3 and wma writers put tagged files
 * under the emulated music folder for a later scan to find.
 */
package com.pelvazo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import com.pelvazo.app.AppContext;

import core.kit.base.midlet.Application;
import server.Server;
import ui.toolkit.core.app.UiManager;

/**
 * Test helper: the MIDlet booted in the headless emulator with the server stand-in, and what a
 * person does with it: read the screen, press its commands, pick list entries, type in fields.
 */
public final class Phone {
	public static Server server;
	public static File home;
	/**
	 * The music folder inside the emulated filesystem under home; mp3 and wma write their files
	 * here.
	 */
	public static File music;
	/** What the emulator reported, each platformRequest among it. */
	public static final Vector<String> reports = new Vector<>();

	private Phone() {
	}

	/** Starts the server stand-in and the MIDlet; settings given are stored before it starts. */
	public static void boot(String... settings) throws Exception {
		// A fresh temporary directory for each boot, made the user.home below, so that the
		// emulated filesystem folders made here lie under it.
		home = Files.createTempDirectory("phone").toFile();
		music = new File(home, ".microemulator/filesystem/c/music");
		music.mkdirs();
		new File(home, ".microemulator/filesystem/e").mkdirs();
		// Set before the emulator starts, so the folders made above lie under the home it sees.
		System.setProperty("user.home", home.getPath());
		server = new Server(8642, new File("stubs/server/data"));
		server.start();
		// Each emulator message is kept as "title text"; requested searches these for platform URL
		// requests.
		org.microemu.app.ui.Message.addListener((level, title, text, error) -> reports.add(title + " " + text));
		// The emulator is started with the MIDlet class and the JAD properties; the wait below
		// lets the MIDlet create its settings before any are stored.
		org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--impl",
				"org.microemu.cldc.file.FileSystem", "com.pelvazo.midlet.PelvaZoMIDlet", "--propertiesjad",
				"src/main/resources/pelvazo.jad" });
		waitFor("the program to start", () -> AppContext.getSettings() != null);
		// Settings come as pairs: an even index is the key and the next entry its value.
		// registered() gives seven such pairs.
		for (int i = 0; i < settings.length; i += 2) {
			AppContext.getSettings().put(settings[i], settings[i + 1], true);
			// A locale is applied to AppContext.locale and UiManager at once, besides being
			// stored.
			if ("locale".equals(settings[i])) {
				AppContext.locale = settings[i + 1];
				UiManager.setLocale(settings[i + 1]);
			}
		}
	}

	/** Boots a registered user, says no to the offered scan and turns the ads off. */
	public static void bootRegistered() throws Exception {
		boot(registered());
		// With no saved library the loader offers the scan, and answering No leaves the following
		// test at the home screen.
		sees("Scan for music now?");
		press("No");
		AppContext.getSettings().put("ads.enabled", "false", false);
	}

	/** Scans in the background and waits for the count of tracks found. */
	public static void scan(int found) throws Exception {
		// The scan is posted straight to the navigator, then the finish dialog with the expected
		// count is closed; any other count fails after the 30 second wait.
		post("musicscan");
		sees("Finished! Found " + found + " tracks.");
		press("OK");
	}

	/** Settings of a user past the first run: locale, registration, sign-in and the notice. */
	public static String[] registered() {
		// firstrun.time is now, so the trial starts with this boot; PlaybackTest moves it 49 hours
		// back to end it.
		return new String[] { "locale", "en", "ownerId", "owner-1", "hungama.clientid", "cid-0", "hungama.userid", "user-0",
				"passed.firstrun", "true", "firstrun.time", "" + System.currentTimeMillis(), "hardware.checked", "true" };
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Polls check every 50 ms for up to 30 seconds. A RuntimeException from check, such as the
	 * ClassCastException from entry or field while no Form is shown, counts as not yet; other
	 * exceptions end the wait at once. On timeout the message includes what text() reads.
	 */
	public static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			try {
				if (check.ok()) {
					return;
				}
			} catch (RuntimeException e) {
				// not there yet
			}
			Thread.sleep(50);
		}
		throw new AssertionError("waited in vain for " + what + "; the screen shows: " + text());
	}

	/** Waits until the screen shows text. */
	public static void sees(String text) throws Exception {
		waitFor("\"" + text + "\"", () -> text().contains(text));
	}

	public static Displayable current() {
		MIDlet midlet = Application.getInstance();
		// Null before the application instance exists, which lets waitFor poll during startup.
		return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
	}

	/** The title, texts, fields and list entries of the form shown. */
	public static String text() {
		Displayable d = current();
		if (!(d instanceof Form)) {
			// Anything but a Form is read through its toString, which is "null" while nothing is
			// shown.
			return String.valueOf(d);
		}
		Form form = (Form) d;
		StringBuilder out = new StringBuilder(String.valueOf(form.getTitle()));
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			// Items are joined by " | " and list entries each end in "; ", so a player form reads
			// like "Evening Song | First Light | The Testers" and a playlist list like "Mix;
			// Calm;".
			out.append(" | ");
			if (item instanceof StringItem) {
				out.append(((StringItem) item).getText());
			} else if (item instanceof TextField) {
				out.append(item.getLabel()).append(": ").append(((TextField) item).getString());
			} else if (item instanceof ChoiceGroup) {
				ChoiceGroup group = (ChoiceGroup) item;
				for (int j = 0; j < group.size(); j++) {
					out.append(group.getString(j)).append("; ");
				}
			} else if (item instanceof Gauge) {
				// A gauge reads as its label, value and a percent sign, for example "Volume 40%".
				out.append(item.getLabel()).append(" ").append(((Gauge) item).getValue()).append("%");
			}
		}
		return out.toString();
	}

	/** The labels of the commands of the form shown. */
	public static String commands() throws Exception {
		StringBuilder out = new StringBuilder();
		for (Object c : commandsOf(current())) {
			out.append(((Command) c).getLabel()).append("; ");
		}
		return out.toString();
	}

	/** Presses the command of that label on the form shown. */
	public static void press(String label) throws Exception {
		// find matches a label exactly and returns the first such command.
		waitFor("a command " + label, () -> find(label) != null);
		Displayable d = current();
		// The emulator keeps the listener private, so it is reached by reflection and then called
		// as a key press would call it.
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		((CommandListener) listener.invoke(d)).commandAction(find(label), d);
	}

	/** Moves the selection of a list to the entry that contains text. */
	public static ChoiceGroup select(String text) throws Exception {
		waitFor("an entry " + text, () -> entry(text) != null);
		ChoiceGroup group = entry(text);
		for (int i = 0; i < group.size(); i++) {
			if (group.getString(i).contains(text)) {
				// Each entry that contains text is selected in turn; in a one-choice list the last
				// match is the one left selected.
				group.setSelectedIndex(i, true);
			}
		}
		return group;
	}

	/** Picks the list entry that contains text, as its select key does. */
	public static void choose(String text) throws Exception {
		Item item = select(text);
		// The item's listener and default command are private fields of Item; with no listener
		// set, only the selection moves.
		java.lang.reflect.Field listener = Item.class.getDeclaredField("commandListener");
		listener.setAccessible(true);
		java.lang.reflect.Field command = Item.class.getDeclaredField("defaultCommand");
		command.setAccessible(true);
		if (listener.get(item) != null) {
			((ItemCommandListener) listener.get(item)).commandAction((Command) command.get(item), item);
		}
	}

	/** Types into the field of that label. */
	public static void type(String label, String value) throws Exception {
		waitFor("a field " + label, () -> field(label) != null);
		// Sets the text directly, without going through any command.
		field(label).setString(value);
	}

	public static void post(String command, Object... args) {
		// Sends a command straight to the navigator, as if a screen had issued it, with no
		// Displayable command involved.
		UiManager.getNavigator().post(command, args);
	}

	/** Waits until the platform was asked to open url. */
	public static void requested(String url) throws Exception {
		// Matches the emulator message that reports keeps for a platformRequest of that url.
		waitFor("a request for " + url, () -> reports.toString().contains("handle the following URL: " + url));
	}

	public static String setting(String key) {
		return AppContext.getSettings().get(key);
	}

	/** Writes a tiny MP3 file with an ID3v2.3 tag (null fields are left out) of about seconds. */
	public static File mp3(String path, String title, String artist, String album, int track, int seconds) throws IOException {
		java.io.ByteArrayOutputStream frames = new java.io.ByteArrayOutputStream();
		// A track number of zero or less leaves the TRCK frame out, as a null text does.
		String[][] tags = { { "TIT2", title }, { "TPE1", artist }, { "TALB", album }, { "TRCK", track > 0 ? "" + track : null } };
		for (String[] tag : tags) {
			if (tag[1] != null) {
				byte[] text = tag[1].getBytes("ISO-8859-1");
				frames.write(tag[0].getBytes("ISO-8859-1"));
				// Frame header: a four-byte size of text length plus one, two flag bytes, then a
				// zero encoding byte that the size counts. A five-byte title gives a 16-byte
				// frame.
				frames.write(new byte[] { 0, 0, 0, (byte) (text.length + 1), 0, 0, 0 });
				frames.write(text);
			}
		}
		int size = frames.size();
		File file = new File(music, path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			if (size > 0) {
				// The ten-byte ID3v2.3 header fills only the two low seven-bit size bytes, so
				// frames of 200 bytes give 1 and 72. With no frames, no tag is written.
				out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (size >> 7), (byte) (size & 127) });
				frames.writeTo(out);
			}
			// 16000 bytes per second, mostly zeros: 30 seconds gives 480000 bytes, starting with
			// three fixed bytes.
			byte[] audio = new byte[seconds * 16000];
			audio[0] = (byte) 0xFF;
			audio[1] = (byte) 0xFB;
			audio[2] = (byte) 0x90;
			out.write(audio);
		}
		return file;
	}

	/** Writes a tiny WMA (ASF) file with a title, artist and album. */
	public static File wma(String path, String title, String artist, String album) throws IOException {
		java.io.ByteArrayOutputStream content = new java.io.ByteArrayOutputStream();
		byte[] t = utf16(title), a = utf16(artist);
		// The content object's five two-byte lengths, in the order WmaParser reads them: title and
		// artist, then three zero lengths in six bytes.
		le(content, t.length, 2);
		le(content, a.length, 2);
		le(content, 0, 6);
		content.write(t);
		content.write(a);
		java.io.ByteArrayOutputStream extended = new java.io.ByteArrayOutputStream();
		// utf16 adds a terminating zero that each length counts and WmaParser's text drops, so
		// "Mix" becomes 8 bytes.
		byte[] name = utf16("WM/AlbumTitle"), value = utf16(album);
		// One extended entry: name length, name, type 0 for a text value, value length, value.
		le(extended, 1, 2);
		le(extended, name.length, 2);
		extended.write(name);
		le(extended, 0, 2);
		le(extended, value.length, 2);
		extended.write(value);
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		// The same GUID strings WmaParser compares against, so both of its tag branches are taken.
		object(body, "3326b2758e66cf11a6d900aa0062ce6c", content.toByteArray());
		object(body, "40a4d0d207e3d21197f000a0c95ea850", extended.toByteArray());
		File file = new File(music, path);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(hex("3026b2758e66cf11a6d900aa0062ce6c"));
			// A 30-byte header (16 GUID, 8 size, 4 object count, and 2 more bytes that WmaParser
			// skips) plus both objects; the count of 2 matches them.
			le(out, 30 + body.size(), 8);
			le(out, 2, 4);
			le(out, 0x0201, 2);
			body.writeTo(out);
			// Zero bytes after the objects, which WmaParser never reads because it stops after the
			// counted objects.
			out.write(new byte[16000]);
		}
		return file;
	}

	private static void object(java.io.ByteArrayOutputStream out, String guid, byte[] data) throws IOException {
		out.write(hex(guid));
		// An object's size counts its own 24-byte GUID and size fields, which WmaParser subtracts
		// again.
		le(out, 24 + data.length, 8);
		out.write(data);
	}

	private static byte[] utf16(String text) throws IOException {
		return (text + "\0").getBytes("UTF-16LE");
	}

	private static byte[] hex(String hex) {
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// Each pair of hex digits becomes one byte, so "30" gives 48.
			out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}

	private static void le(java.io.OutputStream out, long value, int bytes) throws IOException {
		for (int i = 0; i < bytes; i++) {
			// Little-endian, low byte first: 0x0201 in two bytes is written as 0x01, 0x02.
			out.write((int) (value >> (8 * i)) & 0xFF);
		}
	}

	private static Vector commandsOf(Displayable d) throws Exception {
		// The emulator's Displayable keeps its commands behind a private getCommands that returns
		// a Vector.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		return (Vector) commands.invoke(d);
	}

	private static Command find(String label) throws Exception {
		for (Object c : commandsOf(current())) {
			if (((Command) c).getLabel().equals(label)) {
				return (Command) c;
			}
		}
		return null;
	}

	private static ChoiceGroup entry(String text) {
		// Throws ClassCastException while the current screen is not a Form, which waitFor treats
		// as not there yet.
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof ChoiceGroup) {
				ChoiceGroup group = (ChoiceGroup) form.get(i);
				for (int j = 0; j < group.size(); j++) {
					if (group.getString(j).contains(text)) {
						return group;
					}
				}
			}
		}
		return null;
	}

	private static TextField field(String label) {
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof TextField && label.equals(form.get(i).getLabel())) {
				return (TextField) form.get(i);
			}
		}
		return null;
	}
}
