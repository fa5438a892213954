/*
 * Shares course content to Sina Weibo, QQ and WeChat through ShareSDK, and reports each result
 * with a toast and a stored log entry. One shared instance keeps the context from its first
 * creation. Sina sharing takes two steps: shareSina stores the view, title, author and link in
 * fields, then either shares at once or authorises with this object as listener, whose onComplete
 * later calls doShare. The other share methods pass their data directly and attach a new
 * ShareCallBack, which moves SDK callbacks onto the UI thread.
 */
package com.music.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.tools.utils.UIHandler;
import com.music.app.db.Dao;
import com.music.app.domain.Log;

import java.util.HashMap;

/**
 * @Title: ShareUtils.java
 * @Package com.music.app.utils
 * 分享的工具类
 */
public class ShareUtils implements PlatformActionListener {
	private Context context;
	private static ShareUtils instance;
	private View screenView;
	private String title;
	private String author;
	private String url;
	private static long enter_time;

	private ShareUtils(Context context) {
		this.context = context;
		ShareSDK.initSDK(context);
	}

	/**
	 * Only the first call's context is kept and passed to initSDK. Every call still refreshes the
	 * static enter_time, so the next logged share is timed from the latest call.
	 */
	public static ShareUtils getInstance(Context context) {
		if (instance == null) {
			instance = new ShareUtils(context);
		}
		enter_time = System.currentTimeMillis();
		return instance;
	}

	public void shareSina(View rootView, String title, String authorName, String remarkUrl) {
		screenView = rootView;
		this.title = title;
		author = authorName;
		url = remarkUrl;
		// 验证sina微博授权，如果没有授权
		Platform plat = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		// Without valid authorisation the share waits for this class's onComplete. The fields set
		// above must stay as they are until then, because doShare reads them rather than taking
		// parameters.
		if (!plat.isAuthValid()) {
			plat.setPlatformActionListener(this);
			plat.authorize();
		} else {
			doShare();
		}
	}

	/**
	 * platformName chooses the target. The title is the fixed bracketed label, and the text is the
	 * title and the author on two lines, linked through remarkUrl.
	 */
	public void shareQQ(String platformName, String title, String author, String imgUrl, String remarkUrl) {
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(true);
		oks.disableSSOWhenAuthorize();
		oks.setSilent(true);
		oks.setImageUrl(imgUrl);
		oks.setPlatform(platformName);
		oks.setTitle("【学声公开课】");
		oks.setText(title + "\n" + author);
		oks.setTitleUrl(remarkUrl);
		oks.setCallback(new ShareCallBack());
		oks.show(context);
	}

	/**
	 * For Moments the title and author are joined into the title itself, with no separate text.
	 */
	public void shareWechatMoments(String title, String author, String imgUrl, String remarkUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title + "\n" + author);
		sp.setImageUrl(imgUrl);
		sp.setUrl(remarkUrl);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform weixin = ShareSDK.getPlatform(context, WechatMoments.NAME);
		weixin.setPlatformActionListener(new ShareCallBack());
		// 执行图文分享
		weixin.share(sp);
	}

	public void shareWeChat(String name, String title, String author, String imgUrl, String remarkUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("【学声公开课】");
		sp.setText(title + "\n" + author);
		sp.setImageUrl(imgUrl);
		sp.setUrl(remarkUrl);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform weixin = ShareSDK.getPlatform(context, name);
		weixin.setPlatformActionListener(new ShareCallBack());
		// 执行图文分享
		weixin.share(sp);
	}

	/**
	 * This works like shareWeChat, but the platform is always Wechat and only the title is sent as
	 * text, so author is not used.
	 */
	public void shareWeChat1(String title, String author, String imgUrl, String remarkUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("【学声公开课】");
		sp.setText(title);
		sp.setImageUrl(imgUrl);
		sp.setUrl(remarkUrl);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform weixin = ShareSDK.getPlatform(context, Wechat.NAME);
		weixin.setPlatformActionListener(new ShareCallBack());
		// 执行图文分享
		weixin.share(sp);
	}

	/**
	 * Turns SDK callbacks into messages where arg1 is 1 for success, 2 for error and 3 for cancel.
	 * handleMessage then handles them on the UI thread. The counter belongs to one instance, and
	 * each share creates its own instance.
	 */
	public class ShareCallBack implements PlatformActionListener, Handler.Callback {
		int times;

		public void onCancel(Platform platform, int action) {
			Message msg = new Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 3;
			msg.arg2 = action;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
		}

		public void onComplete(Platform platform, int action, HashMap<String, Object> attr) {
			// For WechatFavorite the first completion is dropped and later ones are reported. For
			// example, times becomes 1 and the method returns, then times becomes 2 and a message
			// is posted.
			if (platform.getName().equals(WechatFavorite.NAME)) {
				times += 1;
				if (times == 1) {
					return;
				}
			}
			Message msg = new Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
			System.out.println("success:" + platform.getName() + "," + action);
		}

		public void onError(Platform platform, int action, Throwable t) {
			Message msg = new Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 2;
			msg.arg2 = action;
			msg.obj = t;
			UIHandler.sendMessage(msg, this);
			System.out.println("分享error:" + action + "," + t);
		}

		public boolean handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1: {
				// 成功
				Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
			}
				break;
			case 2: {
				// 失败
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}
				break;
			case 3: {
				// 取消
				Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
			}
				break;
			}
			// Every handled message logs the span from enter_time to now, whatever its arg1. An
			// arg1 that matches no case shows no toast but is still logged.
			Log log = new Log(30, enter_time, System.currentTimeMillis(), "", "0", 0, 0);
			Dao.getInstance(context).insertOrUpdateLog(context, log);
			return false;
		}
	}

	public static final int MSG_ACTION_CCALLBACK = 2;

	@Override
	public void onCancel(Platform platform, int action) {
		System.out.println("取消授权");

	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// 回调信息，可以在这里获取基本的授权返回的信息，但是注意如果做提示和UI操作要传到主线程handler里去执行
		System.out.println("授权成功啦........");
		// A completed authorisation continues the share only for Sina Weibo, using the fields
		// stored by shareSina.
		if (platform.getName().equals(SinaWeibo.NAME)) {
			doShare();
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		System.out.println("授权失败啦........" + action + t);

	}

	private void doShare() {
		// 新浪微博不使用客户端分享
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("ShareByAppClient", false);
		ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, data);
		final OnekeyShare oks = new OnekeyShare();
		oks.setSilent(true);
		oks.disableSSOWhenAuthorize();
		oks.setSilent(true);
		// The stored root view supplies the image. The text puts title, author, link and app
		// suffix on one line.
		oks.setViewToShare(screenView);
		oks.setPlatform(SinaWeibo.NAME);
		oks.setText("【" + title + " " + author + "】 " + url + " (分享自【学声公开课】APP客户端)");
		oks.setCallback(new ShareCallBack());
		oks.show(context);
	}
}
