/*
 * Stand-in for LibVLC's player (a renderer that cannot be had here): it plays nothing aloud but
 * keeps its own clock on the main looper, moves through the player states (3 playing, 4 paused,
 * 5 stopped, 6 ended) and sends the matching events through EventHandler.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Tracks position as the time saved at the last pause, seek or stop plus the uptime since play
 * began; a tick every 500 ms reports position until the media's length is reached, then marks it
 * ended. Playing after a stop or end restarts at zero.
 */
public class LibVLC {
	public static final int HW_ACCELERATION_FULL = 2;
	private static final int TICK = 500;

	private final MediaList mediaList = new MediaList();
	private final Handler clock = new Handler(Looper.getMainLooper());
	private Media media;
	private int state = 0;
	private long time;
	private long startedAt;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (getTime() >= getLength()) {
				time = getLength();
				state = 6;
				EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached);
				return;
			}
			EventHandler.getInstance().callback(EventHandler.MediaPlayerPositionChanged);
			clock.postDelayed(this, TICK);
		}
	};

	public static String PathToURI(String path) {
		return "file://" + path;
	}

	public void setHardwareAcceleration(int mode) {
	}

	public MediaList getMediaList() {
		return mediaList;
	}

	public void playIndex(int index) {
		start(mediaList.items.get(index));
	}

	public void playMRL(String mrl) {
		start(new Media(this, mrl));
	}

	private void start(Media next) {
		clock.removeCallbacks(tick);
		media = next;
		time = 0;
		state = 0;
		EventHandler.getInstance().callback(EventHandler.MediaPlayerBuffering);
		play();
	}

	public boolean isPlaying() {
		return state == 3;
	}

	public void play() {
		if (media == null || state == 3) {
			return;
		}
		if (state == 6 || state == 5) {
			time = 0;
		}
		state = 3;
		startedAt = SystemClock.uptimeMillis();
		EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying);
		clock.postDelayed(tick, TICK);
	}

	public void pause() {
		if (state == 3) {
			time = getTime();
			state = 4;
			clock.removeCallbacks(tick);
			EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused);
		}
	}

	public void stop() {
		if (media != null && state != 5) {
			time = 0;
			state = 5;
			clock.removeCallbacks(tick);
			EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped);
		}
	}

	public int getPlayerState() {
		return state;
	}

	public void setPosition(float position) {
		long at = (long) (position * getLength());
		time = at;
		startedAt = SystemClock.uptimeMillis();
	}

	public float getPosition() {
		return getLength() == 0 ? 0 : (float) getTime() / getLength();
	}

	public long getLength() {
		return media == null ? 0 : media.length;
	}

	public long getTime() {
		if (state != 3) {
			return time;
		}
		return Math.min(getLength(), time + SystemClock.uptimeMillis() - startedAt);
	}
}
