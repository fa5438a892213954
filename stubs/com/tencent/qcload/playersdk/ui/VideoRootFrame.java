/*
 * Stand-in for the Tencent video player SDK's player view (a renderer that cannot be had here).
 * It shows a title bar made from the menu (video_back, title_icon_2, title_icon_3), a black
 * picture area with the playing time, and a full-screen button; it draws no video, but keeps its
 * own clock while "playing" and tells its listener each state change (1 playing, 2 paused,
 * 3 ended).
 */
package com.tencent.qcload.playersdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.List;

public class VideoRootFrame extends FrameLayout {
	private static final int STATE_PLAYING = 1;
	private static final int STATE_PAUSED = 2;
	private static final int STATE_ENDED = 3;
	/**
	 * Every video counts as three minutes long here, because the url and type in VideoInfo are
	 * never read and onError is never called. The real SDK plays the given video and ends at that
	 * video's own length.
	 */
	private static final long LENGTH = 180000;

	private final LinearLayout titleBar;
	private final TextView clockView;
	private PlayerListener listener;
	private UiChangeInterface fullScreenHandler;
	private boolean fullScreen;
	private List<VideoInfo> videos;
	private int state;
	private long playedBefore;
	private long startedAt;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long at = position();
			clockView.setText(at / 60000 + ":" + String.format("%02d", at / 1000 % 60));
			if (at >= LENGTH) {
				setState(STATE_ENDED);
			} else {
				postDelayed(this, 1000);
			}
		}
	};

	public VideoRootFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		clockView = new TextView(context);
		clockView.setTextColor(Color.WHITE);
		clockView.setGravity(Gravity.CENTER);
		clockView.setText("▶");
		clockView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state == STATE_PLAYING) {
					playedBefore = position();
					setState(STATE_PAUSED);
				} else if (videos != null) {
					resume();
				}
			}
		});
		addView(clockView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		titleBar = new LinearLayout(context);
		titleBar.setBackgroundColor(0x80000000);
		addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		TextView full = new TextView(context);
		full.setText("全屏");
		full.setTextColor(Color.WHITE);
		full.setPadding(20, 20, 20, 20);
		full.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFullScreen();
			}
		});
		addView(full, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
	}

	private int id(String name) {
		return getResources().getIdentifier(name, "id", getContext().getPackageName());
	}

	/**
	 * The first entry is the back text, the second an icon button, the rest texts.
	 */
	public void setMenu(List<TitleMenu> menus) {
		titleBar.removeAllViews();
		for (int i = 0; i < menus.size(); i++) {
			final TitleMenu menu = menus.get(i);
			View view;
			if (i == 1) {
				view = new ImageButton(getContext());
				view.setId(id("title_icon_2"));
			} else {
				TextView text = new TextView(getContext());
				text.setTextColor(Color.WHITE);
				text.setText(i == 0 ? "<" : menu.MenuText);
				text.setId(id(i == 0 ? "video_back" : "title_icon_" + (i + 1)));
				view = text;
			}
			view.setPadding(20, 20, 20, 20);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (menu.action != null) {
						menu.action.action();
					}
				}
			});
			titleBar.addView(view, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, i == 0 ? 1 : 0));
		}
	}

	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	public void play(List<VideoInfo> videos) {
		this.videos = videos;
		playedBefore = 0;
		resume();
	}

	private void resume() {
		startedAt = SystemClock.uptimeMillis();
		setState(STATE_PLAYING);
		removeCallbacks(tick);
		post(tick);
	}

	private long position() {
		return Math.min(LENGTH, playedBefore
				+ (state == STATE_PLAYING ? SystemClock.uptimeMillis() - startedAt : 0));
	}

	private void setState(int state) {
		this.state = state;
		if (state != STATE_PLAYING) {
			removeCallbacks(tick);
		}
		if (listener != null) {
			listener.onStateChanged(state);
		}
	}

	public void setToggleFullScreenHandler(UiChangeInterface handler) {
		this.fullScreenHandler = handler;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	/**
	 * Tells the handler first, while isFullScreen still gives the old state, as the app expects.
	 */
	public void toggleFullScreen() {
		if (fullScreenHandler != null) {
			fullScreenHandler.OnChange();
		}
		fullScreen = !fullScreen;
	}

	public void release() {
		removeCallbacks(tick);
		listener = null;
	}
}
