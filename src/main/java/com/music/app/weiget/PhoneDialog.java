/*
 * Reuses the dialog_delete layout and its ids as a call prompt: the title comes from the caller,
 * the confirm view is relabelled, and a confirm tap dismisses and then calls the optional
 * listener. As in DeleteDialog, the creation time is kept. Every dismissal writes a Log entry with
 * code 26 through Dao, covering the span from that time to now.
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

public class PhoneDialog extends Dialog implements View.OnClickListener,
		DialogInterface.OnDismissListener {

	private OnConfirmClickListener listener;
	private String title;
	private long enter_time;
	private Context context;

	public PhoneDialog(Context context, String title) {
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
		int width = swidth * 13 / 18;
		// For a 720-pixel screen, 720*13/18 = 520 wide and 520*5/13 = 200 high; integer division
		// rounds down for other widths.
		int height = width * 5 / 13;

		View root = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_delete, null);
		setContentView(root, new ViewGroup.LayoutParams(width, height));
		TextView titleView = (TextView) root.findViewById(R.id.delete_title);
		titleView.setText(title);
		TextView confirmView = (TextView) root.findViewById(R.id.delete_confirm);
		confirmView.setOnClickListener(this);
		// Set after inflation, replacing whatever label dialog_delete gives that view.
		confirmView.setText("呼叫");
		View cancelView = root.findViewById(R.id.delete_cancel);
		cancelView.setOnClickListener(this);

		enter_time = System.currentTimeMillis();

		// onDismiss reads enter_time, set just above, and the context stored in the constructor.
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
