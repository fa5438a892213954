/*
 * Volley success and error listener that can show a cancelable progress dialog when created and
 * closes it once the request finishes, whichever way it ends.
 */
package com.music.app.utils;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.music.app.weiget.CustomProgressDialog;

public class VolleryListener implements Response.Listener<String>, Response.ErrorListener {
	private CustomProgressDialog dialog;

	public VolleryListener(Context context, boolean isShowLoading) {
		if (isShowLoading) {
			dialog = CustomProgressDialog.createDialog(context);
			dialog.setCancelable(true);
			dialog.show();
		}
	}

	@Override
	public void onResponse(String response) {
		dismiss();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		dismiss();
	}

	private void dismiss() {
		// dialog is null when no loading was requested, and the user may already have closed it
		// because it is cancelable.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
