/*
 * Stand-in for ShareSDK's OnekeyShare (an outside sharing service): it keeps what is to be
 * shared, and show() shares it silently on the chosen platform, reporting to the callback.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
	private final Platform.ShareParams params = new Platform.ShareParams();
	private String platform;
	private PlatformActionListener callback;

	public void setSilent(boolean silent) {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setImageUrl(String url) {
		params.setImageUrl(url);
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setTitleUrl(String url) {
		params.setUrl(url);
	}

	public void setViewToShare(View view) {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Platform target = ShareSDK.getPlatform(context, platform);
		target.setPlatformActionListener(callback);
		target.share(params);
	}
}
