/*
 * Asks for a title and a subtitle before a recording is saved, pre-filling the title passed to the
 * constructor. Cancel and save both dismiss the dialog first and then report to the callback. Save
 * passes the trimmed title and subtitle, falling back to the subtitle field's hint text when it is
 * left blank. The text fields are only looked up in onCreate, so the click handling assumes the
 * dialog has been shown.
 */
package com.music.app.weiget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.music.app.utils.Constants;
import com.wellavex.xueshenggongkaike.R;

/** 录音保存弹窗
 */
public class RecordSaveDialog extends Dialog implements View.OnClickListener {

	private String title;
	private EditText titleView;
	private EditText subtitleView;
	private RecordCallBack listener;

	public RecordSaveDialog(Context context,String title) {
		super(context, R.style.CustomDialog);
		this.title = title;
		setCanceledOnTouchOutside(false);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Width is the screen width minus 20 dp, and height gives a 16:9 box; if 20 dp is 60 px on
		// a 1080 px screen, the dialog is 1020 by 573.
		int width = Constants.getScreenWidth(getContext())
				- Constants.dip2px(getContext(), 20.0F);
		int height = width * 9 / 16;

		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_record_save, null);
		setContentView(view, new ViewGroup.LayoutParams(width, height));
		titleView = (EditText)findViewById(R.id.dialog_record_title);
		titleView.setText(title);
		subtitleView = (EditText)findViewById(R.id.dialog_record_subtitle);
		
		view.findViewById(R.id.dialog_record_cancel).setOnClickListener(this);
		view.findViewById(R.id.dialog_record_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_record_cancel:
			dismiss();
			if (listener != null) {
				listener.onCancel();
			}
			break;
		case R.id.dialog_record_save:
			dismiss();
			if (listener != null) {
				// The fields are read only when a callback exists, so with no callback the entered
				// text is discarded.
				String subtitle = subtitleView.getText().toString().trim();
				if (TextUtils.isEmpty(subtitle)) {
					// 未填写副标题时使用提示文字
					subtitle = subtitleView.getHint().toString().trim();
				}
				String title = titleView.getText().toString().trim();
				listener.onSave(title, subtitle);
			}
			break;
		}
	}

	/* 点击事件
	 */
	public void setRecordCallBack(RecordCallBack listener) {
		this.listener = listener;
	}
	
	public interface RecordCallBack{
		public void onCancel();
		public void onSave(String title,String subtile);
	}
}
