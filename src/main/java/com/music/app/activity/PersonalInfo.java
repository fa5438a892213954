/*
 * Shows and edits the user's profile form. On creation it posts an empty parameter map to the
 * user-info endpoint, and InfoHandler fills the form from the "result" object when the reply's
 * code is 1. When edit mode is left, the same request is sent again carrying the edited fields.
 * The isEdit flag drives onClick's edit toggle and setEnable, which locks or unlocks every field
 * together. Birthday and address are chosen through popup pickers, and the address picker reads
 * province and city lists that initData loads from the local "city" database.
 */
package com.music.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.OptionsPopupWindow;
import com.bigkoo.pickerview.TimePopupWindow;
import com.bigkoo.pickerview.TimePopupWindow.OnTimeSelectListener;
import com.bigkoo.pickerview.TimePopupWindow.Type;
import com.music.app.db.Dao;
import com.music.app.domain.Items;
import com.music.app.utils.HttpManager;
import com.music.app.utils.VolleryListener;
import com.music.app.weiget.EmailView;
import com.music.app.weiget.PhoneView;
import com.music.app.weiget.SlideSwitch;
import com.music.app.weiget.SlideSwitch.SlideListener;
import com.wellavex.xueshenggongkaike.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfo extends Activity implements OnClickListener,
		SlideListener {
	private EditText nameView;
	private PhoneView mobileView;
	private EmailView emailView;
	private TextView sexView;
	private SlideSwitch switchView;
	private EditText ageView;
	private EditText idView;
	private EditText companyView;
	private TextView addressView;
	private EditText telView;
	private EditText jobView;
	private TextView editView;
	private TextView birthdayView;
	/**
	 * False until the edit label is first pressed, so the form starts read-only; setEnable copies
	 * it onto every field.
	 */
	private boolean isEdit;
	/**
	 * Province and city option lists; null until initData runs at the end of onCreate, and the
	 * address picker reads them.
	 */
	private Items items;
	private long enter_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		enter_time = System.currentTimeMillis();
		findViewById(R.id.personal_back).setOnClickListener(this);
		editView = (TextView) findViewById(R.id.personal_edit);
		editView.setOnClickListener(this);
		nameView = (EditText) findViewById(R.id.personal_username);
		mobileView = (PhoneView) findViewById(R.id.personal_mobile);
		emailView = (EmailView) findViewById(R.id.personal_email);
		sexView = (TextView) findViewById(R.id.personal_sex);
		switchView = (SlideSwitch) findViewById(R.id.personal_sex_switch);
		ageView = (EditText) findViewById(R.id.personal_age);
		idView = (EditText) findViewById(R.id.personal_id);
		companyView = (EditText) findViewById(R.id.personal_company_school);
		addressView = (TextView) findViewById(R.id.personal_address);
		jobView = (EditText) findViewById(R.id.personal_job);
		telView = (EditText) findViewById(R.id.personal_tel);
		birthdayView = (TextView) findViewById(R.id.personal_birthday);
		birthdayView.setOnClickListener(this);
		addressView.setOnClickListener(this);
		switchView.setSlideListener(this);
		// Posting with no parameters serves as the initial fetch here; onClick reuses loadData
		// with the edited fields when saving.
		loadData(new HashMap<String, String>());
		// isEdit is still false at this point, so every field starts disabled.
		setEnable();
		initData();
	}

	/**
	 * Loads the province and city option lists through the Dao singleton from the database file
	 * named "city" in the app's database directory.
	 */
	private void initData() {
		File file = getDatabasePath("city");
		items = Dao.getInstance(this).getProvince_City(file.getAbsolutePath());
	}

	/**
	 * Posts params with a 15000 ms timeout; each reply, whether from the fetch or a save, goes to
	 * a new InfoHandler that shows a progress dialog.
	 */
	private void loadData(Map<String, String> params) {
		HttpManager.post(this, "https://www.course-server.example/api/userinfo", params, new InfoHandler(this,
				true), 15000);
	}

	/**
	 * A reply code of 1 copies the result fields into the form, any other code toasts the server's
	 * message, and a request failure toasts a fixed failure text.
	 */
	class InfoHandler extends VolleryListener {

		public InfoHandler(Context context, boolean showProgressDialog) {
			super(context, showProgressDialog);
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			System.out.println(response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.optInt("code");
				// Only code 1 counts as success; a missing code reads as 0 through optInt and
				// falls to the toast branch.
				if (code == 1)
				{
					JSONObject object = jsonObject.optJSONObject("result");
					nameView.setText(object.optString("username"));
					mobileView.setText(object.optString("mobile"));
					emailView.setText(object.optString("email"));
					ageView.setText(object.optString("age"));
					birthdayView.setText(object.optString("birthday"));
					// Gender 2 turns the switch on and sets the label to 女; any other value,
					// including a missing one read as 0, gives 男.
					int sex = object.optInt("gender");
					switchView.setState(sex == 2);
					sexView.setText(getSex(object.optInt("gender")));
					idView.setText(object.optString("card_id"));
					companyView.setText(object.optString("company"));
					addressView.setText(object.optString("address"));
					jobView.setText(object.optString("job"));
					telView.setText(object.optString("tel"));
				} else
				{
					Toast.makeText(PersonalInfo.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		private String getSex(int i) {
			return i == 2 ? "女" : "男";
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(PersonalInfo.this, "请求失败", Toast.LENGTH_SHORT)
					.show();
			super.onErrorResponse(error);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_back:
			finish();
			break;
		case R.id.personal_edit:
			// Pressing while editing saves: the trimmed fields are posted, then isEdit flips to
			// false and setEnable locks the form. Pressing while viewing only relabels the button
			// and unlocks the form.
			if (isEdit)
			{
				editView.setText("编辑");
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", nameView.getText().toString().trim());
				params.put("age", ageView.getText().toString().trim());
				params.put("birthday", birthdayView.getText().toString().trim());
				params.put("card_id", idView.getText().toString().trim());
				params.put("company", companyView.getText().toString().trim());
				params.put("job", jobView.getText().toString().trim());
				params.put("tel", telView.getText().toString().trim());
				// The sex label, not the switch state, supplies the gender: convertSex maps 女 to
				// "2" and anything else to "1", matching the codes read in InfoHandler.
				params.put("gender", convertSex(sexView.getText().toString().trim()));
				params.put("address", addressView.getText().toString().trim());
				loadData(params);
			} else {
				editView.setText("完成");
			}
			isEdit = !isEdit;
			setEnable();
			break;
		case R.id.personal_birthday:
			TimePopupWindow pwTime = new TimePopupWindow(this,
					Type.YEAR_MONTH);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int year = calendar.get(Calendar.YEAR);
			// Years run from 1926 to the current year. The picker opens on today's date, and
			// getTime writes the chosen date as year-month, so a date in March 1990 becomes
			// 1990-03.
			pwTime.setRange(1926, year);// 设置起始年份范围
			pwTime.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
			pwTime.setOnTimeSelectListener(new OnTimeSelectListener() {
				public void onTimeSelect(Date date) {
					birthdayView.setText(getTime(date));
				}
			});
			break;
		case R.id.personal_address:
			OptionsPopupWindow pwOptions = new OptionsPopupWindow(this);
			// The second list is indexed per province, so the city column follows the chosen
			// province. This relies on initData having already filled items.
			pwOptions.setPicker(items.getOptions1Items(),items.getOptions2Items(), true);
			pwOptions.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			pwOptions
					.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

						@Override
						public void onOptionsSelect(int options1, int option2,
								int options3) {
							// The address text is the province name followed directly by the city
							// at option2 within that province; options3 is ignored because only
							// two columns are set.
							String tx = items.getOptions1Items().get(options1)
									+ items.getOptions2Items().get(options1)
											.get(option2);
							addressView.setText(tx);
						}
					});
			break;
		}
	}

	private String convertSex(String trim) {
		return "女".equals(trim) ? "2" : "1";
	}

	/**
	 * Applies isEdit to every field at once; the sex switch is made slideable rather than enabled.
	 */
	private void setEnable() {
		nameView.setEnabled(isEdit);
		mobileView.setEnabled(isEdit);
		emailView.setEnabled(isEdit);
		sexView.setEnabled(isEdit);
		ageView.setEnabled(isEdit);
		idView.setEnabled(isEdit);
		companyView.setEnabled(isEdit);
		addressView.setEnabled(isEdit);
		jobView.setEnabled(isEdit);
		telView.setEnabled(isEdit);
		birthdayView.setEnabled(isEdit);
		switchView.setSlideable(isEdit);
	}

	/**
	 * Builds a new yyyy-MM formatter in the default locale on each call.
	 */
	public static String getTime(Date date) {// 可根据需要自行截取数据显示
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM",
				Locale.getDefault());
		return format.format(date);
	}

	@Override
	public void open() {
		sexView.setText("女");
	}

	@Override
	public void close() {
		sexView.setText("男");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
