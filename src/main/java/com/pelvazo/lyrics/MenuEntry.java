/*
 * Holds a menu entry's texts, icon and an untyped Vector of items.
 */
package com.pelvazo.lyrics;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MenuEntry {
	public String title;
	public String subtitle;
	public String summary;
	public Image icon;

	public Vector items;
}
