package javax.microedition.media;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Stand-in for a device's media player: plays on a clock, sends STARTED, STOPPED, END_OF_MEDIA
 * and CLOSED, and has a VolumeControl (0 to 100) and, for streams, a VideoControl. A file's
 * duration comes from its size and the bit rate of its first MPEG audio frame (128 kbit/s when
 * there is none); a stream's is unknown.
 */
final class ClockPlayer implements Player, VolumeControl, VideoControl {
	private static final int[] BITRATES = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0 };
	private static final Timer CLOCK = new Timer();

	private final String locator;
	private final Vector listeners = new Vector();
	private int state = UNREALIZED;
	private long duration = TIME_UNKNOWN;
	private long mediaTime;
	private long startedAt;
	private TimerTask end;
	private int level = 50;
	private boolean muted;
	private int width = 176;
	private int height = 144;
	private boolean visible;

	ClockPlayer(String locator) {
		this.locator = locator;
	}

	public synchronized void realize() throws MediaException {
		check();
		if (state == UNREALIZED) {
			if (locator.startsWith("file://")) {
				duration = fileDuration();
			}
			state = REALIZED;
		}
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public void start() throws MediaException {
		synchronized (this) {
			prefetch();
			if (state == STARTED) {
				return;
			}
			if (duration != TIME_UNKNOWN && mediaTime >= duration) {
				mediaTime = 0;
			}
			state = STARTED;
			startedAt = System.currentTimeMillis();
			scheduleEnd();
		}
		send(PlayerListener.STARTED, new Long(getMediaTime()));
	}

	public void stop() throws MediaException {
		synchronized (this) {
			check();
			if (state != STARTED) {
				return;
			}
			pause();
		}
		send(PlayerListener.STOPPED, new Long(getMediaTime()));
	}

	private void pause() {
		mediaTime = getMediaTime();
		state = PREFETCHED;
		if (end != null) {
			end.cancel();
			end = null;
		}
	}

	/**
	 * A started player stays started here, whereas MMAPI's deallocate stops it first and leaves it
	 * REALIZED.
	 */
	public synchronized void deallocate() {
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}

	public void close() {
		synchronized (this) {
			if (state == CLOSED) {
				return;
			}
			if (state == STARTED) {
				pause();
			}
			state = CLOSED;
		}
		send(PlayerListener.CLOSED, null);
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		check();
		if (state == UNREALIZED) {
			throw new IllegalStateException("unrealized");
		}
		mediaTime = Math.max(0, duration == TIME_UNKNOWN ? now : Math.min(now, duration));
		if (state == STARTED) {
			startedAt = System.currentTimeMillis();
			scheduleEnd();
		}
		return mediaTime;
	}

	public synchronized long getMediaTime() {
		long now = mediaTime;
		if (state == STARTED) {
			now += (System.currentTimeMillis() - startedAt) * 1000;
		}
		return duration == TIME_UNKNOWN ? now : Math.min(now, duration);
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized long getDuration() {
		return duration;
	}

	/**
	 * The type comes from the locator alone, not from the media as in MMAPI.
	 */
	public String getContentType() {
		return locator.startsWith("file://") ? "audio/mpeg" : "video/3gpp";
	}

	/**
	 * The loop count is ignored, so media plays once, while MMAPI repeats it count times.
	 */
	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
		listeners.addElement(listener);
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	/**
	 * No state check here, while MMAPI throws IllegalStateException for an unrealized or closed
	 * player.
	 */
	public Control getControl(String type) {
		if (type.endsWith("VolumeControl") || (type.endsWith("VideoControl") && !locator.startsWith("file://"))) {
			return this;
		}
		return null;
	}

	public void setMute(boolean mute) {
		muted = mute;
	}

	public boolean isMuted() {
		return muted;
	}

	/**
	 * No VOLUME_CHANGED event is sent to listeners here, unlike MMAPI.
	 */
	public int setLevel(int wanted) {
		level = Math.max(0, Math.min(100, wanted));
		return level;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Null for every mode; MMAPI gives null only for USE_DIRECT_VIDEO and a GUI object for
	 * USE_GUI_PRIMITIVE.
	 */
	public Object initDisplayMode(int mode, Object container) {
		return null;
	}

	public void setDisplayLocation(int x, int y) {
	}

	public void setDisplaySize(int w, int h) {
		width = w;
		height = h;
	}

	public int getDisplayWidth() {
		return width;
	}

	public int getDisplayHeight() {
		return height;
	}

	public void setVisible(boolean shown) {
		visible = shown;
	}

	private void check() throws MediaException {
		if (state == CLOSED) {
			throw new IllegalStateException("closed");
		}
	}

	private void scheduleEnd() {
		if (end != null) {
			end.cancel();
			end = null;
		}
		if (duration == TIME_UNKNOWN) {
			return;
		}
		end = new TimerTask() {
			public void run() {
				synchronized (ClockPlayer.this) {
					if (state != STARTED || end != this) {
						return;
					}
					pause();
					mediaTime = duration;
				}
				send(PlayerListener.END_OF_MEDIA, new Long(duration));
			}
		};
		CLOCK.schedule(end, Math.max(0, (duration - mediaTime) / 1000));
	}

	private void send(String event, Object data) {
		Object[] copy;
		synchronized (listeners) {
			copy = new Object[listeners.size()];
			listeners.copyInto(copy);
		}
		for (int i = 0; i < copy.length; i++) {
			((PlayerListener) copy[i]).playerUpdate(this, event, data);
		}
	}

	private long fileDuration() throws MediaException {
		try {
			FileConnection file = (FileConnection) Connector.open(locator, Connector.READ);
			long size = file.fileSize();
			InputStream in = file.openInputStream();
			byte[] head = new byte[16384];
			int n = 0;
			for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0;) {
				n += r;
			}
			in.close();
			file.close();
			int kbps = 128;
			for (int i = 0; i + 2 < n; i++) {
				if ((head[i] & 0xFF) == 0xFF && (head[i + 1] & 0xE6) == 0xE2 && BITRATES[(head[i + 2] >> 4) & 15] > 0) {
					kbps = BITRATES[(head[i + 2] >> 4) & 15];
					break;
				}
			}
			return size * 8 * 1000 / kbps;
		} catch (Exception e) {
			throw new MediaException("Cannot read " + locator + ": " + e);
		}
	}
}
