/*
 * Loads either a URL or an HTML string from the fragment arguments into a WebView with JavaScript
 * enabled and caching off. It shows the progress view when a load starts and hides it when the
 * page finishes or fails. The share button opens a SharePopup with this fragment as its listener.
 * onShareItemClick then maps the chosen position to opening a browser or a ShareSDK platform,
 * sending the page title and the stored URL.
 */
package com.music.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;

import com.music.app.utils.ShareUtils;
import com.music.app.weiget.SharePopup;
import com.wellavex.xueshenggongkaike.R;

public class WebViewFragment extends BaseHttpFragment implements SharePopup.OnShareItemClickListener {

	/**
	 * Argument key for the page address. TabFragmentYueKe also uses it as the intent extra name
	 * when starting WebViewActivity.
	 */
	public static final String KEY_URL = "url";
	public static final String KEY_WEB_DATA = "web_data";

	WebView mWebView;
	String courseTitle;
	/**
	 * Assigned only when the share button is tapped, so onShareItemClick relies on the popup
	 * having been opened from that button.
	 */
	ShareUtils share;

	long startTime;
	String urlString;
	ImageView shareBtn;


	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_webview, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mWebView = (WebView) getView().findViewById(R.id.webview);
		
		shareBtn = (ImageView) view.findViewById(R.id.web_share);
		
		// Arguments must be set when the fragment is created, or getArguments() returns null and
		// this line throws.
		urlString = getArguments().getString(KEY_URL);
		if (!TextUtils.isEmpty(urlString)) {
			loadWebView(urlString);
		}
		
		
		// Checked after the URL, so when both keys are present the HTML data is loaded last and
		// replaces the URL load.
		String webData = getArguments().getString(KEY_WEB_DATA);
		if (!TextUtils.isEmpty(webData)) {
			loadWebViewFromData(webData);
		}

		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePopup sp = new SharePopup(getActivity());
				sp.setOnShareItemClickListener(WebViewFragment.this); 
				share = ShareUtils.getInstance(getActivity());
				sp.show();
			}
		});
		// A fixed string passed as the share title to every platform.
		courseTitle = "名家";
	}

	private void loadWebViewFromData(String data) {
		if (mWebView != null) {
			// Clearing the cache and setting LOAD_NO_CACHE makes each load fetch fresh content.
			mWebView.clearCache(true);
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					setProgressShown(false);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					setProgressShown(false);
				}
			});
			// A null base URL makes relative links in the HTML resolve against about:blank.
			mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
			// Shown after the load call; the client's finish or error callback hides it again.
			setProgressShown(true);
		}
	}

	private void loadWebView(String url) {
		if (mWebView != null) {
			mWebView.clearCache(true);
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					setProgressShown(false);
				}
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					setProgressShown(false);
				}
			});
			mWebView.loadUrl(url);
			setProgressShown(true);
		}
	}

	@Override
	public void onShareItemClick(int position) {
		String url = urlString;
		// Read when the item is tapped, so the title is whatever the currently loaded page
		// reports.
		String name = mWebView.getTitle(); 
		String pic = mWebView.getTitle();
		switch (position) {
		case 6:
			// A page shown from data alone has no address to open.
			if (TextUtils.isEmpty(url)) {
				break;
			}
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case 0:
			// The window's decor view is passed as the root view for the Sina share.
			View view = getActivity().getWindow().getDecorView();
			share.shareSina(view, courseTitle, name, url);
			break;
		case 1:// QQ空间
			share.shareQQ(QZone.NAME, courseTitle, name, pic, url);
			break;
		case 2:// QQ
			share.shareQQ(QQ.NAME, courseTitle, name, pic, url);
			break;
		case 3:// 微信好友
			share.shareWeChat(Wechat.NAME, courseTitle, name, pic, url);
			break;
		case 4:// 微信朋友圈
			share.shareWechatMoments(courseTitle, name, pic, url);
			break;
		case 5:// 微信收藏
			share.shareWeChat(WechatFavorite.NAME, courseTitle, name, pic, url);
			break;
		// Any other position does nothing.
		default:
			break;
		}
	}

}
