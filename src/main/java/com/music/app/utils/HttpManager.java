/*
 * Sends form-style POST and query-string GET requests through one lazily created Volley queue,
 * stamping each with fixed device and platform headers, the app's version name, the stored permit
 * code and the current user token. Both request methods call init first, normalize params with
 * checkParams, and pass one listener object as both the success and the error callback. The queue
 * and version name are static and set up once per process.
 */
package com.music.app.utils;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.wellavex.xueshenggongkaike.tools.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpManager {
	private static RequestQueue mQueue;
	private static String localVersionCode;
	
	public static void post(final Context context,final String url, final Map<String, String> params, VolleryListener responseHandler,int timeout) {
		init(context);
		StringRequest request = new StringRequest(
				com.android.volley.Request.Method.POST, url,
				responseHandler, responseHandler) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// POST parameters are sent as the form body after nulls are replaced.
				return checkParams(params);
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("DEVICE", "3");//设备类型--3 android
				headers.put("PLATFORM", "2");//平台类型--APP
				headers.put("BUILDVERSION",localVersionCode);
				headers.put("SIGNATURE", Constants.PermitCode);
				// Headers are built when the request is sent, so the token read here is the one
				// stored at that moment.
				headers.put("TOKEN", SharedUtils.getToken(context));
				return headers;
			}
		};
		// One retry; with a backoff multiplier of 1.0 the retry's timeout is doubled, so 10000 ms
		// becomes 20000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(timeout,
				1, 1.0f));
		mQueue.add(request);
	}
	public static void get(final Context context, String url,final Map<String, String>  params,VolleryListener responseHandler,int timeout){
		init(context);
		Uri.Builder query = Uri.parse(url).buildUpon();
		// GET parameters are appended to the URL as encoded query parameters.
		for (Map.Entry<String, String> param : checkParams(params).entrySet()) {
			query.appendQueryParameter(param.getKey(), param.getValue());
		}
		StringRequest request = new StringRequest(
				com.android.volley.Request.Method.GET, query.toString(),
				responseHandler, responseHandler) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return checkParams(params);
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("DEVICE", "3");//设备类型--3 android
				headers.put("PLATFORM", "2");//平台类型--APP
				headers.put("BUILDVERSION",localVersionCode);
				headers.put("SIGNATURE", Constants.PermitCode);
				headers.put("TOKEN", SharedUtils.getToken(context));
				return headers;
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0f));
			mQueue.add(request);
	}
	private static void init(Context context){
		if(mQueue == null){
			// The application context is used so the queue does not hold on to the caller's
			// context.
			mQueue = Volley.newRequestQueue(context.getApplicationContext());
			localVersionCode = Utils.getVersionName();
		}
		// Re-read on every call until a non-empty code has been stored.
		if(Constants.PermitCode.equals("")){
			Constants.PermitCode = context.getSharedPreferences("permitcode", Context.MODE_PRIVATE).getString("code", "");
		}
	}
	// 把值为null的参数替换为空字符串
	private static Map<String, String> checkParams(Map<String, String> map) {
		 Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
	     while(it.hasNext()){
	            Map.Entry<String, String> pairs = it.next();
	            if(pairs.getValue()==null){
	                // The caller's map is changed in place; replacing an existing key's value does
	                // not add entries while iterating.
	                map.put(pairs.getKey(), "");
	            }
	     }
	     return map;
	}
}
