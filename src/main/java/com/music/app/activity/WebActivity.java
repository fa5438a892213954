/*
 * Loads the URL from the intent's "url" extra into a JavaScript-enabled WebView with a progress
 * bar, and keeps loadUrl on the page currently loading. At each page start, a background thread
 * fetches that URL with Jsoup to get a share title and image. The "from" extra picks the header
 * layout and the title suffix. A share popup sends the page to Sina Weibo, QZone, QQ, WeChat,
 * WeChat Moments or WeChat Favorite through ShareSDK, or opens it in an external viewer.
 * ShareCallBack moves share results to the UI thread, shows a toast and logs the time since the
 * share choice.
 */
package com.music.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.tools.utils.UIHandler;
import com.music.app.db.Dao;
import com.music.app.weiget.SharePopup;
import com.wellavex.xueshenggongkaike.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class WebActivity extends Activity implements View.OnClickListener,SharePopup.OnShareItemClickListener,PlatformActionListener,View.OnTouchListener{

	/**
	 * The current page URL, updated on every navigation. It is the share link, the source for
	 * parseHtml and the URI for the external viewer.
	 */
	private String loadUrl;
	private WebView webView;
	private ProgressBar progressbar;
	private View topView;
	/**
	 * 0 hides the header and turns on swipe toggling. 1, 2 and 4 show the header and share button
	 * and read "name". 3 shows the header only. Other values keep the layout defaults.
	 */
	private int from;
	private View shareView;
	/**
	 * Written by the parseHtml thread and read by the share methods; stays null until a parse
	 * assigns it.
	 */
	private String shareTitle;
	/**
	 * Fixed string used as the body text for the QQ and WeChat shares.
	 */
	private String packageName;
	private String shareImg;
	private String name;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		webView = (WebView) findViewById(R.id.web);
		topView = findViewById(R.id.web_top);
		shareView = findViewById(R.id.web_share);
		findViewById(R.id.web_back).setOnClickListener(this);
		progressbar = (ProgressBar) findViewById(R.id.web_progress);
		loadUrl = getIntent().getStringExtra("url");
		from = getIntent().getIntExtra("from", 0);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Both clients are set before loadUrl so the first page already drives the progress bar
		// and parseHtml.
		webView.setWebViewClient(new PageWebViewClient());
		webView.setWebChromeClient(new PageWebChromeClient());
		if(from == 0){
			topView.setVisibility(View.GONE);
			webView.setOnTouchListener(this);
		}else if(from == 1){
			topView.setVisibility(View.VISIBLE);
			shareView.setVisibility(View.VISIBLE);
			shareView.setOnClickListener(this);
			name = getIntent().getStringExtra("name");
		}else if(from == 3){
			topView.setVisibility(View.VISIBLE);
		}else if(from == 2){
			topView.setVisibility(View.VISIBLE);
			shareView.setVisibility(View.VISIBLE);
			shareView.setOnClickListener(this);
			name = getIntent().getStringExtra("name");
		}else if(from == 4){
			topView.setVisibility(View.VISIBLE);
			shareView.setVisibility(View.VISIBLE);
			shareView.setOnClickListener(this);
			name = getIntent().getStringExtra("name");
		}
		webView.loadUrl(loadUrl);
		packageName = "app.appserver.example";
		// Initializes ShareSDK before any share or platform lookup.
		ShareSDK.initSDK(this);
	}
	@Override
	public void onBackPressed() {
		// Steps back through WebView history first. Only when no history is left does it set
		// result 200 and leave.
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			setResult(200);
			super.onBackPressed();
		}
	}
	
	class PageWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation inside this WebView and
			// records the new URL.
			view.loadUrl(url);
			loadUrl = url;
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressbar.setVisibility(View.VISIBLE);
			loadUrl = url;
			// Runs a separate Jsoup fetch of the same URL, so share data follows each page start.
			parseHtml();
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			progressbar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
	}
	class PageWebChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Mirrors WebView load progress (0–100) onto the progress bar.
			progressbar.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back:
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				setResult(200);
				finish();
			}
			break;
		case R.id.web_share:
			// A new popup per tap. The chosen item comes back through onShareItemClick.
			SharePopup sp = new SharePopup(this);
			sp.setOnShareItemClickListener(this);
			sp.show();
			break;
		}
	}
	
	/**
	 * Y position where the current touch went down, used by onTouch.
	 */
	float down_y = 0;
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Active only for from 0. Moving more than 100 px down from the touch-down point hides the
		// header, and moving more than 100 px up shows it. For example, down at 500 and a move to
		// 650 gives 150, so the header hides. Returning false lets the WebView still scroll.
		if(from == 0){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				down_y = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float y = event.getY();
				float x = y - down_y;
				if(x > 100){
					topView.setVisibility(View.GONE);
				}
				if(x < -100){
					topView.setVisibility(View.VISIBLE);
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
		}
		return false;
	}
	/**
	 * Set when a share item is chosen; ShareCallBack logs from here to the result.
	 */
	private long enter_time;
	@Override
	public void onShareItemClick(int flag) {
		enter_time = System.currentTimeMillis();
		// Flags 0–5 choose a platform, and 6 opens loadUrl with ACTION_VIEW in whatever app
		// handles it.
		switch (flag) {
		case 0:
			shareSina();
			break;
		case 1:
			shareQQ(QZone.NAME);
			break;
		case 2:
			shareQQ(QQ.NAME);
			break;
		case 3:
			shareWeChat(Wechat.NAME);
			break;
		case 4:
			shareWechatMoments();
			break;
		case 5:
			shareWeChat(WechatFavorite.NAME);
			break;
		case 6:
			Uri uri = Uri.parse(loadUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		}
	}
	/**
	 * Starts a new thread per call, and Jsoup fetches and parses with a 10-second timeout. The
	 * title is the first h2 text plus a suffix, or failing that the first h3 text. For from 1, 2
	 * and 4, it is then replaced by name plus a suffix. The image is the src of the first img. On
	 * a bad URL or I/O failure, the trace is printed and the fields keep their old values.
	 */
	private void parseHtml(){
		new Thread(){
			public void run() {
				try {
					URL url = new URL(loadUrl);
					Document doc = Jsoup.parse(url, 10000);
					/*********解析标题********/
					Elements elements = doc.getElementsByTag("h2");
					if(elements != null && elements.size() > 0){
						shareTitle = elements.get(0).text()+"_名家动态";
					}else{
						elements = doc.getElementsByTag("h3");
						if(elements != null && elements.size() > 0){
							shareTitle = elements.get(0).text();
						}
					}
					if(from == 1){
						shareTitle = name+"_学声公开课";
					}else if(from == 2){
						shareTitle = name+"_机构动态";
					}else if(from == 4){
						shareTitle = name+"_学声公开课";
					}
					/*********解析图片*********/
					elements = doc.getElementsByTag("img");
					if(elements != null && elements.size() > 0){
						shareImg = elements.get(0).attr("src");
						// A relative src such as "/a.jpg" gets the site host prefixed. A src
						// starting with "http" (including "https") is left as is.
						if(!TextUtils.isEmpty(shareImg)&&!shareImg.startsWith("http")){
							shareImg = "http://app.appserver.example" + shareImg;
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	/**
	 * Without a valid Sina Weibo authorization, it authorizes first, and doShare runs from
	 * onComplete. Otherwise it shares at once.
	 */
	public void shareSina(){
		Platform sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		if(!sina.isAuthValid()){
			sina.setPlatformActionListener(this);
			sina.authorize();
		}else{
			doShare();
		}
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		
	}
	
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only a completed Sina Weibo authorization leads on to doShare.
		if(platform.getName().equals(SinaWeibo.NAME)){
			doShare();
		}
	}
	/**
	 * Turns off sharing through the Sina Weibo client app, then shares silently with the window's
	 * decor view as the content. The text is shareTitle, then loadUrl, then a fixed suffix.
	 */
	private void doShare(){
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("ShareByAppClient", false);
		ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, hashMap);
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(true);
		oks.disableSSOWhenAuthorize();
		oks.setSilent(true);
		oks.setViewToShare(getWindow().getDecorView());
		// 标题
		if(from == 1){
			oks.setTitle(name);
		}
		// 制定分享平台
		oks.setPlatform(SinaWeibo.NAME);
		oks.setText(shareTitle+loadUrl+" (分享自【学声公开课】APP客户端)");
		// 分享回调
		oks.setCallback(new ShareCallBack());
		// 显示分享窗口
		oks.show(this);
	}
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		
	}
	
	/**
	 * The parameter names the target platform, either QZone.NAME or QQ.NAME. The title links to
	 * loadUrl.
	 */
	public void shareQQ(String QQ){
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(true);
		oks.disableSSOWhenAuthorize();
		oks.setSilent(true);
		// 图片
		oks.setImageUrl(shareImg);
		// 制定分享平台
		oks.setPlatform(QQ);
		oks.setTitle(shareTitle);
		oks.setText(packageName);
		// 超链接
		oks.setTitleUrl(loadUrl);
		// 分享回调
		oks.setCallback(new ShareCallBack());
		// 显示分享窗口
		oks.show(this);
	}
	/**
	 * Shares straight through the platform as a webpage, with no OnekeyShare UI and no body text.
	 */
	public void shareWechatMoments(){
		Platform.ShareParams wechat = new Platform.ShareParams();
        wechat.setTitle(shareTitle);
        wechat.setImageUrl(shareImg);
        wechat.setUrl(loadUrl);
        wechat.setShareType(Platform.SHARE_WEBPAGE);
        Platform wechatMoments = ShareSDK.getPlatform(this, WechatMoments.NAME);
        wechatMoments.setPlatformActionListener(new ShareCallBack());
        wechatMoments.share(wechat);
	}
	/**
	 * Used for both Wechat and WechatFavorite. Same as the Moments share but with packageName as
	 * text.
	 */
	public void shareWeChat(String platform){
		Platform.ShareParams wechat = new Platform.ShareParams();
        wechat.setTitle(shareTitle);
        wechat.setText(packageName);
        wechat.setImageUrl(shareImg);
        wechat.setUrl(loadUrl);
        wechat.setShareType(Platform.SHARE_WEBPAGE);
        Platform wechatMoments = ShareSDK.getPlatform(this, platform);
        wechatMoments.setPlatformActionListener(new ShareCallBack());
        wechatMoments.share(wechat);
	}
	
	
	/**
	 * Each callback wraps its result in a Message and sends it through UIHandler to handleMessage.
	 * In arg1, 1 means success, 2 error and 3 cancel, and arg2 carries the action.
	 */
	public class ShareCallBack implements PlatformActionListener,Handler.Callback{

		@Override
		public void onCancel(Platform platform, int action) {
			Message msg = new Message();
			msg.what = 2;
			msg.arg1 = 3;
			msg.arg2 = action;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			// For WechatFavorite, the first completion on an instance is dropped and later ones
			// are reported. A new instance is made per share, so the count restarts each time.
			if(platform.getName().equals(WechatFavorite.NAME)){
				times++;
				if(times == 1){
					return;
				}
			}
			Message msg = new Message();
			msg.what = 2;
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
		}

		int times;
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			Message msg = new Message();
			msg.what = 2;
			msg.arg1 = 2;
			msg.arg2 = action;
			msg.obj = t;
			UIHandler.sendMessage(msg, this);
			System.out.println("分享error:"+action+","+t);
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1://成功
				Toast.makeText(WebActivity.this, "分享成功", Toast.LENGTH_LONG).show();
				break;
			case 2://失败
				Toast.makeText(WebActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(WebActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
				break;
			}
			com.music.app.domain.Log log = new com.music.app.domain.Log(30, enter_time, System.currentTimeMillis(), "", "0", 0, 0);
			Dao.getInstance(WebActivity.this).insertOrUpdateLog(WebActivity.this, log);
			return false;
		}}
}
