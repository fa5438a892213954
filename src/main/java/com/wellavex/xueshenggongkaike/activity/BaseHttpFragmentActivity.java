/*
 * Base for screens that POST requests and show their state. requestHttpPost sends the request
 * through AsyncHttpWraper; on success it records the target class in classT, and
 * onHttpSuccess(String) hides the progress, parses the text with Gson and calls
 * onHttpSuccess(Object) when parsing yields an object. Failures go through onHttpFailure(type,
 * ...) to onHttpFailure(status, ...), which hides the progress and shows the tappable no-network
 * hint on status 0. mHandler, built in onCreate, carries the delayed finish that onBackPressed
 * cancels.
 */
package com.wellavex.xueshenggongkaike.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.TextHttpResponseHandler;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.AsyncHttpWraper;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.tools.D;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.apache.http.Header;

public class BaseHttpFragmentActivity extends BaseFragmentActivity {

	protected TextView noDataView;// 无数据提示

	protected TextView noNetView;// 无网络提示

	protected boolean animate = true;
	/**
	 * Target class of the reply being read; each request's handler sets its own class before
	 * handing its reply on.
	 */
	Class<?> classT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run in onCreate so mHandler exists before onBackPressed or finishAfterCrouton use
		// it.
		bindHandler();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Looked up in onStart, after a subclass's onCreate has set its layout; either may be null
		// when the layout lacks it.
		noDataView = (TextView) findViewById(R.id.no_data_hint);
		noNetView = (TextView) findViewById(R.id.no_net_hint);
		if (noNetView != null) {
			noNetView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the hint retries: subclasses override requestHttpNetwork to send
					// their request, while the base only hides the hint.
					requestHttpNetwork();
				}
			});
		}
	}

	/**
	 * 请求网络 如果NetHintView存在，重置NetHintView状态
	 */
	protected void requestHttpNetwork() {
		if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
			noNetView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Drops a finish still queued by finishAfterCrouton so it cannot run after back has been
		// handled.
		mHandler.removeMessages(MSG_FINISH_FRAGMENT);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 使用此方法来进行 post请求网络
	 * 
	 * @param urlType
	 *            传入 url对应的类型
	 * @param params
	 *            传入 请求参数
	 * @param classofT
	 *            返回数据解析的目标类型
	 */
	protected void requestHttpPost(final Protocol.ProtocolType urlType,
			Map<String, String> params, final Class<?> classofT) {
		String url = Protocol.generateUrl(urlType);
		TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				// Raw text goes to onHttpSuccess, which parses it into this request's class.
				classT = classofT;
				onHttpSuccess(urlType, responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable throwable) {
				super.onFailure(statusCode, headers, responseBody, throwable);
				onHttpFailure(urlType, statusCode, throwable);
			}
		};
		AsyncHttpWraper.requestHttpPost(url, params, responseHandler);
	}

	private static final int MSG_FINISH_FRAGMENT = 100;
	Handler mHandler;

	public void finishAfterCrouton() {
		// Finishes the activity 2000 ms later unless onBackPressed removes the message first.
		mHandler.sendEmptyMessageDelayed(MSG_FINISH_FRAGMENT, 2000);
	}

	protected View mProgressContainer;

	/**
	 * Look up the progress container view if not done yet.
	 */
	private void ensureContent() {
		// The lookup is cached once found; while the layout lacks the view it is retried on each
		// call and setProgressShown does nothing.
		if (mProgressContainer == null) {
			mProgressContainer = findViewById(R.id.progress_container);
			if (mProgressContainer == null) {
				return;
			}

		}
	}

	protected Object parseObjFromJson(String responseBody, Class<?> classofT) {
		Object targetObj = null;
		Gson gson = new Gson();
		JsonReader reader = new JsonReader(new StringReader(responseBody));
		// Lenient mode lets Gson accept JSON that strict parsing rejects.
		reader.setLenient(true);
		try {
			targetObj = gson.fromJson(reader, classofT);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reader.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Any parse exception yields null, which onHttpSuccess(String) treats as "no object"
			// and skips the object hook.
			return null;
		}
		return targetObj;
	}

	/**
	 * control the progress bar of httpRequest ture means request start. false is
	 * request end
	 * 
	 * @param shown
	 */
	protected void setProgressShown(boolean shown) {
		ensureContent();
		if (mProgressContainer != null) {
			if (shown) {
				// animate picks a fade; otherwise any running animation is cleared. The visibility
				// is set either way.
				if (animate) {
					mProgressContainer.startAnimation(AnimationUtils
							.loadAnimation(this, android.R.anim.fade_in));
				} else {
					mProgressContainer.clearAnimation();
				}
				mProgressContainer.setVisibility(View.VISIBLE);
			} else {
				if (animate) {
					mProgressContainer.startAnimation(AnimationUtils
							.loadAnimation(this, android.R.anim.fade_out));
				} else {
					mProgressContainer.clearAnimation();
				}
				mProgressContainer.setVisibility(View.GONE);
			}
		}
	}

	protected void onHttpSuccess(Protocol.ProtocolType urlType, String responseBody) {
		D.logv("onHttpSuccess:" + responseBody);
		setProgressShown(false);
		// Without a target class, or when parsing gives null, only the progress is hidden and the
		// object hook is not called.
		if (classT != null) {
			Object object = parseObjFromJson(responseBody, classT);
			if (object != null) {
				onHttpSuccess(urlType, object);
			}
		}
	}

	/**
	 * Empty hook; subclasses override it to receive the parsed reply.
	 */
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {

	}

	/**
	 * Subclass hook for a failure of a request of this type; by default the same as any failure.
	 */
	protected void onHttpFailure(Protocol.ProtocolType urlType, int statusCode, Throwable throwable) {
		onHttpFailure(statusCode, throwable);
	}

	protected void onHttpFailure(int statusCode, Throwable throwable) {
		if (throwable != null) {
			D.loge("onHttpFailure:" + statusCode + ", "
					+ throwable.getLocalizedMessage());
		}
		setProgressShown(false);
		// Only status 0 shows the no-network hint; any other code just logs and hides the
		// progress.
		if (statusCode == 0) {
			if (noNetView != null) {
				noNetView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void bindHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_FINISH_FRAGMENT) {
					finish();
				}
				super.handleMessage(msg);
			}
		};
	}

}
