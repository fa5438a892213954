/*
 * Stand-in for LibVLC's EventHandler: the one place where the player's events go, as messages
 * whose data holds the "event" code, to the handler that the app sets.
 */
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class EventHandler {
	static final int MediaPlayerBuffering = 259;
	public static final int MediaPlayerPlaying = 260;
	public static final int MediaPlayerPaused = 261;
	public static final int MediaPlayerStopped = 262;
	public static final int MediaPlayerEndReached = 265;
	public static final int MediaPlayerPositionChanged = 268;

	private static final EventHandler instance = new EventHandler();
	private Handler handler;

	public static EventHandler getInstance() {
		return instance;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Handler getHandler() {
		return handler;
	}

	public void clearHandler() {
		handler = null;
	}

	void callback(int event) {
		Handler to = handler;
		if (to != null) {
			Message msg = Message.obtain(to);
			Bundle data = new Bundle();
			data.putInt("event", event);
			msg.setData(data);
			to.sendMessage(msg);
		}
	}
}
