package lib.mobile.core.common;

import java.util.Vector;

/** Stand-in for the platform's text helper. */
public final class TextUtil {
	private TextUtil() {
	}

	/** The pieces of text between the separators, empty pieces included. */
	public static String[] split(String text, char separator) {
		Vector pieces = new Vector();
		int start = 0;
		for (int i; (i = text.indexOf(separator, start)) != -1; start = i + 1) {
			pieces.addElement(text.substring(start, i));
		}
		pieces.addElement(text.substring(start));
		String[] out = new String[pieces.size()];
		pieces.copyInto(out);
		return out;
	}
}
