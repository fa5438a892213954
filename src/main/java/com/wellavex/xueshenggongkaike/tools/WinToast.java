/*
 * Sends every toast through MyToast.showToast with the given context and text.
 */
package com.wellavex.xueshenggongkaike.tools;

import android.content.Context;

import com.music.app.weiget.MyToast;

public class WinToast {

	public static void toast(Context context, String text) {
		MyToast.showToast(context, text);
	}
}
