package com.wellavex.xueshenggongkaike.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.music.app.DataApplication;
import com.music.app.utils.Constants;
import com.music.app.utils.SharedUtils;
import com.wellavex.xueshenggongkaike.tools.Utils;

import java.util.Map;

/**
 * The android-async-http twin of HttpManager: posts with the same five headers.
 */
public class AsyncHttpWraper {
	private static AsyncHttpClient client;

	private static AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient();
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
		client.post(url, new RequestParams(params), responseHandler);
	}
}
