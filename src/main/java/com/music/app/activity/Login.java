/*
 * Logs a user in with phone number and password. The submit button posts both values only when the
 * two input views report them valid; on success the uid and token are saved, the home tab is
 * flagged to refresh its icon, and the activity finishes with result 200. A success result of 200
 * from Register is passed on the same way. Each start-to-stop span of the screen is written as a
 * log entry.
 */
package com.music.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.music.app.db.Dao;
import com.music.app.domain.Log;
import com.music.app.fragment.TabFragmentHome;
import com.music.app.utils.HttpManager;
import com.music.app.utils.SharedUtils;
import com.music.app.utils.VolleryListener;
import com.music.app.weiget.PassWordView;
import com.music.app.weiget.PhoneView;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.AsyncHttpWraper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class Login extends Activity implements View.OnClickListener {

	private PhoneView phoneView;
	private PassWordView pwdView;
	/**
	 * Set in onStart and read in onStop as the start of the logged visit.
	 */
	private long enter_time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViewById(R.id.login_back).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_forgot_pwd).setOnClickListener(this);
		findViewById(R.id.login_submit).setOnClickListener(this);
		
		phoneView = (PhoneView) findViewById(R.id.login_phone);
		pwdView = (PassWordView) findViewById(R.id.login_pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.login_register:
			Intent intent=new Intent(Login.this, Register.class);  
			// Request code 100; onActivityResult only checks the result code.
			startActivityForResult(intent, 100);
			break;
		case R.id.login_forgot_pwd:
			startActivity(new Intent(Login.this,RetrievePassWord.class));
			break;
		case R.id.login_submit:
			// Both views must be valid; otherwise the tap does nothing here.
			if(phoneView.isValid() && pwdView.isValid()){
				login();
			}
			break;
		default:
			break;
		}
	}
	
	private void login(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phoneView.getText().toString().trim());
		params.put("passwd", pwdView.getText().toString().trim());
		// The last argument is a 15-second timeout (15 * 1000 ms); the handler is created with
		// showDialog true.
		HttpManager.post(this, "https://www.open-lessons.example/api/login", params, new LoginHandler(this, true), 15 * 1000);
	}
	
	class LoginHandler extends VolleryListener{

		public LoginHandler(Context mContext, boolean showDialog) {
			super(mContext, showDialog);
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				JSONObject obj = new JSONObject(response);
				int code = obj.optInt("code");
				System.out.println("登录返回:" + code);
				// Code 1 alone is not enough: without a result object the server message is shown
				// and the user stays on this screen.
				if(1==code){
					JSONObject resultObj = obj.optJSONObject("result");
					if(resultObj==null){
						Toast.makeText(Login.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
					}else{
						String uid = resultObj.optString("uid");
						String token = resultObj.optString("token");
						SharedUtils.saveUid(Login.this, uid);
						SharedUtils.saveToken(Login.this, token);
						// Called only after both the uid and the token are stored.
						AsyncHttpWraper.refreshToken();
						TabFragmentHome.needRefreshIcon = true;
						// 200 tells the caller that login succeeded; any other exit leaves the
						// default result.
						Login.this.setResult(200);
						Login.this.finish();
					}
				}else{
					Toast.makeText(Login.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(Login.this, "登录失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			Toast.makeText(Login.this, "登录失败", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Register returning 200 counts as a login, so this screen closes with the same result and
		// flag as a direct login.
		if(resultCode==200){
			setResult(200);
			TabFragmentHome.needRefreshIcon = true;
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	
	@Override
	protected void onStart() {
		super.onStart();
		enter_time = System.currentTimeMillis();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log log = new Log(
				15,
				enter_time,
				System.currentTimeMillis(),
				"", "0", 0, 0);
		Dao.getInstance(this).insertOrUpdateLog(this, log);
	}
}
