/*
 * Sends the trimmed text of the feedback box to the server as an opinion when submit is tapped,
 * and closes the screen only when the reply carries code 1; any other code shows the server's
 * message and leaves the text in place for another try. The back button closes the screen without
 * sending anything.
 */
package com.music.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.BaseHttpFragmentActivity;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.network.response.BaseEntity;
import com.wellavex.xueshenggongkaike.tools.WinToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈: the text is sent as an opinion and the screen closes once the server has it.
 */
public class FeedBack extends BaseHttpFragmentActivity implements View.OnClickListener {
	private EditText contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		contentView = (EditText) findViewById(R.id.feedback_content);
		findViewById(R.id.feedback_back).setOnClickListener(this);
		findViewById(R.id.feedback_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_back:
			finish();
			break;
		case R.id.feedback_submit:
			Map<String, String> requestParams = new HashMap<String, String>();
			// Trimmed, so surrounding spaces and newlines are not sent; an empty box is still
			// sent, as empty content.
			requestParams.put("content", contentView.getText().toString().trim());
			requestHttpPost(Protocol.ProtocolType.API_OPINION_ADD, requestParams, BaseEntity.class);
			break;
		}
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		// The cast matches BaseEntity.class, which onClick passes with the request.
		BaseEntity entity = (BaseEntity) responseObj;
		if (entity.code == 1) {
			WinToast.toast(this, "提交成功，谢谢您的意见");
			finish();
		} else {
			// Appending "" turns a null message into the text null instead of passing null to the
			// toast.
			WinToast.toast(this, entity.message + "");
		}
	}
}
