/*
 * Pairs a name and string value with an enabled flag.
 */
package com.pelvazo.lyrics;

public final class StatusEntry {
	public String name;
	public String value;
	public boolean enabled;
}
