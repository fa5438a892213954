/*
 * Shows a notice that a recording was saved, reusing the exit-dialog layout with its texts
 * replaced; touching outside does not close it. The only button dismisses the dialog first and
 * then calls the registered finish listener, if one was set.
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

/** 录音完成弹窗
 */
public class RecordFinishDialog extends Dialog implements View.OnClickListener {
	
	private RecordFinishListener listener;//按钮点击监听

	public RecordFinishDialog(Context context) {
		super(context,R.style.CustomDialog);
		setCanceledOnTouchOutside(false);
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Width is 13/18 of the screen width and height is 5/13 of that width; on a 1080 px wide
		// screen this gives 780 by 300.
		int width = Constants.getScreenWidth(getContext())*13/18;
		int height = width*5/13;
		
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_exit, null);
		setContentView(view, new ViewGroup.LayoutParams(width,height));
		
		TextView confirm = (TextView)view.findViewById(R.id.exit_confirm);
		confirm.setText("知道了");
		confirm.setOnClickListener(this);
		// Looked up on the dialog rather than on the inflated view; this works because
		// setContentView above has already attached the view.
		TextView titleView = (TextView)findViewById(R.id.dialog_exit_title); 
		titleView.setText("已保存在\"我--作品\"里!");
	}
	
	/* 记录完成后回调
	 */
	public void setOnRecordFinishedListener(RecordFinishListener listener){
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit_confirm:
			dismiss();
			if(listener != null){
				listener.onRecordFinished();
			}
			break;
		}
	}
	
	public interface RecordFinishListener{
		public void onRecordFinished();
	}
}
