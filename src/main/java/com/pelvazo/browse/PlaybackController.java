/*
 * Drives playback of one track list or one video URL through an MMAPI Player and publishes its
 * state to markup bindings: getValue answers named properties and firePropertyChanged tells the
 * view which ones to re-read. loadTrack tears down the previous player and timers, starts the new
 * one, then submits album art and lyrics requests to TaskQueue; their results come back through
 * onTaskEvent, which keeps stale results out by comparing each task with the pending request
 * field. Lyrics run in one of two modes: rows with times are stepped by timer in updateLyricLine
 * and scheduleNextLine, and rows without times are stepped by hand in advanceTimedLyrics, which
 * records the times as it goes. Ads are fetched and wiped on timers while the ads setting is on,
 * and the static accessors at the end give the helper tasks access to private state.
 */
package com.pelvazo.browse;

import framework.mobile.kit.cache.ImageCache;
import framework.mobile.kit.images.ImageLoader;
import app.framework.core.task.Task;
import framework.mobile.kit.tasks.TaskEvent;
import framework.mobile.kit.tasks.TaskListener;
import framework.mobile.kit.tasks.TaskQueue;

import ui.toolkit.core.app.UiManager;
import ui.markup.engine.data.model.DataNode;
import ui.toolkit.core.widgets.PopupDialog;

