/*
 * Thin static wrappers. Sizes and the version go through Constants, mostly on the DataApplication
 * context, while the keyboard helpers use the InputMethodManager of the given view or activity.
 */
package com.wellavex.xueshenggongkaike.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.music.app.DataApplication;
import com.music.app.utils.Constants;

/**
 * Screen, input and storage helpers on the application context.
 */
public class Utils {

	public static int dip2px(float dipValue) {
		return Constants.dip2px(DataApplication.getAppContext(), dipValue);
	}

	public static int getScreenWidth(Context context) {
		return Constants.getScreenWidth(context);
	}

	public static int getScreenHeight(Context context) {
		return Constants.getScreenHeight(context);
	}

	public static void showInputMethod(View view) {
		// Focus comes first, because showSoftInput works on the view that has input focus.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideInputMethod(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With no focused view there is no window token to hide from, so nothing is done.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * True only for the read-write mounted state; MEDIA_MOUNTED_READ_ONLY gives false.
	 */
	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getVersionName() {
		return Constants.getPackageVersionCode(DataApplication.getAppContext());
	}
}
