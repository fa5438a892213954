/*
 * Each static helper builds a TN on the application context and sets its text. It then sets a
 * duration, a vertical offset, or a text size with gravity, and calls show.
 */
package com.music.app.weiget;

import android.content.Context;
import android.view.Gravity;

public class MyToast {

	public static void showToast(Context context, String str) {
		// Only this overload checks for a null context; with a null context nothing is shown.
		if (context != null) {
			TN tToast = new TN(context.getApplicationContext());
			tToast.setText(str);
			tToast.setDuration(1000);
			tToast.show();
		}
	}

	public static void showToast(Context context, String str, long duration) {
		TN tToast = new TN(context.getApplicationContext());
		tToast.setText(str);
		tToast.setDuration(duration);
		tToast.show();
	}

	public static void showToast(Context context, String str, int offsetY) {
		TN tToast = new TN(context.getApplicationContext());
		tToast.setText(str);
		tToast.setMY(offsetY, 15);
		tToast.show();
	}

	public static void showToast(Context context, String str, int offsetY,
			float size) {
		TN tToast = new TN(context.getApplicationContext());
		tToast.setTextSize(size);
		tToast.setText(str);
		tToast.setGravity(Gravity.CENTER, 0, offsetY + 15);
		tToast.show();
	}

}
