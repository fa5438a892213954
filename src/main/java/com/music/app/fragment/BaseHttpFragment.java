/*
 * Base for screens that post a request, show progress while they wait and parse the reply with
 * Gson. requestHttpPost builds the URL from a protocol type and hands the call to AsyncHttpWraper.
 * Its handler routes start, success and failure to the overridable hooks onHttpStart,
 * onHttpSuccess and onHttpFailure. A reply is parsed into the class stored in classT and passed on
 * only if parsing gave an object and the fragment is attached. Tapping the no-network hint shown
 * after a status 0 failure calls requestHttpNetwork again.
 */
package com.music.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.TextHttpResponseHandler;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.AsyncHttpWraper;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.tools.D;
import com.wellavex.xueshenggongkaike.tools.WinToast;

import java.io.StringReader;
import java.util.Map;

import org.apache.http.Header;

public class BaseHttpFragment extends BaseFragment {
	private static final int MSG_FINISH_FRAGMENT = 1;
	protected TextView noDataView;
	protected TextView noNetView;
	protected View mProgressContainer;

	protected boolean animate = false;
	protected ListView listView;
	/**
	 * Created in onCreate, so finishAfterCrouton must not be called before then.
	 */
	Handler mHandler;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindHandler();
	};

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both hints stay null when the inflated layout lacks these ids.
		noDataView = (TextView) view.findViewById(R.id.no_data_hint);
		noNetView = (TextView) view.findViewById(R.id.no_net_hint);
		if (null != noNetView) {
			noNetView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestHttpNetwork();
				}
			});
		}
	}

	public void finishAfterCrouton() {
		// Waits 2000 ms, then the handler marks the host activity RESULT_OK and finishes it; if
		// the fragment is detached by then, nothing happens.
		mHandler.sendEmptyMessageDelayed(MSG_FINISH_FRAGMENT, 2000);
	};

	private void bindHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_FINISH_FRAGMENT) {
					Activity activity = getActivity();
					if (activity != null) {
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onDestroyView() {
		// Dropping the cached container makes ensureContent look it up again in the next view,
		// instead of keeping one from the destroyed hierarchy.
		mProgressContainer = null;
		super.onDestroyView();
	}

	protected TextView progressMsg;

	private void ensureContent() {
		// Looks the views up once per view; it returns with nothing cached if there is no view yet
		// or the layout has no progress_container.
		if (mProgressContainer == null) {
			View root = getView();
			if (root == null) {
				return;
			}
			mProgressContainer = root.findViewById(R.id.progress_container);
			if (mProgressContainer == null) {
				return;
			}
			ProgressBar bar = (ProgressBar) mProgressContainer
					.findViewById(R.id.google_progress);
			progressMsg = (TextView) root.findViewById(R.id.progress_text);

		}
	}

	/**
	 * 解析json json字符串--》Object
	 * 
	 * @param jsonData
	 * @param classT
	 * @return Object
	 */
	public static Object parseObjFromJson(String jsonData, Class<?> classT) {
		// The lenient reader accepts slightly malformed JSON; any exception is printed and null
		// returned, which onHttpSuccess treats as a failed parse.
		Gson gson = new Gson();
		Object obj = null;
		JsonReader reader = new JsonReader(new StringReader(jsonData));
		reader.setLenient(true);
		try {
			obj = gson.fromJson(reader, classT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 请求网络的封装，http post-->Gson
	 */
	protected Class<?> classT;

	/**
	 * Progress is not shown here; CollectFragment calls setProgressShown(true) itself after
	 * posting.
	 */
	protected void requestHttpPost(final Protocol.ProtocolType urlType,
			Map<String, String> params, final Class<?> classofT) {
		String url = Protocol.generateUrl(urlType);
		TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] resonseBytes, Throwable throwable) {
				super.onFailure(statusCode, headers, resonseBytes, throwable);
				// Status and throwable go to onHttpFailure, which hides progress and may show the
				// no-network hint.
				onHttpFailure(statusCode, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// Each reply is parsed as the class its own request named.
				classT = classofT;
				onHttpSuccess(urlType, responseString);
			}

			@Override
			public void onStart() {
				super.onStart();
				onHttpStart();
			}
		};
		AsyncHttpWraper.requestHttpPost(url, params, responseHandler);
	}

	protected void setProgressShown(boolean shown) {
		ensureContent();
		if (mProgressContainer != null) {
			if (shown) {
				// With animate set the container fades; otherwise any running animation is
				// cleared, so an earlier fade cannot play over the new state.
				if (animate) {
					mProgressContainer.startAnimation(AnimationUtils
							.loadAnimation(getActivity(), android.R.anim.fade_in));
				} else {
					mProgressContainer.clearAnimation();
				}
				mProgressContainer.setVisibility(View.VISIBLE);
			} else {
				if (animate) {
					mProgressContainer.startAnimation(AnimationUtils
							.loadAnimation(getActivity(),
									android.R.anim.fade_out));
				} else {
					mProgressContainer.clearAnimation();
				}
				mProgressContainer.setVisibility(View.GONE);
			}

		}
	}

	protected void setProgressShown(boolean shown, int hintResId) {
		ensureContent();
		if (shown) {
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_in));
			} else {
				mProgressContainer.clearAnimation();
			}
			mProgressContainer.setVisibility(View.VISIBLE);
			// The hint text comes from a string resource id and is set only when showing.
			progressMsg.setText(hintResId);
		} else {
			if (animate) {
				mProgressContainer
						.startAnimation(AnimationUtils.loadAnimation(
								getActivity(), android.R.anim.fade_out));
			} else {
				mProgressContainer.clearAnimation();
			}
			mProgressContainer.setVisibility(View.GONE);
		}

	}

	protected void onHttpStart() {

	}

	// 请求服务器成功后的回调方法
	protected void onHttpSuccess(Protocol.ProtocolType protocolType, String responseBody) {
		D.loge("onHttpSuccess:" + responseBody);
		// Progress is hidden before parsing, so it goes away even when classT is null or the reply
		// fails to parse.
		setProgressShown(false);
		if (classT != null) {
			Object object = parseObjFromJson(responseBody, classT);
			if (object != null && getActivity() != null) {
				// Both overloads receive the same parsed object; a subclass overrides whichever
				// one it needs.
				onHttpSuccess(protocolType, object);
				onHttpSuccess(protocolType, object, responseBody);
			}
		}
	}

	// 请求服务器成功后的回调方法，如果你的请求后返回的数据可以被解析成指定对象可用此方法返回数据
	protected void onHttpSuccess(Protocol.ProtocolType protocolType, Object responseObj) {

	}

	protected void onHttpSuccess(Protocol.ProtocolType protocolType,
			Object responseObj, String responseBody) {

	}

	/**
	 * 第一次发送请求或者点击了重新联网的操作
	 */
	void requestHttpNetwork() {
		// The base only hides the no-network hint; CollectFragment overrides this to post its
		// request.
		if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
			noNetView.setVisibility(View.GONE);
		}
	}

	// 请求服务器失败后的回调方法
	protected void onHttpFailure(int statusCode, Throwable throwable) {
		setProgressShown(false);
		if (getActivity() != null) {
			WinToast.toast(getActivity(), "请求失败");
		}
		if (throwable != null) {
			D.logv("onHttpFailure:" + throwable.getLocalizedMessage());
		}
		// 0为缺省值，由于网络问题引起的失败
		if (statusCode == 0 && noNetView != null) {
			noNetView.setVisibility(View.VISIBLE);
		}
	}

}
