/*
 * Reports the current connection as a code, read from the active network of the connectivity
 * service.
 */
package com.music.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetState {

	/**
	 * 2 on Wi-Fi, 1 on any other connection, 3 with no network.
	 */
	public static int getNetState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that exists but is not connected, such as one still connecting, counts as none
		// and gives 3.
		if (info == null || !info.isConnected()) {
			return 3;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}
}
