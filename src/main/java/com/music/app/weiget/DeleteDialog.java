/*
 * Shows a confirm-or-cancel dialog with a title passed in by the caller, sized from the screen
 * width, and hands a confirm tap to an optional listener. The time the dialog content is built is
 * kept. Every dismissal, whether from confirm, cancel or elsewhere, writes a Log entry with code
 * 26 through Dao, spanning from that time to now.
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

import com.music.app.db.Dao;
import com.music.app.domain.Log;
import com.music.app.utils.Constants;
import com.wellavex.xueshenggongkaike.R;

public class DeleteDialog extends Dialog implements View.OnClickListener,
		DialogInterface.OnDismissListener {

	private OnConfirmClickListener listener;
	private String title;
	private long enter_time;
	private Context context;

	public DeleteDialog(Context context, String title) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.title = title;
		setCanceledOnTouchOutside(false);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int swidth = Constants.getScreenWidth(getContext());
		// Width is 13/18 of the screen and height is 5/13 of that width, so a 1080-pixel screen
		// gives 780 by 300.
		int width = swidth * 13 / 18;
		int height = width * 5 / 13;
		View root = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_delete, null);
		setContentView(root, new ViewGroup.LayoutParams(width, height));
		TextView titleView = (TextView) root.findViewById(R.id.delete_title);
		titleView.setText(title);
		TextView confirmView = (TextView) root.findViewById(R.id.delete_confirm);
		confirmView.setOnClickListener(this);
		TextView cancelView = (TextView) root.findViewById(R.id.delete_cancel);
		cancelView.setOnClickListener(this);
		// Taken when the content is built, which happens once per instance, so a later re-show
		// still logs from the first creation.
		enter_time = System.currentTimeMillis();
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
			// Dismissing first means the listener runs after the dismiss request, and onDismiss
			// still writes its log when no listener is set.
			dismiss();
			if (listener != null) {
				listener.onConfirmClicked();
			}
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Log log = new Log(26, enter_time, System.currentTimeMillis(), "", "0",
				0, 0);
		Dao.getInstance(context).insertOrUpdateLog(context, log);
	}

	public interface OnConfirmClickListener {
		public void onConfirmClicked();
	}
}
