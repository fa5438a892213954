/*
 * Stand-in for ShareSDK's Platform (an outside sharing service that cannot be had here): it keeps
 * the parameters it is given and reports each authorization or share as done, to its listener on
 * the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;
	boolean authValid;
	ShareParams lastShare;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isAuthValid() {
		return authValid;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		authValid = true;
		report(listener, ACTION_AUTHORIZING);
	}

	public void share(ShareParams params) {
		lastShare = params;
		report(listener, ACTION_SHARE);
		if (name.equals("WechatFavorite")) {
			// WeChat's favourites report a share twice; the app's callbacks skip the first
			report(listener, ACTION_SHARE);
		}
	}

	void report(final PlatformActionListener to, final int action) {
		if (to == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				to.onComplete(Platform.this, action, new HashMap<String, Object>());
			}
		});
	}

	public static class ShareParams {
		String title, text, imageUrl, url;
		int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
