package framework.mobile.kit.cache;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import lib.mobile.core.net.HttpRequest;

/** Stand-in for the platform's image cache: images fetched once over HTTP and kept by URL. */
public final class ImageCache {
	private static final Hashtable images = new Hashtable();

	private ImageCache() {
	}

	public static void preload(final String url) {
		new Thread() {
			public void run() {
				try {
					byte[] data = new HttpRequest().fetch(url, null);
					images.put(url, Image.createImage(data, 0, data.length));
				} catch (Exception e) {
					System.out.println("image " + url + " not loaded: " + e);
				}
			}
		}.start();
	}
}
