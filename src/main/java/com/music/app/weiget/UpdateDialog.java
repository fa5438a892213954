/*
 * Shows a fixed-size update prompt that cannot be cancelled. Cancel dismisses it and reports code
 * 1. Confirm swaps the text for a progress area and reports code 0, but leaves the dialog open.
 * The owner then feeds progress through updateProgress and can lock the buttons with setBtnEnable;
 * both only post messages to mHandler, which writes the views. The views are looked up in
 * onCreate, so the dialog must have been shown before those messages are handled.
 */
package com.music.app.weiget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.music.app.download.DownloadRequest;
import com.music.app.utils.Constants;
import com.wellavex.xueshenggongkaike.R;

public class UpdateDialog extends Dialog implements View.OnClickListener {
	private TextView titleView;
	private TextView contentView;
	private View updateShowView;
	private ProgressBar progressbar;
	private TextView infoView;
	private TextView speedView;
	private View confirmView;
	private View cancelView;
	
	private OnUpdateClickListener listener;
	
	public UpdateDialog(Context context) {
		super(context, R.style.CustomDialog);
		// Neither an outside touch nor the back key closes it, so for the user the cancel button
		// is the only way out.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
	
	@SuppressLint("InflateParams") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int screenWidth = Constants.getScreenWidth(getContext());
		// Integer math, multiplying first: a 1080 px screen gives width 864 and height 864 * 3 / 4
		// = 648.
		int width = screenWidth * 4/5;
		int height = width * 3 / 4;
		
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_update, null);
		setContentView(rootView, new ViewGroup.LayoutParams(width, height));
		
		titleView = (TextView) rootView.findViewById(R.id.update_title);
		contentView = (TextView) rootView.findViewById(R.id.update_content);
		updateShowView = rootView.findViewById(R.id.update_show);
		infoView = (TextView) rootView.findViewById(R.id.update_size);
		speedView = (TextView) rootView.findViewById(R.id.update_speed);
		progressbar = (ProgressBar) rootView.findViewById(R.id.update_progress);
		
		confirmView = rootView.findViewById(R.id.update_confirm);
		confirmView.setOnClickListener(this);
		cancelView = rootView.findViewById(R.id.update_cancel);
		cancelView.setOnClickListener(this);
	}
	
	public void setOnUpdateClickListener(OnUpdateClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_cancel:
			// The dialog is dismissed before the listener is told, so the listener runs against a
			// closed dialog.
			dismiss();
			if (listener != null) {
				listener.onUpdateClicked(1);
			}
			break;
		case R.id.update_confirm:
			// Confirm keeps the dialog open and turns it into a progress view; closing it
			// afterwards is up to the listener's owner.
			titleView.setText("正在下载新版本");
			contentView.setVisibility(View.GONE);
			updateShowView.setVisibility(View.VISIBLE);
			if (listener != null) {
				listener.onUpdateClicked(0);
			}
			break;
		default:
			break;
		}
	}
	
	public void updateProgress(DownloadRequest downloadRequest) {
		// Only queues the request; the handler reads it later on its own thread, so the views are
		// never touched here.
		Message message = mHandler.obtainMessage();
		message.obj = downloadRequest;
		message.what = 291;
		mHandler.sendMessage(message);
	}
	
	public void setBtnEnable(boolean enable) {
		mHandler.obtainMessage(292, enable ? 1 : 0, 0).sendToTarget();
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
				switch (msg.what) {
				case 291:
					DownloadRequest downloadRequest = (DownloadRequest) msg.obj;
					StringBuilder sb = new StringBuilder();
					// Shown as "downloaded/total", each side formatted by bytes2kb.
					sb.append(Constants.bytes2kb(downloadRequest.getDownloadSize()));
					sb.append("/");
					sb.append(Constants.bytes2kb(downloadRequest.getTotalSize()));
					infoView.setText(sb.toString());
					// A total of 0 would divide by zero below, so the bar shows 0 instead.
					if (downloadRequest.getTotalSize() == 0) {
						progressbar.setProgress(0);
					} else {
						// Percent done, e.g. 512 of 2048 gives 512 * 100 / 2048 = 25.
						int progress = (int) (downloadRequest.getDownloadSize() * 100 / downloadRequest.getTotalSize());
						progressbar.setProgress(progress);
					}
					
					speedView.setText(downloadRequest.getSpeed());
					break;
				// Sent by setBtnEnable; enables or disables both buttons.
				case 292:
					confirmView.setEnabled(msg.arg1 == 1);
					cancelView.setEnabled(msg.arg1 == 1);
					break;
				}
		};
	};
	
	public interface OnUpdateClickListener {
		void onUpdateClicked(int resultCode);
	}
}
