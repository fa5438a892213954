/*
 * Drives the personal-centre tab: it shows the signed-in user's mobile number and avatar from the
 * application's cached UserInfo, sends taps on its rows to other screens, and lets a signed-in
 * user replace the avatar from the camera or gallery. A stored uid marks the user as signed in;
 * when a uid exists but no UserInfo is cached, onResume posts a user-info request whose
 * UserInfoHandler fills the cache and the views. Picked or captured images are downscaled, written
 * to a private JPEG and uploaded in copyToDir. Start times kept in fields are paired with the
 * current time to write Log rows after the picker or camera returns and when the view is
 * destroyed.
 */
package com.music.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.music.app.DataApplication;
import com.music.app.activity.CollectActivity;
import com.music.app.activity.CopyRightShow;
import com.music.app.activity.DownloadManagerActivity;
import com.music.app.activity.Login;
import com.music.app.activity.PersonalInfo;
import com.music.app.activity.PlayRecord;
import com.music.app.activity.SettingActivity;
import com.music.app.db.Dao;
import com.music.app.domain.Log;
import com.music.app.domain.UserInfo;
import com.music.app.utils.Constants;
import com.music.app.utils.HttpManager;
import com.music.app.utils.SharedUtils;
import com.music.app.utils.VolleryListener;
import com.music.app.weiget.ExitDialog;
import com.music.app.weiget.PhoneDialog;
import com.music.app.weiget.TakePhotoDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.WebViewActivity;
import com.wellavex.xueshenggongkaike.tools.PreferenceSettings;
import com.wellavex.xueshenggongkaike.tools.UiUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener,TakePhotoDialog.OnDialogItemClickListener,PhoneDialog.OnConfirmClickListener{

	/**
	 * Inflated once and kept across view recreations; onCreateView hands the same tree back each
	 * time.
	 */
	private View rootView;
	private DataApplication app;
	/**
	 * Request codes for the camera and gallery intents; sign-in and settings are started with 100,
	 * and onActivityResult tells these apart by requestCode only under RESULT_OK.
	 */
	int REQUEST_CAMERA = 0, SELECT_FILE = 1;
	private ImageView img;
	private TextView infoView;
	/**
	 * Start times for the Log rows: enter_time for the view, enter_photo_time and enter_pic_time
	 * for the camera and gallery trips.
	 */
	private long enter_time,enter_photo_time,enter_pic_time;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so onCreateView and onResume can read and test the UserInfo cached on the
		// application.
		app = (DataApplication) getActivity().getApplication();
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		// Set on every call, even when rootView is reused, so the row logged in onDestroyView
		// covers only the latest showing.
		enter_time = System.currentTimeMillis();
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_mine, container, false);
			rootView.findViewById(R.id.mine_download).setOnClickListener(this);
			rootView.findViewById(R.id.mine_collect).setOnClickListener(this);
			rootView.findViewById(R.id.mine_setting).setOnClickListener(this);
			rootView.findViewById(R.id.mine_copyright).setOnClickListener(this);
			rootView.findViewById(R.id.mine_play_records).setOnClickListener(this);
			rootView.findViewById(R.id.mine_record).setOnClickListener(this);
			rootView.findViewById(R.id.mine_contact).setOnClickListener(this);
			img = (ImageView) rootView.findViewById(R.id.center_img);
			img.setOnClickListener(this);
			infoView = (TextView) rootView.findViewById(R.id.mine_login_info);
			infoView.setOnClickListener(this);
			// Views are filled from the cache only on first inflation; later changes arrive
			// through UserInfoHandler or onActivityResult.
			UserInfo info = app.getInfo();
			if(info != null){
				infoView.setText(info.getMobile());
				if(!TextUtils.isEmpty(info.getAvatar_thumb())){
					ImageLoader.getInstance().displayImage(info.getAvatar_thumb(), img);
				}
			}
		}
		// A View can have only one parent, so the kept tree is detached from the container it was
		// last added to; returning it while still attached would make the framework's add throw
		// IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// User info is fetched only when a uid is stored and nothing is cached, so once the
		// handler has filled the cache, later resumes send no request.
		if(!TextUtils.isEmpty(SharedUtils.getUid(getActivity()))){
			if(app.getInfo() == null)
				HttpManager.post(getActivity(), "http://www.lessonhub.example/api/userinfo", new HashMap<String, String>(), new UserInfoHandler(getActivity(),false),15000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Changing the avatar needs a signed-in user; without a uid only a "not signed in" toast
		// appears.
		case R.id.center_img:
			if(TextUtils.isEmpty(SharedUtils.getUid(getActivity()))){
				Toast.makeText(getActivity(), "未登录", Toast.LENGTH_SHORT).show();
			}else{
				TakePhotoDialog dialog = new TakePhotoDialog(getActivity());
				dialog.setOnDialogItemClickListener(this);
				dialog.show();
			}
			break;
		case R.id.mine_login_info:
			// Without a uid the label starts sign-in for a result with code 100, so a returned
			// code can reach onActivityResult; with one it opens the profile screen.
			if(TextUtils.isEmpty(SharedUtils.getUid(getActivity()))){
				Intent intent = new Intent(getActivity(), Login.class);
				startActivityForResult(intent, 100);
			}else{
				Intent intent = new Intent(getActivity(),PersonalInfo.class);
				startActivity(intent);
			}
			break;
		case R.id.mine_play_records:
			startActivity(new Intent(getActivity(), PlayRecord.class));
			break;
		case R.id.mine_collect:
			if(TextUtils.isEmpty(SharedUtils.getUid(getActivity()))){
				Toast.makeText(getActivity(), "未登录", Toast.LENGTH_SHORT).show();
			}else{
				Intent collectIntent = new Intent(getActivity(), CollectActivity.class);
				startActivity(collectIntent);
			}
			break;
		case R.id.mine_download:
			startActivity(new Intent(getActivity(), DownloadManagerActivity.class));
			break;
		case R.id.mine_record:
			Intent recordIntent = new Intent(getActivity(), WebViewActivity.class);
			recordIntent.putExtra("from", "mine");
			recordIntent.putExtra("title", "操作说明");
			recordIntent.putExtra("url", "http://app.lessonhub.example/activity/20.html");
			UiUtils.startActivity(getActivity(), recordIntent);
			break;
		case R.id.mine_copyright:
			String copyright = PreferenceSettings.getSettingString(getActivity(), PreferenceSettings.SettingsField.COPY_RIGHT, "");
			if(!"".equals(copyright) && URLUtil.isHttpUrl(copyright)){
				Intent it = new Intent(getActivity(), WebViewActivity.class);
				it.putExtra("url", copyright);
				it.putExtra("from", "copyright");
				startActivity(it);
			}else{
				startActivity(new Intent(getActivity(), CopyRightShow.class));
			}
			break;
		case R.id.mine_setting:
			// Started for a result so a code returned from settings reaches onActivityResult.
			startActivityForResult(new Intent(getActivity(), SettingActivity.class), 100);
			break;
		case R.id.mine_contact:
			Intent contactIntent = new Intent(getActivity(), WebViewActivity.class);
			contactIntent.putExtra("from", "mine");
			contactIntent.putExtra("show_tel", true);
			contactIntent.putExtra("title", "联系我们");
			contactIntent.putExtra("url", "http://app.lessonhub.example/activity/21.html");			
			UiUtils.startActivity(getActivity(), contactIntent);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 200 and 300 are checked whatever the requestCode: 200 refetches user info into the
		// cache and views, 300 resets the avatar and label to the signed-out look and shows
		// ExitDialog.
		if(resultCode == 200){
			HttpManager.post(getActivity(), "http://www.lessonhub.example/api/userinfo", new HashMap<String, String>(), new UserInfoHandler(getActivity(),false),15000);
		}else if(resultCode == 300){
			img.setImageResource(R.drawable.icon_avatars);
			infoView.setText("未登录");
			ExitDialog dialog = new ExitDialog(getActivity());
			dialog.show();
		}
		// Gallery (requestCode 1) and camera (0) results are handled, then each logs a row with
		// its own code spanning from the matching start time to now.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECT_FILE){
				onSelectFromGalleryResult(data);
				Log log = new Log(20, enter_pic_time, System.currentTimeMillis(), "", "0", 0, 0);
				Dao.getInstance(getActivity()).insertOrUpdateLog(getActivity(), log);
			}else if (requestCode == REQUEST_CAMERA){
				onCaptureImageResult(data);
				Log log = new Log(19, enter_photo_time, System.currentTimeMillis(), "", "0", 0, 0);
				Dao.getInstance(getActivity()).insertOrUpdateLog(getActivity(), log);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDialogItemClick(int index) {
		switch (index) {
		case 0:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, REQUEST_CAMERA);
			enter_photo_time = System.currentTimeMillis();
			break;

		case 1:
			// ACTION_PICK on the external images collection returns a content Uri, which
			// onSelectFromGalleryResult resolves to a file path.
			Intent selectIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			selectIntent.setType("image/*");
			startActivityForResult(Intent.createChooser(selectIntent, "Select File"),SELECT_FILE);
			enter_pic_time = System.currentTimeMillis();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Resolves the picked Uri to a file path through the DATA column, decodes a reduced bitmap
	 * from that path, then stores, uploads and shows it.
	 */
	private void onSelectFromGalleryResult(Intent data) {
		Uri selectedImageUri = data.getData();
		String[] projection = { MediaColumns.DATA };
		Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, projection, null,null, null);
		// A picker's address need not name a file: then there is no path, and no picture below.
		int column_index = cursor.getColumnIndex(MediaColumns.DATA);
		cursor.moveToFirst();
		String selectedImagePath = column_index < 0 ? null : cursor.getString(column_index);
		cursor.close();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight, allocating no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(selectedImagePath, options);
		// Scale doubles while halving again keeps both sides at least 200 px: for 1000×800 it goes
		// 1→2 (500×400) →4 (250×200), then 1000/4/2=125 fails, so inSampleSize is 4 and the bitmap
		// decodes near 250×200.
		int scale = 1;
		while (options.outWidth / scale / 2 >= 200
				&& options.outHeight / scale / 2 >= 200)
			scale *= 2;
		options.inSampleSize = scale;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath, options);
		// A failed decode returns here and leaves the current avatar on screen.
		if (bitmap == null) {
			return;
		}
		copyToDir(bitmap);
		img.setImageBitmap(bitmap);

	}
	/**
	 * Compresses the bitmap to JPEG at quality 90 in memory, writes it to avatars.jpg in the app's
	 * private files directory, and posts that file as the multipart "image" part with type 1 and
	 * the app's header set.
	 */
	private void copyToDir(Bitmap bitmap) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		File destination = new File(getActivity().getFilesDir(), "avatars.jpg");
		try {
			// createNewFile returns false when the file already exists; FileOutputStream then
			// truncates it, so each new avatar replaces the previous copy.
			destination.createNewFile();
			FileOutputStream fo = new FileOutputStream(destination);
			fo.write(bytes.toByteArray());
			fo.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		try {
			params.put("type", "1");
			// RequestParams.put with a File throws FileNotFoundException when the file is absent;
			// the catch below then prints it and no request is sent.
			params.put("image", destination, "application/octet-stream");
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("DEVICE", "3");
			client.addHeader("PLATFORM", "2");
			client.addHeader("BUILDVERSION", Constants.getPackageVersionCode(getActivity()));
			client.addHeader("SIGNATURE", Constants.PermitCode);
			client.addHeader("TOKEN", SharedUtils.getToken(getActivity()));
			String url = "https://www.lessonhub.example/api/uvatar";
			// Both callbacks only defer to TextHttpResponseHandler, so neither outcome changes the
			// views or the cache.
			client.post(url, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void onCaptureImageResult(Intent data) {
		// Without EXTRA_OUTPUT the camera returns only a small thumbnail Bitmap in the "data"
		// extra, and that thumbnail becomes both the shown avatar and the upload.
		Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
		copyToDir(thumbnail);
		img.setImageBitmap(thumbnail);
	}
	
	/**
	 * Receives the user-info reply: the raw text is saved through Dao, and when code is 1 and a
	 * result object is present, a UserInfo is built, set on the application, and the label and
	 * avatar are refreshed.
	 */
	private class UserInfoHandler extends VolleryListener {
		public UserInfoHandler(Context context,boolean showDialog) {
			super(context, showDialog);
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			// A screen left before the reply has no activity to keep it for.
			if (getActivity() == null) {
				return;
			}
			// Saved before the code is checked, so replies with a failure code are stored too.
			Dao.getInstance(getActivity()).saveUserInfo(response);
			try {
				JSONObject obj = new JSONObject(response);
				// optInt yields 0 when code is missing or not a number, which takes the failure
				// path.
				int code = obj.optInt("code");
				if(1 == code){
					JSONObject resultObj = obj.optJSONObject("result");
					if (null != resultObj) {
						// Missing fields become empty strings or 0 through the opt getters rather
						// than throwing.
						String username = resultObj.optString("username");
						String mobile = resultObj.optString("mobile");
						String avatar = resultObj.optString("avatar");
						String avatar_thumb = resultObj.optString("avatar_thumb");
						String email = resultObj.optString("email");
						int age = resultObj.optInt("age");
						String birthday = resultObj.optString("birthday");
						String card_id = resultObj.optString("card_id");
						String company = resultObj.optString("company");
						String job = resultObj.optString("job");
						String tel = resultObj.optString("tel");
						int gender = resultObj.optInt("gender");
						String address = resultObj.optString("address");
						UserInfo info = new UserInfo(username, mobile, avatar, avatar_thumb, email, age, birthday, card_id, company, job, tel, gender, address);
						DataApplication app = (DataApplication) getActivity().getApplication();
						app.setInfo(info);
						infoView.setText(mobile);
						// An empty thumbnail URL leaves the current image in place.
						if(!TextUtils.isEmpty(info.getAvatar_thumb())){
							ImageLoader.getInstance().displayImage(info.getAvatar_thumb(), img);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Logs code 4 from the latest onCreateView to now; the fragment is still attached during
		// onDestroyView, so getActivity is available.
		Log log = new Log(4, enter_time, System.currentTimeMillis(), "", "0", 0, 0);
		Dao.getInstance(getActivity()).insertOrUpdateLog(getActivity(), log);
	}
	
	@Override
	public void onConfirmClicked() {
		// ACTION_CALL dials the fixed number at once, without the dialer's confirmation step, and
		// requires the CALL_PHONE permission.
		Intent callIntent =  new Intent(Intent.ACTION_CALL, Uri.parse("tel:01000000000"));
		startActivity(callIntent);
	}
}
