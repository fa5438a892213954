/*
 * Shows a logout confirmation from dialog_logout, sized as 13/18 of the screen width by 5/13 of
 * that width. Cancel only dismisses. Confirm dismisses and then, if one is set, calls the
 * OnLogoutClickListener, so the dialog itself performs no logout.
 */
package com.music.app.weiget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.music.app.utils.Constants;
import com.wellavex.xueshenggongkaike.R;

public class LogoutDialog extends Dialog implements View.OnClickListener {

	private OnLogoutClickListener listener;

	public LogoutDialog(Context context) {
		super(context, R.style.CustomDialog);
		// Touches outside the window are ignored, so one of the two buttons or the back key closes
		// it.
		setCanceledOnTouchOutside(false);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int swidth = Constants.getScreenWidth(getContext());
		int width = swidth * 13 / 18;
		int height = width * 5 / 13;
		View root = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_logout, null);
		setContentView(root, new ViewGroup.LayoutParams(width, height));
		View confirmView = root.findViewById(R.id.logout_confirm);
		confirmView.setOnClickListener(this);
		View cancelView = root.findViewById(R.id.logout_cancel);
		cancelView.setOnClickListener(this);
	}

	public void setOnLogoutClickListener(OnLogoutClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logout_confirm:
			// Dismiss comes first, so the listener runs with the dialog already closing; with a
			// null listener, confirm acts like cancel.
			dismiss();
			if (listener != null) {
				listener.onLogoutClicked();
			}
			break;
		case R.id.logout_cancel:
			dismiss();
			break;
		}
	}

	public interface OnLogoutClickListener {
		public void onLogoutClicked();
	}
}
