package com.pelvazo.id3;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.framework.core.error.TaskException;

import com.pelvazo.cache.Track;

/**
 * Reads the tags of a WMA (ASF) file: title and artist from its content description object,
 * album, track number and genre from its extended content description object.
 */
public class WmaParser implements TagParser {
	private static final String CONTENT = "3326b2758e66cf11a6d900aa0062ce6c";
	private static final String EXTENDED = "40a4d0d207e3d21197f000a0c95ea850";

	public Track parse(InputStream stream, long totalBytes, Track info) throws TaskException {
		DataInputStream in = new DataInputStream(stream);
		try {
			if (!"3026b2758e66cf11a6d900aa0062ce6c".equals(guid(in)))
				throw new TaskException("not an ASF file");
			in.skipBytes(8);
			long objects = readInt(in, 4);
			in.skipBytes(2);
			for (long i = 0; i < objects; i++) {
				String id = guid(in);
				long size = readInt(in, 8) - 24;
				if (CONTENT.equals(id)) {
					int[] lengths = new int[5];
					for (int n = 0; n < 5; n++)
						lengths[n] = (int) readInt(in, 2);
					info.title = text(in, lengths[0]);
					info.artist = text(in, lengths[1]);
					in.skipBytes(lengths[2] + lengths[3] + lengths[4]);
				} else if (EXTENDED.equals(id)) {
					for (int n = (int) readInt(in, 2); n > 0; n--) {
						String name = text(in, (int) readInt(in, 2));
						int type = (int) readInt(in, 2);
						int length = (int) readInt(in, 2);
						String value = type == 0 ? text(in, length) : "" + readInt(in, length);
						if ("WM/AlbumTitle".equals(name))
							info.album = value;
						else if ("WM/Genre".equals(name))
							info.genre = value;
						else if ("WM/TrackNumber".equals(name))
							info.trackNo = Integer.parseInt(value.trim());
					}
				} else {
					in.skipBytes((int) size);
				}
			}
		} catch (IOException e) {
			throw new TaskException("error reading WMA tags", e);
		} catch (NumberFormatException e) {
			// a track number that is not a number stays unknown
		} finally {
			try { stream.close(); } catch (IOException e) {}
		}
		return info;
	}

	private static String guid(DataInputStream in) throws IOException {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < 16; i++) {
			String pair = Integer.toHexString(in.readUnsignedByte());
			hex.append(pair.length() == 1 ? "0" + pair : pair);
		}
		return hex.toString();
	}

	/** A little-endian number of the given width in bytes. */
	private static long readInt(DataInputStream in, int bytes) throws IOException {
		long value = 0;
		for (int i = 0; i < bytes; i++)
			value |= ((long) in.readUnsignedByte()) << (8 * i);
		return value;
	}

	/** UTF-16LE text of the given length in bytes, without its terminating zero. */
	private static String text(DataInputStream in, int bytes) throws IOException {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i + 1 < bytes; i += 2) {
			char c = (char) readInt(in, 2);
			if (c != 0)
				out.append(c);
		}
		if (bytes % 2 == 1)
			in.skipBytes(1);
		return out.toString();
	}
}
