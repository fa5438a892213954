/*
 * Lets a user reset a forgotten password by phone. One tap asks the server to send an SMS
 * verification code, and submitting sends the phone number, new password and code together.
 * onClick is the single dispatcher for the back, send-code and submit views. The send-code tap
 * also starts a 60-second countdown that keeps that button disabled, and the two inner
 * VolleryListener subclasses turn server replies into toasts. onStart and onStop bracket each
 * visible period, so a visit record with its start and end times is stored through Dao.
 */
package com.music.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.music.app.db.Dao;
import com.music.app.domain.Log;
import com.music.app.utils.HttpManager;
import com.music.app.utils.VolleryListener;
import com.music.app.weiget.PassWordView;
import com.music.app.weiget.PhoneView;
import com.wellavex.xueshenggongkaike.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePassWord extends Activity implements View.OnClickListener {
	private PassWordView pwdView;
	private PhoneView phoneView;
	private EditText codeView;
	private TextView codeSendView;
	/**
	 * Set in onStart and read in onStop as the start time of the visible period written to the
	 * visit log.
	 */
	private long enter_time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		findViewById(R.id.retrieve_back).setOnClickListener(this);
		pwdView = (PassWordView) findViewById(R.id.retrieve_pwd);
		phoneView = (PhoneView) findViewById(R.id.retrieve_phone);
		codeView = (EditText) findViewById(R.id.retrieve_code);
		codeSendView = (TextView) findViewById(R.id.retrieve_code_send);
		codeSendView.setOnClickListener(this);
		findViewById(R.id.retrieve_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retrieve_back:// 点击返回键
			finish();
			break;
		case R.id.retrieve_code_send:// 点击发送验证码
			if (phoneView.isValid()) {
				// The countdown starts as soon as the phone number passes validation, before any
				// reply arrives, so the button stays disabled for the next 60 seconds however the
				// request ends.
				timer.start();
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", phoneView.getText().toString().trim());
				HttpManager.post(
						this,
						"http://www.course-portal.example/api/ufindpass/sendsms",
						params, new CodeHandler(this, true), 15000);
			}
			break;
		case R.id.retrieve_submit:// 点击提交
			// Submitting needs both custom views to report valid input and a non-empty code. An
			// empty code only focuses the field and shows an error, and no request is sent.
			if (pwdView.isValid() && phoneView.isValid()) {
				String code = codeView.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					codeView.requestFocus();
					codeView.setError(getString(R.string.code_error));
				} else {
					// Clears an error left by an earlier empty submit before the request goes out.
					codeView.setError(null);
					retrieve();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads all three fields again, trimmed, and posts them as mobile, passwd and vcode. The reply
	 * goes to RetrieveHander.
	 */
	private void retrieve() {
		String phoneNumber = phoneView.getText().toString().trim();
		String password = pwdView.getText().toString().trim();
		String code = codeView.getText().toString().trim();
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phoneNumber);
		params.put("passwd", password);
		params.put("vcode", code);
		HttpManager.post(this,
				"https://www.course-portal.example/api/ufindpass", params,
				new RetrieveHander(this, true), 15000);
	}

	/**
	 * 忘记密码
	 *
	 */
	class RetrieveHander extends VolleryListener {
		public RetrieveHander(Context context, boolean showDialog) {
			super(context, showDialog);
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				JSONObject obj = new JSONObject(response);
				int code = obj.optInt("code");
				// A code of 1 means the reset succeeded, so the screen closes after the message.
				// Any other code keeps the screen open so the user can correct the input. Both
				// branches show the server's message.
				if (1 == code) {
					Toast.makeText(RetrievePassWord.this,
							obj.optString("message"), Toast.LENGTH_SHORT).show();
					RetrievePassWord.this.finish();
				} else {
					Toast.makeText(RetrievePassWord.this,
							obj.optString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
		}
	}

	/**
	 * 获取验证码
	 *
	 */
	class CodeHandler extends VolleryListener {
		public CodeHandler(Context context, boolean showDialog) {
			super(context, showDialog);
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {

				// The server's message is shown whatever its code. Only unparsable JSON or a
				// network error produces the fixed failure toast.
				JSONObject obj = new JSONObject(response);
				Toast.makeText(RetrievePassWord.this,
						obj.optString("message"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				Toast.makeText(RetrievePassWord.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			Toast.makeText(RetrievePassWord.this, "获取验证码失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Runs for 60 s with 1 s ticks, and integer division gives whole seconds: 42800 ms left shows
	 * 42. onFinish re-enables the button and restores its label.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			codeSendView.setEnabled(false);
			codeSendView.setText(millisUntilFinished / 1000 + "秒后可重发");
		}

		@Override
		public void onFinish() {
			codeSendView.setEnabled(true);
			codeSendView.setText(R.string.verification_code);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		
		enter_time = System.currentTimeMillis();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Written on every stop, so each time the screen leaves view adds one record spanning
		// enter_time to now.
		Log log = new Log(17, enter_time, System.currentTimeMillis(), "", "0", 0, 0);
		Dao.getInstance(this).insertOrUpdateLog(this, log);
	}
}
