/*
 * Shows a confirm-or-cancel prompt on the dialog_delete layout, titled from record_dialog_title
 * and sized as 13/18 of the screen width by 5/13 of that width. Cancel only dismisses. Confirm
 * dismisses and then calls the optional OnConfirmClickListener. Unlike DeleteDialog, it keeps no
 * start time and writes no log on dismissal.
 */
package com.music.app.weiget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.music.app.utils.Constants;
import com.wellavex.xueshenggongkaike.R;

public class RecordDialog extends Dialog implements View.OnClickListener,
		DialogInterface.OnDismissListener {

	private OnConfirmClickListener listener;

	public RecordDialog(Context context) {
		super(context, R.style.CustomDialog);
		// Outside touches are ignored, so the buttons or the back key close it.
		setCanceledOnTouchOutside(false);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int swidth = Constants.getScreenWidth(getContext());
		int width = swidth * 13 / 18;
		// On a 1440-pixel screen this gives 1040 by 400 pixels.
		int height = width * 5 / 13;
		View root = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_delete, null);
		setContentView(root, new ViewGroup.LayoutParams(width, height));
		TextView titleView = (TextView) root.findViewById(R.id.delete_title);
		titleView.setText(R.string.record_dialog_title);
		View confirmView = root.findViewById(R.id.delete_confirm);
		confirmView.setOnClickListener(this);
		View cancelView = root.findViewById(R.id.delete_cancel);
		cancelView.setOnClickListener(this);

		setOnDismissListener(this);
	}

	public void setOnConfirmClickListener(OnConfirmClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_cancel:
			dismiss();
			break;
		case R.id.delete_confirm:
			// Without a listener, confirm behaves the same as cancel.
			dismiss();
			if (listener != null) {
				listener.onConfirmClicked();
			}
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	public interface OnConfirmClickListener {
		public void onConfirmClicked();
	}
}
