/*
 * Bottom sheet offering the camera or the gallery as the source of a photo, reporting the choice
 * to a listener as 0 for camera and 1 for gallery. Every button dismisses the sheet first, and
 * cancel reports nothing. Whenever the sheet is dismissed, a log record spanning the time from
 * onCreate to the dismissal is written through Dao.
 */
package com.music.app.weiget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.music.app.db.Dao;
import com.music.app.domain.Log;
import com.music.app.utils.Constants;
import com.wellavex.xueshenggongkaike.R;

/**
 * 选照片底部弹窗
 */
public class TakePhotoDialog extends Dialog implements View.OnClickListener,
		DialogInterface.OnDismissListener {

	private OnDialogItemClickListener listener;// 按钮点击监听
	private Context context;
	
	private long enter_time;

	public TakePhotoDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		this.context = context;
		setCanceledOnTouchOutside(false);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int width = Constants.getScreenWidth(context);

		View layout = LayoutInflater.from(context).inflate(R.layout.take_photo,
				null);
		// 取消
		layout.findViewById(R.id.take_photo_cancel).setOnClickListener(this);
		// 拍照
		layout.findViewById(R.id.take_photo_camera).setOnClickListener(this);
		// 相册
		layout.findViewById(R.id.take_photo_gallery).setOnClickListener(this);
		// 底部弹出
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;

		setContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Start of the logged span; it is set in onCreate, so it marks when the dialog window was
		// first created rather than each later show.
		enter_time = System.currentTimeMillis();
		// Registering here replaces any dismiss listener a caller set before the dialog was first
		// shown.
		setOnDismissListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo_camera:
			dismiss();
			if (listener != null) {
				listener.onDialogItemClick(0);
			}
			break;
		case R.id.take_photo_gallery:
			dismiss();
			if (listener != null) {
				listener.onDialogItemClick(1);
			}
			break;
		case R.id.take_photo_cancel:
			dismiss();
			break;
		}
	}

	/**
	 * 点击监听
	 */
	public void setOnDialogItemClickListener(OnDialogItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnDialogItemClickListener {
		public void onDialogItemClick(int dialogID);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		//日志埋点
		Log log = new Log(18, enter_time,System.currentTimeMillis(),"","0",0,0);
		// Runs on every dismissal, including the button clicks above, so each close inserts or
		// updates one log record.
		Dao.getInstance(context).insertOrUpdateLog(context, log);
	}
}
