/*
 * Logging helpers send everything to Android's log under one fixed tag, and a pair of wrappers
 * starts and stops method tracing.
 */
package com.wellavex.xueshenggongkaike.tools;

import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.KeyEvent;

import java.util.Iterator;

public final class D
{
	public static final boolean DEBUG = true;
	private static final String TAG = "com.spp";


	public static <T> void loge(T text)
	{
		Log.e(TAG, String.valueOf(text));
	}


	public static <T> void logv(T text)
	{
		Log.v(TAG, String.valueOf(text));
	}


	public static <T> void logi(T text)
	{
		Log.i(TAG, String.valueOf(text));
	}

	public static <T> void logBg(T text)
	{
		// Logs at the same verbose level as logv, but puts a ">>>" prefix in front of the text.
		Log.v(TAG, ">>>" + text);
	}

	/**
	 * Writes the intent, then its action, data string, extras count and each extra key with its
	 * value, one log line per item.
	 */
	public static void log(String tag, Intent intent)
	{
		logv(tag + " intent: " + intent);

		if (intent != null)
		{
			Bundle bundle = intent.getExtras();

			logv("        action: " + intent.getAction());
			logv("        data: " + intent.getDataString());

			logv("        extra size: " + (bundle == null ? 0 : bundle.size()));

			if (bundle != null)
			{
				Iterator<String> iterator = bundle.keySet().iterator();

				while (iterator.hasNext())
				{
					String key = iterator.next();
					logv("        extra data(" + key + "): " + String.valueOf(bundle.get(key)));
				}
			}

		}

	}


	public static void log(KeyEvent event)
	{
		logv(event.toString());
	}


	/**
	 * Must be paired with stopTrace; the trace name is passed straight to Debug.
	 */
	public static void startTrace(String traceName)
	{
		Debug.startMethodTracing(traceName);
	}


	public static void stopTrace()
	{
		Debug.stopMethodTracing();
	}
}
