/*
 * Shows a fixed exit dialog from dialog_exit, sized as 13/18 of the screen width by 5/13 of that
 * width. Its single wired view, exit_confirm, just dismisses it, and no listener or result is
 * passed back.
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

public class ExitDialog extends Dialog implements View.OnClickListener {

	public ExitDialog(Context context) {
		// Outside touches do not close it, so within the window only exit_confirm ends it.
		super(context, R.style.CustomDialog);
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
				R.layout.dialog_exit, null);
		setContentView(root, new ViewGroup.LayoutParams(width, height));
		View confirmView = root.findViewById(R.id.exit_confirm);
		confirmView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit_confirm:
			dismiss();
			break;
		}
	}

}
