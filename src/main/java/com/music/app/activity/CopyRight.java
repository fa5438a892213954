/*
 * Agreement screen that shows terms from a stored URL and makes the user accept or decline.
 * Accepting records the agreement through SharedUtils and finishes with result 300, declining
 * finishes with 400, and the back key is ignored. Time on screen is logged between onStart and
 * onStop.
 */
package com.music.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.music.app.db.Dao;
import com.music.app.domain.Log;
import com.music.app.utils.SharedUtils;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.tools.PreferenceSettings;

public class CopyRight extends Activity implements View.OnClickListener {
	private WebView mWebView;
	private LinearLayout baseLayout;
	private long enter_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copyright);
		findViewById(R.id.copyright_agree).setOnClickListener(this);
		findViewById(R.id.copyright_no_agree).setOnClickListener(this);
		String uniquelyurl = PreferenceSettings.getSettingString(this, PreferenceSettings.SettingsField.COPY_RIGHT, "");
		if(!"".equals(uniquelyurl)&& URLUtil.isHttpUrl(uniquelyurl)){
			mWebView = (WebView) findViewById(R.id.webview);
			loadWebView(uniquelyurl);
		}
	}
	
	private void loadWebView(String uniquelyurl) {
		if (mWebView != null) {
			// Clearing the cache and turning off cache use make each visit fetch the current page
			// from the network.
			mWebView.clearCache(true);
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			});
			mWebView.loadUrl(uniquelyurl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.copyright_no_agree:
			// The caller tells the two outcomes apart by these result codes.
			setResult(400);
			finish();
			break;
		case R.id.copyright_agree:
			SharedUtils.setAgree(this);
			setResult(300);
			finish();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is swallowed so the user has to choose
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		enter_time = System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log log = new Log(24, enter_time, System.currentTimeMillis(), "", "0", 0, 0);
		Dao.getInstance(this).insertOrUpdateLog(this, log);
	}
}
