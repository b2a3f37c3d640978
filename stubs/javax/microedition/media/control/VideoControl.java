package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/** Stand-in for the MMAPI video control, which the emulator lacks: called members only. */
public interface VideoControl extends Control {
	public static final int USE_DIRECT_VIDEO = 1;

	public Object initDisplayMode(int mode, Object container);

	public void setDisplayLocation(int x, int y);

	public void setDisplaySize(int width, int height) throws MediaException;

	public int getDisplayWidth();

	public int getDisplayHeight();

	public void setVisible(boolean visible);
}
