package ui.toolkit.base.components;

import javax.microedition.lcdui.StringItem;

import ui.toolkit.base.geom.Size;
import ui.toolkit.core.app.UiManager;
import ui.toolkit.core.widgets.Widget;

/**
 * Stand-in for the UI toolkit's media component: the "component" element that holds a video. Its
 * item tells what is open and the size the subclass gives for it; the video itself is drawn by
 * the player's VideoControl on UiManager.getCanvas().
 */
public class MediaComponent extends Widget {
	private String title;
	private int x;
	private int y;

	public MediaComponent(String name) {
		tag = name;
	}

	public boolean open(String videoId, String videoTitle) {
		title = videoTitle;
		return videoId != null;
	}

	public Size getVideoSize(int style) {
		return new Size(this);
	}

	public void refresh() {
		UiManager.getDisplay().refresh();
	}

	public void dispose() {
		title = null;
	}

	protected void update() {
		if (item == null) {
			item = new StringItem(text("label"), null);
		}
		updateLayout();
	}

	protected void updateLayout() {
		Size size = getVideoSize(0);
		((StringItem) item).setText((title == null ? "" : title + " ") + size.width + "x" + size.height);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
