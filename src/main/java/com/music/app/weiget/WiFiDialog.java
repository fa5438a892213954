/*
 * Shows a one-button notice with a title given by the caller, reusing the exit-dialog layout; the
 * confirm button only dismisses it.
 */
package com.music.app.weiget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.music.app.utils.Constants;
import com.wellavex.xueshenggongkaike.R;

public class WiFiDialog extends Dialog implements View.OnClickListener {
	private String title;
	public WiFiDialog(Context context, String title) {
		super(context, R.style.CustomDialog);
		this.title = title;
		// Only outside touches are blocked; setCancelable is left at its default, so the back key
		// still closes it.
		setCanceledOnTouchOutside(false);
	}
	
	@SuppressLint("InflateParams") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int screenWidth = Constants.getScreenWidth(getContext());
		// 13/18 of the screen width, e.g. 1080 gives 780; a height of -2 is WRAP_CONTENT, so the
		// dialog grows to fit the title.
		int width = screenWidth * 13/18;
		
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_exit, null);
		setContentView(rootView, new ViewGroup.LayoutParams(width, -2));
		
		rootView.findViewById(R.id.exit_confirm).setOnClickListener(this);
		TextView titleView = (TextView) rootView.findViewById(R.id.dialog_exit_title);
		titleView.setText(title);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit_confirm:
			dismiss();
			break;
		default:
			break;
		}
	}
}
