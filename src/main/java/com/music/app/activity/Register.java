/*
 * Registration screen that collects email, a password entered twice, a phone number and an SMS
 * code, and posts them through HttpManager with Volley-based listeners. Send-code checks the
 * phone, starts a 60-second countdown that disables the button, and posts the number. Submit runs
 * the field checks, password match and non-empty code check before posting. The protocol button
 * fetches agreement text and opens UserProtocol with it. A successful registration stores uid and
 * token, refreshes the HTTP token, sets result 200 and finishes, and onStart and onStop time each
 * visit into a Dao log entry.
 */
package com.music.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.music.app.utils.SharedUtils;
import com.music.app.utils.VolleryListener;
import com.music.app.weiget.EmailView;
import com.music.app.weiget.PassWordView;
import com.music.app.weiget.PhoneView;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.AsyncHttpWraper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity implements View.OnClickListener {

    private PassWordView pwdView;
    private PassWordView pwdConfirmView;
    private EmailView emailView;
    private PhoneView phoneView;
    private TextView codeSendView;
    private EditText codeView;
    /**
     * Set in onStart and read in onStop, so each logged entry spans one visible period.
     */
    private long enter_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        emailView = (EmailView) findViewById(R.id.register_email);
        pwdView = (PassWordView) findViewById(R.id.register_pwd);
        pwdConfirmView = (PassWordView) findViewById(R.id.register_pwd_confirm);
        phoneView = (PhoneView) findViewById(R.id.register_phone);
        codeView = (EditText) findViewById(R.id.register_code);
        codeSendView = (TextView) findViewById(R.id.register_code_send);
        codeSendView.setOnClickListener(this);
        findViewById(R.id.register_submit).setOnClickListener(this);
        findViewById(R.id.register_protocol).setOnClickListener(this);
        findViewById(R.id.register_back).setOnClickListener(this);
    }

    /**
     * Counts 60 000 ms in 1 s steps; with 45 000 ms left the button reads 45 followed by the
     * resend text, and it is re-enabled only in onFinish.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            codeSendView.setEnabled(false);
            codeSendView.setText(millisUntilFinished / 1000 + "秒后可重发");
        }

        @Override
        public void onFinish() {
            codeSendView.setEnabled(true);
            codeSendView.setText(R.string.send_verification_code);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_back:
                Register.this.finish();
                break;
            case R.id.register_code_send:
                if (phoneView.isValid()) {
                    // The countdown starts before the request is sent and keeps running even if
                    // the request fails.
                    timer.start();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("mobile", phoneView.getText().toString().trim());
                    HttpManager.post(this, "https://www.app-host.example/api/uRegsms", params, new CodeHandler(this, true), 15000);
                }
                break;
            case R.id.register_protocol:
                this.showProtocol();
                break;
            case R.id.register_submit:
                // With && the checks stop at the first invalid field, so later fields are not
                // checked in that pass.
                if (emailView.isValid() && pwdView.isValid() && pwdConfirmView.isValid() && phoneView.isValid()) {
                    String pwd = pwdView.getText().toString().trim();
                    String pwdConfirm = pwdConfirmView.getText().toString().trim();
                    // Both values are trimmed before comparing; on a mismatch the break leaves the
                    // switch without registering.
                    if (!pwd.equals(pwdConfirm)) {
                        pwdConfirmView.requestFocus();
                        pwdConfirmView.setError(getString(R.string.pwd_error));
                        break;
                    } else {
                        // Clears an earlier mismatch error once the passwords agree.
                        pwdConfirmView.setError(null);
                    }
                    String code = codeView.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        codeView.requestFocus();
                        codeView.setError(getString(R.string.code_error));
                        break;
                    } else {
                        codeView.setError(null);
                    }
                    register();
                }

                break;
        }
    }

    /**
     * Shows the server's message field whatever its code; optString yields an empty string if the
     * field is absent, and unparsable JSON gives a failure toast.
     */
    class CodeHandler extends VolleryListener {

        public CodeHandler(Context context, boolean showProgress) {
            super(context, showProgress);
        }

        @Override
        public void onResponse(String result) {
            super.onResponse(result);
            try {
                JSONObject jo = new JSONObject(result);
                Toast.makeText(Register.this, jo.optString("message"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(Register.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            Toast.makeText(Register.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void showProtocol() {
        HttpManager.post(this, "https://www.app-host.example/api/agreement", new HashMap<String, String>(), new ProtocolHander(this, true), 15000);
    }

    /**
     * Opens UserProtocol only when code is 1 and a result object exists, passing its agree text as
     * an extra; another code shows the server's message, and a parse error is only logged.
     */
    class ProtocolHander extends VolleryListener {

        public ProtocolHander(Context context, boolean showProgress) {
            super(context, showProgress);
        }

        @Override
        public void onResponse(String result) {
            super.onResponse(result);
            try {
                JSONObject jo = new JSONObject(result);
                int code = jo.optInt("code");
                if (1 == code) {
                    JSONObject jobj = jo.optJSONObject("result");
                    if (jobj == null) {
                        Toast.makeText(Register.this, "获取用户协议失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String agree = jobj.optString("agree");
                    Intent intent = new Intent(Register.this, UserProtocol.class);
                    intent.putExtra("agree", agree);
                    startActivity(intent);
                } else {
                    Toast.makeText(Register.this, jo.optString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            Toast.makeText(Register.this, "获取用户协议失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rereads and trims all four fields, so any edits made after validation are what gets sent.
     */
    private void register() {
        String email = emailView.getText().toString().trim();
        String pwd = pwdView.getText().toString().trim();
        String phone = phoneView.getText().toString().trim();
        String code = codeView.getText().toString().trim();

        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone);
        params.put("passwd", pwd);
        params.put("vcode", code);
        params.put("email", email);

        HttpManager.post(this, "https://www.app-host.example/api/uReg", params, new RegisterHander(this, true), 15000);

    }

    /**
     * A code of 1 with a result object counts as success; a missing uid or token is stored as an
     * empty string, because optString returns one.
     */
    class RegisterHander extends VolleryListener {

        public RegisterHander(Context context, boolean showProgress) {
            super(context, showProgress);
        }

        @Override
        public void onResponse(String result) {
            super.onResponse(result);

            try {
                JSONObject jo = new JSONObject(result);
                int code = jo.optInt("code");
                if (1 == code) {
                    JSONObject jobj = jo.optJSONObject("result");
                    if (jobj == null) {
                        Toast.makeText(Register.this, "注册失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String uid = jobj.optString("uid");
                    String token = jobj.optString("token");
                    SharedUtils.saveUid(Register.this, uid);
                    SharedUtils.saveToken(Register.this, token);
                    // Called after both values are saved, so by then the new uid and token are in
                    // place.
                    AsyncHttpWraper.refreshToken();
                    // Result code 200 tells the calling activity that registration succeeded.
                    setResult(200);
                    Register.this.finish();
                } else {
                    Toast.makeText(Register.this, jo.optString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Register.this, "注册失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            Toast.makeText(Register.this, "注册失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        enter_time = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Inserts or updates a log entry for this screen with the visit's start and end times, on
        // every stop.
        Log log = new Log(16, enter_time, System.currentTimeMillis(), "", "0", 0, 0);
        Dao.getInstance(this).insertOrUpdateLog(this, log);
    }
}
