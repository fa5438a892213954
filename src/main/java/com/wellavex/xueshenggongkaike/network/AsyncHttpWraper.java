package com.wellavex.xueshenggongkaike.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;
import com.music.app.DataApplication;
import com.music.app.utils.Constants;
import com.music.app.utils.SharedUtils;
import com.wellavex.xueshenggongkaike.tools.Utils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The android-async-http twin of HttpManager: posts with the same five headers.
 */
public class AsyncHttpWraper {
	private static AsyncHttpClient client;
	/** The relays of the requests not finished yet; see held. */
	private static final Set<AsyncHttpResponseHandler> unfinished = new HashSet<AsyncHttpResponseHandler>();

	private static AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient() {
				/**
				 * loopj hands all requests the client's one HttpContext, where httpclient keeps each
				 * request's connection; two requests at once could then read each other's released
				 * connection. Each request gets a context of its own over the shared one.
				 */
				@Override
				protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
						HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
						Context context) {
					return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
							responseHandler, context);
				}
			};
			client.addHeader("DEVICE", "3");//设备类型--3 android
			client.addHeader("PLATFORM", "2");//平台类型--APP
			client.addHeader("BUILDVERSION", Utils.getVersionName());
			refreshToken();
		}
		return client;
	}

	/**
	 * Takes up the token just stored at login or registration.
	 */
	public static void refreshToken() {
		getClient().addHeader("TOKEN", SharedUtils.getToken(DataApplication.getAppContext()));
	}

	public static void requestHttpPost(String url, Map<String, String> params,
			TextHttpResponseHandler responseHandler) {
		getClient().addHeader("SIGNATURE", Constants.PermitCode);
		client.post(url, new RequestParams(params), held(responseHandler));
	}

	/**
	 * loopj hands a reply to its handler through a weak reference, so a handler that nothing
	 * else holds may be collected before its reply is read, and the reply is lost. The relay
	 * returned is held here until its request has finished, and passes each callback on.
	 */
	public static AsyncHttpResponseHandler held(final AsyncHttpResponseHandler handler) {
		AsyncHttpResponseHandler relay = new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				handler.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				handler.onSuccess(statusCode, headers, responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				handler.onFailure(statusCode, headers, responseBody, error);
			}

			@Override
			public void onFinish() {
				unfinished.remove(this);
				handler.onFinish();
			}
		};
		unfinished.add(relay);
		return relay;
	}
}
