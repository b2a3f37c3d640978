package ui.toolkit.core.app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** Stand-in for the UI toolkit's drawing surface, on which direct video is shown. */
public class UiCanvas extends Canvas {
	private int touchThreshold;

	public void setTouchThreshold(int pixels) {
		touchThreshold = pixels;
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
