package com.wellavex.xueshenggongkaike.tools;

import android.app.Activity;
import android.content.Intent;

public class UiUtils {

	/**
	 * Starts the screen with the same fade that BaseActivity uses on the way back.
	 */
	public static void startActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
}
