package app.framework.core.task;

import java.io.IOException;
import java.util.Hashtable;

import core.kit.base.resource.Resources;

/** Stand-in for the task framework's result table; it can also be read from a key=value resource. */
public class DataMap extends Hashtable {
	public DataMap() {
	}

	/** Reads the key=value lines of a resource (UTF-8; lines starting with # are comments). */
	public DataMap(String resource) throws IOException {
		String text;
		try {
			text = new String(Resources.open(resource), "UTF-8");
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end == -1) {
				end = text.length();
			}
			String line = text.substring(start, end).trim();
			int equals = line.indexOf('=');
			if (equals > 0 && !line.startsWith("#")) {
				put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
			}
			start = end + 1;
		}
	}

	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}
}