import com.pelvazo.actions.PlayerScreen;
import com.pelvazo.app.AppContext;
import com.pelvazo.cache.Track;
import com.pelvazo.id3.AdRequest;
import com.pelvazo.id3.AlbumArtTask;
import com.pelvazo.id3.LyricsParser;
import com.pelvazo.lyrics.MenuEntry;
import com.pelvazo.lyrics.RowTable;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class PlaybackController extends DataNode implements TaskListener, PlayerListener {

	private Track currentTrack;
	/**
	 * The playlist set by setTracks; trackIndex selects the entry that loadTrack plays, and next
	 * and previous wrap around its ends.
	 */
	private Vector tracks;
	private int trackIndex;
	
	private Timer timer;
	private TimerTask progressTask;
	/**
	 * Last value handed in through setProgress; getValue reports it as the "track.progress"
	 * string.
	 */
	private float progress;
	
	private Player player;
	/**
	 * Last player event plus its data, as built in playerUpdate, for the "player.status" binding.
	 */
	private String playerStatus = "none";
	
	/**
	 * Set by setTracks and cleared by play after a successful load, so a track list is started
	 * once per setTracks call and later play calls return null.
	 */
	private boolean playPending;
	
	private VolumeControl volumeControl;
	/**
	 * -1 means no level is known yet, and the first player then supplies its own level; any other
	 * value is applied to each new player.
	 */
	private int volume = -1;
	/**
	 * Amount added or removed by volumeUp and volumeDown, on the 0 to 100 VolumeControl scale.
	 */
	private int volumeStep = 10;
	
	/**
	 * Null asks for default-language lyrics, which may come from the local cache; a language code
	 * bypasses the cache and always fetches.
	 */
	private String lyricsLanguage;
	
	private RowTable lyrics;
	/**
	 * Row array filled by advanceTimedLyrics with start times in milliseconds; it holds the same
	 * row arrays as lyrics.rows, so writing a time here also changes the shown lyrics.
	 */
	private Object[][] timedLines;
	/**
	 * True when the first lyric row has time -1, meaning the user steps the lines by hand instead
	 * of the timer doing it.
	 */
	private boolean hasTimedLyrics;
	/**
	 * Computed when hand timing reaches the last line and read by the sync thread through
	 * hasTiming.
	 */
	private boolean hasTiming;
	
	private TimerTask lyricTask;
	/**
	 * Index of the row in the top line and of the row in the bottom line; -1 means nothing is
	 * placed, which makes updateLyricLine search again from the player position.
	 */
	private int lyricLineIndex = -1;
	private int nextLyricLineIndex = -1;
	private String lyricsMessage = "";
	/**
	 * The lyrics and album art requests in flight; onTaskEvent compares each finished task against
	 * these to drop results from a track that is no longer current.
	 */
	private Task lyricsRequest;
	private Task albumArtRequest;
	private Image albumArt;
	private PopupDialog lyricsSyncDialog;
	private Image defaultAlbumArt;
	
	/**
	 * Non-null only for a video controller; it switches loadTrack to streaming the URL and stops
	 * the auto-advance at end of media.
	 */
	private String videoUrl;
	
	/**
	 * Fetch and wipe timers for ads; a TimerTask can be scheduled only once, so scheduleAds builds
	 * new ones on every round.
	 */
	private TimerTask adFetchTask;
	private TimerTask adWipeTask;
	private AdRequest adRequest;
	/**
	 * Ad being shown; null hides it, and all "ad.*" properties derive from it.
	 */
	private MenuEntry adContent;
	
	/**
	 * Restores the saved volume and loads the fallback art; a failure to load the art is reported
	 * to the user but does not stop construction.
	 */
	public PlaybackController() {
		timer = AppContext.getTimer();
		String lastVolume = AppContext.getSettings().get("last.volume");
		if (lastVolume != null) {
			// A missing or unparsable saved volume leaves -1, so the first player's own level is
			// adopted.
			try { volume = Integer.parseInt(lastVolume); } catch (Exception ex) { }
		}
		try {
			defaultAlbumArt = ImageLoader.load(AppContext.getSettings().get("albumart.default_image"));
		} catch (Exception ex) {
			UiManager.showMessage(new StringBuffer().append(UiManager.getText("error_loading_defaultart")).append(": ").append(ex).toString());
		}
	}
	
	/**
	 * A video's controller: it plays the URL, with the default album art as its art.
	 */
	public PlaybackController(Track t, String videoUrl) {
		// The given track still feeds the lyrics lookup and the name properties while the URL is
		// playing.
		this.currentTrack = t;
		this.videoUrl = videoUrl;
		timer = AppContext.getTimer();
		String lastVolume = AppContext.getSettings().get("last.volume");
		if (lastVolume != null) {
			try { volume = Integer.parseInt(lastVolume); } catch (Exception ex) { }
		}
		// A load failure here is silent and leaves defaultAlbumArt null.
		try {
			defaultAlbumArt = ImageLoader.load(AppContext.getSettings().get("albumart.default_image"));
		} catch (Exception ex) { }
	}
		
	/**
	 * Only stores the list and arms playPending; nothing plays until play is called.
	 */
	public final void setTracks(Vector tracks) {
		playPending = true;
		this.tracks = tracks;
		this.progress = 0;
		this.trackIndex = 0;
	}
	
	public final void setTrackIndex(int index) {
		this.trackIndex = index;
	}
	
	public final boolean hasTracks() {
		return (tracks != null && tracks.size() > 0);
	}
	
	/**
	 * A video controller loads on every call; a track list loads only while playPending is set.
	 * Ads are scheduled when the "ads.enabled" setting is on, but for track lists only after the
	 * load succeeded.
	 */
	public final Player play() {
		if (videoUrl != null) {
			if (AppContext.getSettings().getBoolean("ads.enabled") == true) {
				scheduleAds();
			}
			return loadTrack();
		}		
		if (playPending) {
			Player temp = loadTrack();
			if (temp == null) {
				UiManager.alert(UiManager.getText("track.no.longer.exists"), 768, "musicscan", "back");					
				return null;
			}
			if (AppContext.getSettings().getBoolean("ads.enabled") == true) {
				scheduleAds();
			}
			playPending = false;
			return temp;
		} else {
			return null;
		}		
	}
	
	public final Track getCurrentTrack() {
		return currentTrack;
	}
	
	/**
	 * Builds and starts a player for the current entry and returns it, or returns null after
	 * alerting the user on any failure. The old player and the lyric and progress timers are
	 * stopped first, so callbacks for the old track cannot touch the new one.
	 */
	private Player loadTrack() {
		if (videoUrl == null) {
			// videos are specified by url, not by Track object
			try {
				// An index outside the list throws here and yields null, which covers an empty
				// list reached through next or previous.
				currentTrack = (Track)tracks.elementAt(trackIndex);
			} catch (Exception ex) { return null; }
		}
		
		if (player != null) { 
			player.close(); 
			player = null; 
		}
		if (progressTask != null) { 
			progressTask.cancel(); 
			progressTask = null; 
		}
		if (lyricTask != null)  {
			lyricTask.cancel(); 
			lyricTask = null;
		}
		// Blank the lyric lines and art at once, so the old track's text does not stay on screen
		// while the new one loads.
		lyricLineIndex = -1;
		nextLyricLineIndex = -1;
		firePropertyChanged("lyrics.topline");
		firePropertyChanged("lyrics.bottomline");
		lyricsRequest = null;
		albumArt = null;
		firePropertyChanged("album.art");
		albumArtRequest = null;
		try {
			if (videoUrl != null) {
				player = Manager.createPlayer(videoUrl);
				player.addPlayerListener(this);
				AppContext.getNotifier().logEvent("Play Video", null);
			} else {
				// The file is checked before the player is created, so a deleted track gives the
				// "no longer exists" alert instead of a generic playback failure.
				Connection con = Connector.open("file://" + currentTrack.path, Connector.READ);
				FileConnection fc = (FileConnection)con;
				if (fc.exists() == false) {
					con.close();
					UiManager.alert(UiManager.getText("track.no.longer.exists"), 768, "musicscan", "back");					
					AppContext.scheduleRefresh();
					return null;
				} else {
					con.close();
				}
				player = Manager.createPlayer("file://" + currentTrack.path);
				player.addPlayerListener(this);
				AppContext.getNotifier().logEvent("Play Song", null);
			}
			// realize and prefetch come before getControl because controls can be reached only
			// once the player is realized.
			player.realize();
			player.prefetch();
			// setup volume
			volumeControl = (VolumeControl)player.getControl("VolumeControl");
			if (volumeControl != null) {
				if (volume == -1) {
					volume = volumeControl.getLevel();
				} else {
					// setLevel returns the level actually applied, so the stored volume follows
					// any clamping the device does.
					volume = volumeControl.setLevel(volume);
				}	
			}
			player.start();
			// start reading position
			progressTask = new PositionUpdateTask(this);
			try {
				timer.schedule(progressTask, 1000, AppContext.getSettings().getInt("progress.update.delay"));
			} catch (Exception ex) { }
		} catch (Throwable e) {
			if (player != null) {
				player.close();
				player = null;
			}
		}
		firePropertyChanged("track.name");
		firePropertyChanged("track.album");
		firePropertyChanged("track.artist");
		// Track name properties are fired before this check so the screen shows which track
		// failed.
		if (player == null) {
			if (videoUrl != null) {
				UiManager.alert(UiManager.getText("video.playback_fail"), 64, "back", null);	
			} else {
				UiManager.showMessage(UiManager.getText("track.playback_fail"));	
			}
			AppContext.scheduleRefresh();
			return null;
		}
		// load album art and lyrics
		if (videoUrl == null) {
			albumArt = AppContext.loadArt(currentTrack.artist, currentTrack.album);
			if (albumArt == null) {
				albumArtRequest = new AlbumArtTask(currentTrack);
				TaskQueue.submit(albumArtRequest, this);
			} else {
				firePropertyChanged("album.art");
			}
		}
		// Cached lyrics are used only for the default language; with a language set, the display
		// stays empty until the request completes.
		if (lyricsLanguage == null) {
			lyrics = AppContext.loadLyrics(currentTrack.artist, currentTrack.title);			
		} else {
			lyrics = null;
		}
		if (lyrics != null) {
			startLyrics();
		}
		// Lyrics are requested even when cached ones were found. onTaskEvent replaces the cached
		// set only under the rules there.
		lyricsRequest = new LyricsParser(currentTrack, lyricsLanguage);
		TaskQueue.submit(lyricsRequest, this);
		firePropertyChanged("lyrics.status");
		firePropertyChanged("lyrics.topline");
		firePropertyChanged("lyrics.bottomline");
		AppContext.scheduleRefresh();
		return player;
	}
	
	public final void closePlayer() {
		if (player != null) {
			try {
				player.close();
			} catch (Exception ex) { }
		}
	}
	
	/**
	 * Position is in microseconds, as MMAPI uses; the result is the time actually set, or -1 if
	 * the player refuses. Clearing both indices makes updateLyricLine place the lines again from
	 * the new position.
	 */
	public final long seek(long position) {
		try {
			long time = player.setMediaTime(position);
			lyricLineIndex = -1;
			nextLyricLineIndex = -1;
			updateLyricLine();
			return time;
		} catch (MediaException mex) {
			return -1;
		}
	}
	
	public final long getPosition() {
		return player.getMediaTime();
	}

	public final long getDuration() {
		return player.getDuration();
	}
	
	public final void updateLyricLine() {
		// With no rows there is nothing to place, and only a repaint is asked for.
		if (lyrics == null || lyrics.rows == null || lyrics.rows.length <= 0) {
			AppContext.scheduleRefresh();
			return;
		}
		// In hand-timed mode the player position is ignored; the lines start at rows 0 and 1 and
		// move only through advanceTimedLyrics.
		if (hasTimedLyrics == true) {
			if (lyricLineIndex == -1) {
				lyricLineIndex = 0;
				nextLyricLineIndex = 1;
			}
			firePropertyChanged("lyrics.status");
			firePropertyChanged("lyrics.topline");
			firePropertyChanged("lyrics.bottomline");
		} else {
			long p;
			if (player != null && (p = getPosition()) != -1) {
				// Media time in microseconds divided by 1000 gives milliseconds, the unit of the
				// row times.
				long pos = p / 1000;
				if (lyricLineIndex == -1) {
					// The loop visits every row and keeps the last one already started, assuming
					// ascending times. With rows at 0, 5000 and 9000 ms and pos 6200, the result
					// is top 1 and bottom 2; if the last row matches, the bottom index is one past
					// the end, and getValue and scheduleNextLine both skip such an index.
					for (int i=0; i < lyrics.rows.length; i++) {
						if (pos >= ((Long)lyrics.rows[i][0]).longValue()) {
							lyricLineIndex = i;
							if (lyrics.rows.length > 1) {
								nextLyricLineIndex = lyricLineIndex + 1;
							}
						}
					}
					// Before the first row's time, or with a single row, this falls back to rows 0
					// and 1.
					if (lyricLineIndex == -1 || nextLyricLineIndex == -1) {
						lyricLineIndex = 0;
						nextLyricLineIndex = 1;
					}
					firePropertyChanged("lyrics.status");
					firePropertyChanged("lyrics.topline");
					firePropertyChanged("lyrics.bottomline");
					scheduleNextLine();
				} else {
					// On the last row only the bottom line is cleared; no further timer is set.
					if (lyricLineIndex == lyrics.rows.length - 1) {
						nextLyricLineIndex = -1;
						firePropertyChanged("lyrics.bottomline");
						return;
					} else {
						// Moves on by one row only; if several lines were skipped,
						// scheduleNextLine sees a negative wait and triggers a full search.
						if (pos >= ((Long)lyrics.rows[lyricLineIndex + 1][0]).longValue()) {
							lyricLineIndex++;
							firePropertyChanged("lyrics.status");
							firePropertyChanged("lyrics.topline");
							if (lyrics.rows.length - 1 >= nextLyricLineIndex + 1) {
								nextLyricLineIndex++;
								firePropertyChanged("lyrics.bottomline");								
							} else {
								nextLyricLineIndex = -1;
								firePropertyChanged("lyrics.bottomline");
							}
							scheduleNextLine();
						} else {
							// The timer fired before the next row's time, so the lines are
							// searched for again from scratch.
							restartLyrics();
						}
					}
				}
			}	
		}
		AppContext.scheduleRefresh();
	}
	
	/**
	 * Chooses the mode from the first row's time: any value other than -1 gives timer-driven
	 * lines, and -1 gives hand-stepped lines.
	 */
	private void startLyrics() {
		hasTimedLyrics = false;
		if (lyrics != null && lyrics.rows != null && lyrics.rows.length > 0 && ((Long)lyrics.rows[0][0]).longValue() != -1) {
			hasTimedLyrics = false;
			updateLyricLine();
			return;
		} else if (lyrics != null && lyrics.rows != null && lyrics.rows.length > 0 && ((Long)lyrics.rows[0][0]).longValue() == -1) {
			// arraycopy copies references to the row arrays, so setting row 0's time to 0 below
			// also sets it in lyrics.rows.
			hasTimedLyrics = true;
			timedLines = new Object[lyrics.rows.length][];
			System.arraycopy(lyrics.rows, 0, timedLines, 0, lyrics.rows.length);
			timedLines[0][0] = new Long(0);
			if (isPlayerShowing()) {
				UiManager.showMessage(UiManager.getText("lyrics.no.timing"));
			}
		}
		updateLyricLine();
		AppContext.scheduleRefresh();		
	}
	
	public final boolean isPlayerShowing() {
		return UiManager.getNavigator().getCurrent() instanceof PlayerScreen;
	}
	
	/**
	 * Stops line stepping before the popup opens; with lyrics present, each row goes into the
	 * layout with its text and its time as a string (-1 for rows without a time).
	 */
	public final void showSyncDialog() {
		stopLyricTask();
		DataNode params = new DataNode();
		if (lyrics != null && lyrics.rows.length > 0) {
			for (int i=0;i<lyrics.rows.length;i++) {
				DataNode line = new DataNode();
				line.put("line.text", lyrics.rows[i][1]);
				line.put("line.time", new StringBuffer().append("").append(lyrics.rows[i][0]).toString()); 
				params.put("lines", line);
			}
			lyricsSyncDialog = UiManager.showPopup("scroll", -1, UiManager.loadLayout("lyrics_manual_sync_pop.xml", params), null,  null, "cancel", null, null);
		} else {
			UiManager.showMessage(new StringBuffer().append(UiManager.getText("no_lyrics_to_sync")).append(" ").append(lyrics == null ? "null" : "empty").toString());
		}
		AppContext.scheduleRefresh();
	}
	
	public final void seekLyrics(long timeMs) {
		if (lyricsSyncDialog != null) {
			lyricsSyncDialog.dismiss();
		}
		if (player != null) {
			try {
				// MMAPI media time is in microseconds, so the milliseconds are scaled.
				player.setMediaTime(timeMs * 1000);
			} catch (MediaException mex) { }		
		}
		restartLyrics();
	}
	
	/**
	 * Leaves the lyrics loaded but shows no line until something places the indices again.
	 */
	private void stopLyricTask() {
		if (lyricTask != null)  {
			lyricTask.cancel();
			lyricTask = null;
		}		
		lyricLineIndex = -1;
		nextLyricLineIndex = -1;
		firePropertyChanged("lyrics.status");
		firePropertyChanged("lyrics.topline");
		firePropertyChanged("lyrics.bottomline");
		AppContext.scheduleRefresh();
	}
	
	/**
	 * Like stopLyricTask, but then calls startLyrics, so the mode is chosen again and the lines
	 * are placed at once.
	 */
	private void restartLyrics() {
		if (lyricTask != null)  {
			lyricTask.cancel();
			lyricTask = null;
		}		
		lyricLineIndex = -1;
		nextLyricLineIndex = -1;
		startLyrics();
	}
	
	public final void previousTrack() {
		// Wraps to the last entry from index 0; with three tracks, index 0 goes to 2. Pending
		// requests are cancelled so their results are not applied to the new track.
		int index = trackIndex;
		index--;
		if (index < 0) {
			index = tracks.size() - 1;
		}
		if (albumArtRequest != null) {
			albumArtRequest.cancel();
			albumArtRequest = null;
		}
		if (lyricsRequest != null) {
			lyricsRequest.cancel();
			lyricsRequest = null;
		}
		this.trackIndex = index;
		loadTrack();
	}
	
	public final void nextTrack() {
		int index = trackIndex;
		index++;
		if (index > tracks.size() - 1) {
			index = 0;
		}
		if (albumArtRequest != null) {
			albumArtRequest.cancel();
			albumArtRequest = null;
		}
		if (lyricsRequest != null) {
			lyricsRequest.cancel();
			lyricsRequest = null;
		}
		this.trackIndex = index;
		loadTrack();
	}
	
	/**
	 * Notifies that all ad properties changed.
	 */
	public final void clearAds() {
		firePropertyChanged("ad.isready");
		firePropertyChanged("ad.istext");
		firePropertyChanged("ad.text");
		firePropertyChanged("ad.isimage");
		firePropertyChanged("ad.image");
		firePropertyChanged("ad.image.width");
		firePropertyChanged("ad.image.height");		
	}
	
	/*
	 * Schedules the next ad fetch.
	 */
	private void scheduleAds() {
		// Hides any current ad at once, and the new fetch starts after the "ads.fetch.delay"
		// setting in milliseconds.
		adContent = null;
		clearAds();
		if (adFetchTask != null) {
			adFetchTask.cancel();
		}
		if (adWipeTask != null) {
			adWipeTask.cancel();
		}
		// Only the fetch task is scheduled here; the wipe task is scheduled in onTaskEvent once an
		// ad has arrived.
		adFetchTask = new TrackEndCheckTask(this);
		adWipeTask = new ResetPlaybackTask(this);
		if (adRequest != null) {
			adRequest.cancel();
		}	
		timer.schedule(adFetchTask, AppContext.getSettings().getInt("ads.fetch.delay"));
	}
	
	/**
	 * Resolves a bound property name to its value, mostly as strings for the markup; unknown names
	 * return null.
	 */
	public final Object getValue(String propName) {
		if ("track.name".equals(propName)) {
			return LyricsParser.format(currentTrack.title);
		} else if ("track.album".equals(propName)) {
			return LyricsParser.format(currentTrack.album);
		} else if ("track.artist".equals(propName)) {
			return LyricsParser.format(currentTrack.artist);
		} else if ("track.progress".equals(propName)) {
			return new StringBuffer().append("").append(progress).toString();
		} else if ("station.name".equals(propName)) {
			return null;
		} else if ("blip.enabled".equals(propName)) {
			// Inverted on purpose: the setting stores "disabled", and the binding wants "enabled".
			return new StringBuffer().append(AppContext.getSettings().getBoolean("blip.disabled") == false).append("").toString();
		} else if ("lyrics.status".equals(propName)) {
			// While a request is in flight the status depends on whether lines are already being
			// stepped; after that it falls back to the stored message, then to a loading text, and
			// null once a line is placed.
			if (lyricsRequest != null) {
				if (lyricTask == null) { 
					return "searching for lyrics...";
				} else {
					return "updating lyrics...";
				}
			} else if (lyrics == null) {
				return lyricsMessage;
			} else if (lyricLineIndex == -1) {
				return UiManager.getText("lyrics.loading");
			} else {
				return null;
			}
		} else if ("lyrics.topline".equals(propName)) {
			if (lyrics != null && lyrics.rows != null && lyricLineIndex >= 0 && lyricLineIndex < lyrics.rows.length) {
				return lyrics.rows[lyricLineIndex][1];
			} else {
				return null;
			}
		} else if ("lyrics.bottomline".equals(propName)) {
			if (lyrics != null && lyrics.rows != null && nextLyricLineIndex >= 0 && nextLyricLineIndex < lyrics.rows.length) {
				return lyrics.rows[nextLyricLineIndex][1];
			} else {
				return null;
			}
		} else if ("album.art".equals(propName)) {
			// Each read also fires the size properties, so bound width and height follow whichever
			// image was returned.
			if (currentTrack != null && albumArt != null) {
				firePropertyChanged("imageWidth");
				firePropertyChanged("imageHeight");
				return albumArt;
			} else {
				firePropertyChanged("imageWidth");
				firePropertyChanged("imageHeight");
				return defaultAlbumArt;
			}
		} else if ("imageWidth".equals(propName)) {
			if (currentTrack != null && albumArt != null) {
				return Integer.toString(albumArt.getWidth());
			} else {
				return Integer.toString(defaultAlbumArt.getWidth());
			}
		} else if ("imageHeight".equals(propName)) {
			if (currentTrack != null && albumArt != null) {
				return Integer.toString(albumArt.getHeight());
			} else {
				return Integer.toString(defaultAlbumArt.getHeight());
			}
		} else if ("youtube.enabled".equals(propName)) {
			return new StringBuffer().append("").append(AppContext.getSettings().getBoolean("youtube.enabled")).toString();
		} else if ("translation.enabled".equals(propName)) {
			return new StringBuffer().append("").append(AppContext.getSettings().getBoolean("translation.enabled")).toString();
		} else if ("status.enabled".equals(propName)) {
			return "false";
		} else if ("ads.enabled".equals(propName)) {
			return new StringBuffer().append("").append(AppContext.getSettings().getBoolean("ads.enabled")).toString();
		}  else if ("ad.isready".equals(propName)) {
			return new StringBuffer().append("").append(adContent != null).toString();
		} else if ("ad.istext".equals(propName)) {
			return new StringBuffer().append("").append((adContent != null && adContent.icon == null && adContent.subtitle != null)).toString();
		} else if ("ad.text".equals(propName)) {
			if (adContent == null) { return ""; }
			return adContent.subtitle;
		} else if ("ad.isimage".equals(propName)) {
			return new StringBuffer().append("").append((adContent != null && adContent.icon != null)).toString();
		} else if ("ad.image".equals(propName)) {
			if (adContent == null) { return null; }
			return adContent.icon;
		} else if ("ad.image.width".equals(propName)) {
			if (adContent != null && adContent.icon != null) {
				return new StringBuffer().append("").append(adContent.icon.getWidth()).toString();
			} else {
				return "0";
			}
		} else if ("ad.image.height".equals(propName)) {
			if (adContent != null && adContent.icon != null) {
				return new StringBuffer().append("").append(adContent.icon.getHeight()).toString();
			} else {
				return "0";
			}
		} else if ("video.url".equals(propName)) {
			return videoUrl;
		} else if ("player.status".equals(propName)) {
			return playerStatus;
		} else {
			return null;
		}
	}
	
	public final void setProgress(float progress) {
		this.progress = progress;
		firePropertyChanged("track.progress");
	}

	/**
	 * Resuming clears the lyric indices so the lines are placed again for the position where
	 * playback restarts.
	 */
	public final void togglePlayPause() {
		if (player == null) {
			return;
		}
		if (player.getState() == Player.STARTED) {
			try {
				player.stop();
			} catch (MediaException ex) { }
		} else if (player.getState() == Player.REALIZED || player.getState() == Player.PREFETCHED) {
			try {
				player.start();
				// updateLyricLine then searches from the new position, and scheduleNextLine
				// cancels any line timer left from before the pause.
				lyricLineIndex = -1;
				nextLyricLineIndex = -1;
				updateLyricLine();
			} catch (MediaException ex) { }
		}
	}
	
	/**
	 * Unlike togglePlayPause, this does not place the lyric lines again.
	 */
	public final void resume() {
		if (player == null) {
			return;
		}
		if (player.getState() == Player.REALIZED || player.getState() == Player.PREFETCHED) {
			try {
				player.start();
			} catch (MediaException ex) { }
		}		
	}
	
	public final void pause() {
		if (player == null) {
			return;
		}
		if (player.getState() == Player.STARTED) {
			try {
				player.stop();
			} catch (MediaException ex) { }
		}
	}
	
	/**
	 * MMAPI clamps the level to 0 to 100, so 95 plus a step of 10 stores 100.
	 */
	public final void volumeUp() {
		if (volumeControl != null) {
			volume = volumeControl.setLevel(volume + volumeStep);
		}
	}
	
	public final void volumeDown() {
		if (volumeControl != null) {
			volume = volumeControl.setLevel(volume - volumeStep);
		}	
	}
	
	public final int getVolume() {
		return volume;
	}
	
	/**
	 * Handles one user tap in hand-timed mode: the current position becomes the start time of the
	 * next row, and both lines move on by one. Reaching the last row starts LyricsSyncThread.
	 */
	public final void advanceTimedLyrics() {
		if (hasTimedLyrics == false) {
			return;
		}
		if (lyrics == null || lyrics.rows == null || lyrics.rows.length <= 0) {
			AppContext.scheduleRefresh();
			return;
		}
		long p;
		// No time is recorded when no line is placed yet (index -1) or on the last row, which has
		// no next row to stamp.
		if (lyricLineIndex >= 0 && lyricLineIndex < lyrics.rows.length - 1) {
			if (player != null && (p = player.getMediaTime()) != -1) {
				long pos = p / 1000;
				// In milliseconds; a tap at 12.3 s while on row 2 stores 12300 as row 3's start.
				timedLines[lyricLineIndex + 1][0] = new Long(pos);
			}
		}	
		if (lyricLineIndex < lyrics.rows.length - 1) {
			lyricLineIndex++;
			firePropertyChanged("lyrics.status");
			firePropertyChanged("lyrics.topline");
			// Only on the tap that lands on the last row, so the sync thread starts once per full
			// pass.
			if (lyricLineIndex == lyrics.rows.length - 1) {
				// last line reached, save the timing
				if (hasTimedLyrics == true) {
					System.gc();
					hasTiming = false;
					if (lyrics != null) {
						// Reads row 0 of lyrics.rows, which shares its row with timedLines and was
						// set to 0 when timing started.
						hasTiming = lyrics.rows == null ? false
								: lyrics.rows.length == 0 ? false : ((Long)lyrics.rows[0][0]).longValue() != -1;
					}
					new LyricsSyncThread(this).start();		
				}
			}
		}
		// The bottom line follows the top, and clears after it reaches the last row.
		if (nextLyricLineIndex != -1 && nextLyricLineIndex < lyrics.rows.length - 1) {
			nextLyricLineIndex++;
			firePropertyChanged("lyrics.bottomline");
		} else if (nextLyricLineIndex == lyrics.rows.length - 1) {
			nextLyricLineIndex = -1;
			firePropertyChanged("lyrics.bottomline");
		}
		AppContext.scheduleRefresh();
	}
	
	/**
	 * Rewinds to the start and enters hand-timed mode at rows 0 and 1, so the user can tap in new
	 * times. Rows whose pageSize is negative are refused, and nothing happens without a player.
	 */
	public final void resyncLyrics() {
		if (lyrics == null || lyrics.rows == null || lyrics.rows.length == 0) {
			UiManager.showMessage(UiManager.getText("cannot_resync_nolyrics"));
			return;
		}
		if (lyrics.pageSize < 0) {
			UiManager.showMessage(UiManager.getText("cannot_resync_locked"));
			return;
		}
		if (lyricTask != null) {
			lyricTask.cancel();
			lyricTask = null;
		}		
		if (player != null) {
			try {
				// Rewinding comes first; if it throws, the timing state is left as it was and the
				// error is shown.
				player.setMediaTime(0);
				timedLines = new Object[lyrics.rows.length][];
				System.arraycopy(lyrics.rows, 0, timedLines, 0, lyrics.rows.length);
				timedLines[0][0] = new Long(0);
				hasTimedLyrics = true;
				lyricLineIndex = 0;
				nextLyricLineIndex = 1;
				firePropertyChanged("lyrics.status");
				firePropertyChanged("lyrics.topline");
				firePropertyChanged("lyrics.bottomline");				
				UiManager.showMessage(UiManager.getText("lyrics.add.timing"));
			} catch (MediaException mex) { 
				UiManager.showMessage(new StringBuffer().append(UiManager.getText("unable_to_start_timing")).append(" ").append(mex).toString());
			}		
		}
	}
	
	/**
	 * Records each player event for display; for a track list, end of media moves on to the next
	 * track, wrapping at the end. Videos stop at end of media.
	 */
	public final void playerUpdate(Player player, String event, Object eventData) {
		playerStatus = event;
		if (eventData != null) {
			playerStatus = new StringBuffer().append(playerStatus).append(" data:").append(eventData).toString();
		}
		firePropertyChanged("player.status");
		if (videoUrl == null && PlayerListener.END_OF_MEDIA.equals(event)) {
			nextTrack();
		}
	}
	
	/**
	 * Stops the progress and line timers only; the player and the ad timers keep running.
	 */
	public final void cancelTasks() {
		if (progressTask != null) { 
			progressTask.cancel(); 
			progressTask = null; 
		}
		if (lyricTask != null)  {
			lyricTask.cancel(); 
			lyricTask = null;
		}
	}
	
	public final RowTable getLyricsData() {
		return lyrics;
	}
	
	/**
	 * Null goes back to cached default-language lyrics when there are any; otherwise, or with a
	 * language, a new request is submitted. A request already in flight is replaced, and its
	 * result is then dropped by the identity check in onTaskEvent.
	 */
	public final void setLyricsLanguage(String lang) {
		if (lang == null) {
			lyricsLanguage = null;
			lyrics = AppContext.loadLyrics(currentTrack.artist, currentTrack.title);
		} else {
			lyricsLanguage = lang;
			lyrics = null;
		}
		if (lyrics != null) {
			restartLyrics();
			firePropertyChanged("lyrics.status");
			firePropertyChanged("lyrics.topline");
			firePropertyChanged("lyrics.bottomline");
		} else {
			lyricsRequest = new LyricsParser(currentTrack, lyricsLanguage);
			TaskQueue.submit(lyricsRequest, this);
			firePropertyChanged("lyrics.status");
			firePropertyChanged("lyrics.topline");
			firePropertyChanged("lyrics.bottomline");
		}
		AppContext.scheduleRefresh();
	}
	
	/*
	 * Returns the current ad content.
	 */
	public final MenuEntry getAdContent() {
		return adContent;
	}
	
	// helper methods
	
	private synchronized void scheduleNextLine() { 
		// Synchronized with itself only; it sets a single line timer that fires when the next row
		// starts.
		long position;
		if ((position = getPosition()) != -1) {
			long pos = position / 1000;
			if (nextLyricLineIndex != -1 && nextLyricLineIndex <= lyrics.rows.length - 1) {
				if (lyricTask != null) {
					lyricTask.cancel();
				}
				// Milliseconds until the bottom row starts: next row at 9000 with pos 6200 gives
				// 2800.
				long timeDiff = ((Long)lyrics.rows[nextLyricLineIndex][0]).longValue() - pos;
				// A negative wait means playback is already past that row, so the lines are placed
				// again, and that call sets a new timer.
				if (timeDiff < 0) {
					lyricLineIndex = -1;
					nextLyricLineIndex = -1;
					updateLyricLine();
					return;
				}
				// The old task was cancelled above, so only one line timer is live at a time.
				lyricTask = new PlayerPollTask(this);
				try {
					timer.schedule(lyricTask, timeDiff);
				} catch (Throwable e) { }
			}
		}
	}

	// task event listener methods
	
	public final void onTaskEvent(TaskEvent evt) {		
		// Only codes 100, 200 and 300 are handled: 100 applies results, 200 reports errors, and
		// both 200 and 300 clear a pending lyrics request and retry ads.
		switch(evt.getCode()) {
			case 100:
				if (evt.getSource() instanceof AlbumArtTask) {
					AlbumArtTask task = (AlbumArtTask)evt.getSource();
					Track t = task.getRequest();
					byte[] artData = task.getImageData();
					// Empty or missing art is ignored, and the request stays pending.
					if (t == null || artData == null || artData.length <= 0) {
						return;
					}
					if (task != albumArtRequest) {
						// request is from before track was changed
						return;
					}
					albumArtRequest = null;
					if (t == currentTrack) {
						// The image is read back through AppContext.loadArt rather than decoded
						// from artData here.
						albumArt = AppContext.loadArt(currentTrack.artist, currentTrack.album);
						firePropertyChanged("album.art");
						AppContext.scheduleRefresh();
					}
				} else if (evt.getSource() instanceof LyricsParser) {
					LyricsParser task = (LyricsParser)evt.getSource();
					lyricsMessage = "";
					// A result is dropped only while a different request is pending; with none
					// pending, it is accepted.
					if (lyricsRequest != null) {
						if (task != lyricsRequest) {
							return;
						}
					}
					RowTable tempRows = task.getLyrics();
					String lang = task.getLanguage();
					if (tempRows == null) {
						firePropertyChanged("lyrics.status");
						AppContext.scheduleRefresh();
						return;
					}
					Track t = currentTrack;
					// A negative count marks a blocked song: its cached lyrics are deleted and the
					// lines are blanked, though the lyrics field is not cleared here.
					if (tempRows.count < 0) {
						AppContext.deleteLyrics(t.artist, t.title);							
						lyricsRequest = null;
						lyricsMessage = UiManager.getText("lyrics.lock.blocked_song");
						stopLyricTask();
						return;
					} 
					lyricsRequest = null;
					// Rows replace the current ones when none are loaded, or when their pageIndex
					// is higher (page 2 replaces cached page 1). Only results in the default
					// language that are no longer loading are written to the cache.
					if (tempRows.rows != null && tempRows.rows != null && tempRows.rows.length != 0) {
						if (lyrics == null) {
							// only lyrics in the default language are cached
							if (lang == null && tempRows.loading == false) {
								AppContext.saveLyrics(task.getRawData(), t.artist, t.title, tempRows);
							}
							lyrics = tempRows;
							restartLyrics();
						} else if (tempRows.pageIndex > lyrics.pageIndex) {
							if (lang == null && tempRows.loading == false) {
								AppContext.saveLyrics(task.getRawData(), t.artist, t.title, tempRows);
							}
							lyrics = tempRows;
							restartLyrics();
						} else {
							// A result that is still loading and brings no newer page deletes the
							// cached copy.
							if (tempRows.loading == true) {
								AppContext.deleteLyrics(t.artist, t.title);
							}
							// had lyrics for specific language
							if (lang != null) {
								lyrics = tempRows;
								restartLyrics();
							}
						}
					} else if (lang != null) {
						UiManager.showMessage(UiManager.getText("lyrics.no.lyrics_lang"));
					}
					if (lyrics == null) {
						lyricsMessage = UiManager.getText("lyrics.no.lyrics");
					}
					firePropertyChanged("lyrics.status");
					AppContext.scheduleRefresh();
				} else if (evt.getSource() instanceof AdRequest) {
					adContent = ((AdRequest)evt.getSource()).getContent();
					// Ad images are preloaded into ImageCache so they can be drawn without
					// waiting; a preload failure is ignored and the ad is still shown.
					if (adContent != null) {
						// precache images
						try {
							if (adContent.items != null) {
								Enumeration enumr = adContent.items.elements();
								while (enumr.hasMoreElements()) {
									String url = (String)enumr.nextElement();
									ImageCache.preload(url);
								}
							}
						} catch (Exception ex) { }
					}
					clearAds();
					adRequest = null;
					if (adContent != null) {
						// The wipe timer, which clears the ad, is set only when content arrived.
						timer.schedule(adWipeTask, AppContext.getSettings().getInt("ads.wipe.delay"));
					}
				}
				break;
			case 200:
				if (evt.getSource() instanceof LyricsParser) {
					Throwable ex;
					if ((ex = evt.getError()) != null) {
						UiManager.showMessage(new StringBuffer().append(UiManager.getText("lyrics_error")).append(": ").append(ex).toString());
					}
					// Clearing the pending request lets the status fall back from "searching" to
					// the message or to the lines already shown.
					if (lyricsRequest != null) {
						lyricsRequest = null;
						firePropertyChanged("lyrics.topline");
						firePropertyChanged("lyrics.status");
						AppContext.scheduleRefresh();
					}
				} 
				if (evt.getSource() instanceof AlbumArtTask) {
					Throwable ex;
					if ((ex = evt.getError()) != null) {
						UiManager.showMessage(new StringBuffer().append(UiManager.getText("albumart_error")).append(": ").append(ex).toString());
						AppContext.scheduleRefresh();
					}
				} else if (evt.getSource() instanceof AdRequest) {
					// A failed or cancelled ad fetch is retried after the usual fetch delay.
					adRequest = null;
					scheduleAds();
				}
				break;
			case 300:
				if (evt.getSource() instanceof LyricsParser) {
					if (lyricsRequest != null) {
						lyricsRequest = null;
						firePropertyChanged("lyrics.topline");
						firePropertyChanged("lyrics.status");
						AppContext.scheduleRefresh();
					}
				} 
				if (evt.getSource() instanceof AdRequest) {
					adRequest = null;
					scheduleAds();
				}
		}
	}
	
	// accessors used by the helper tasks
	
	static Player getPlayerOf(PlaybackController controller) {
		// Static accessors for the helper tasks in this package, which hold the controller and
		// read or change its private state through these.
		return controller.player;
	}
	
	static void requestAd(PlaybackController controller) {
		if (controller.adRequest != null) {
			controller.adRequest.cancel();
		}
		controller.adRequest = new AdRequest(controller.currentTrack);
		TaskQueue.submit(controller.adRequest, controller);
	}
	
	static void scheduleAdsOf(PlaybackController controller) {
		controller.scheduleAds();
	}
	
	static MenuEntry clearAdContentOf(PlaybackController controller, MenuEntry content) {
		// Drops the ad without firing the "ad.*" properties; the content argument is not used and
		// the result is always null.
		controller.adContent = null;
		return null;
	}
	
	static Object[][] getTimedLinesOf(PlaybackController controller) {
		return controller.timedLines;
	}
	
	static RowTable getLyricsOf(PlaybackController controller) {
		return controller.lyrics;
	}
	
	static Track getTrackOf(PlaybackController controller) {
		return controller.currentTrack;
	}
	
	static String getLyricsLanguageOf(PlaybackController controller) {
		return controller.lyricsLanguage;
	}
	
	static boolean hasTiming(PlaybackController controller) {
		return controller.hasTiming;
	}
	
}
