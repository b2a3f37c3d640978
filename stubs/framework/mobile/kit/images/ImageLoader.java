package framework.mobile.kit.images;

import javax.microedition.lcdui.Image;

/** Stand-in for the platform's image loader: an image resource of the application. */
public final class ImageLoader {
	private ImageLoader() {
	}

	public static Image load(String path) throws java.io.IOException {
		return Image.createImage(path.startsWith("/") ? path : "/" + path);
	}
}
