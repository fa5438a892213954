package com.music.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.music.app.DataApplication;
import com.music.app.db.Dao;
import com.music.app.domain.Log;
import com.music.app.domain.UserInfo;
import com.music.app.download.DownloadListener;
import com.music.app.download.DownloadManager;
import com.music.app.download.DownloadRequest;
import com.music.app.utils.CheckNetState;
import com.music.app.utils.Constants;
import com.music.app.utils.HttpManager;
import com.music.app.utils.SharedUtils;
import com.music.app.utils.VolleryListener;
import com.music.app.weiget.UpdateDialog;
import com.music.app.weiget.WiFiDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.GuideActivity;
import com.wellavex.xueshenggongkaike.tools.PreferenceSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends Activity {
	/**
	 * Delay in milliseconds before message 291 and the timeout for the signature and ad requests.
	 * It is also the delay used to restart the splash after a declined or failed update.
	 */
	private static int TIMEOUT = 3000;
	/**
	 * Start time of the type-33 log written when message 291 is handled.
	 */
	private long enter_time;
	private ImageView img;
	private GestureDetector gestureDetector;
	private Handler handler;
	/**
	 * Set only when the guide picture is shown to a user who has not agreed. While it is 0,
	 * message 293 writes no log.
	 */
	private long enter_ad_time;

	/**
	 * Set when the ad or blank picture is shown, and read by message 292 and the skip button for
	 * their log. If it is 0, message 292 writes no log.
	 */
	private long server_ad_time;
	/**
	 * Offline it comes from SharedUtils; online it is filled in by AdListener. If the ad response
	 * has not arrived by the time message 291 runs, this is still empty and the no-ad branch is
	 * taken.
	 */
	private String adPic;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		enter_time = System.currentTimeMillis();
		gestureDetector = new GestureDetector(this, onGestureListener);
		img = (ImageView) findViewById(R.id.splash_img);
		handler = new TimeHandler();
		
		// A profile is loaded only when a uid is stored. UserInfoHandler saves each online
		// response to the database, which is what the offline branch reads on a later launch.
		if (!TextUtils.isEmpty(SharedUtils.getUid(this))) {
			// 3: no network, use the cached user info
			if (CheckNetState.getNetState(this) == 3) {
				String userInfo = Dao.getInstance(this).getUserInfo();
				if(!TextUtils.isEmpty(userInfo)){
					parseUserInfo(userInfo);
				}
			}else {
				HttpManager.post(this, "http://www.course-host.example/api/userinfo", new HashMap<String, String>(), new UserInfoHandler(this,false), 15000);
			}
		}
		// Online with an empty PermitCode, the ad and update requests wait until signatureListener
		// has stored a signature. If that request fails or returns another code, neither request
		// is made.
		if (CheckNetState.getNetState(this) == 3) {

			adPic = SharedUtils.getAdPic(this);
		} else {
			if(Constants.PermitCode.equals("")){
				HttpManager.get(this, "http://www.course-host.example/api/signature", new HashMap<String, String>(), new signatureListener(this,false), TIMEOUT);
				
			}else{
				getAd();
				checkupdate();
			}
		}
		// Users who have agreed get message 291 after TIMEOUT. Others go straight to the guide,
		// and its result (request 2001) posts 293.
		if (SharedUtils.isAgree(this)) {
			handler.sendEmptyMessageDelayed(291, TIMEOUT);
		} else {
			goGuide();
		}
		// The copy runs off the main thread and nothing in the splash flow waits for it.
		new Thread(){
			public void run() {
				initDB();
			};
			private void initDB() {
				File dbFile = getDatabasePath("city");
				String desPath = dbFile.getAbsolutePath();
				// Cuts the file name off the path so the databases folder can be created before
				// createNewFile, which would fail without it.
				desPath = desPath.substring(0, desPath.lastIndexOf("/"));
				File dir = new File(desPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File dbTarFile = getDatabasePath("city");
				// The asset is copied only when the target file is missing, so later launches keep
				// the file already there.
				if (!dbTarFile.exists()) {
					try {
						dbTarFile.createNewFile();
						InputStream is = getResources().getAssets().open("province_city_zone.db");
						FileOutputStream fos = new FileOutputStream(dbTarFile);
						byte[] buffer = new byte[1024];
						int count;
						// read returns -1 at end of stream, so the loop ends there. Only count
						// bytes are written on each pass, because the last read usually fills less
						// than the 1024-byte buffer.
						while ((count = is.read(buffer)) > 0) {
							fos.write(buffer, 0, count);
						}
						fos.close();
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					System.out.println("数据库已存在");
				}

			} 
		}.start();

	}

	/**
	 * osType "4" is the only parameter sent; the reply is handled by AdListener.
	 */
	private void getAd() {
		Map<String,String> param = new HashMap<String, String>();
		param.put("osType", "4");
		HttpManager.get(this, "http://www.course-host.example/api/show1", param, new AdListener(this,false), TIMEOUT);
	}

	/**
	 * Only responses with code 1 are used. Missing fields come back as empty strings or false
	 * through the opt getters. The picture URL is stored twice: in SharedUtils for offline
	 * launches and in PreferenceSettings as the cached ad image.
	 */
	private class AdListener extends VolleryListener {
		public AdListener(Context context, boolean isShow) {
			super(context, isShow);
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				JSONObject obj = new JSONObject(response);
				int code = obj.optInt("code");
				if (code == 1) {
					adPic = obj.optJSONObject("result").optString("pic");
					SharedUtils.saveAdPic(Splash.this, adPic);					
					String phone = obj.optJSONObject("result").optString("tel");
					String copyright = obj.optJSONObject("result").optString("copyright");
					boolean setting = obj.optJSONObject("result").optBoolean("msg");
					PreferenceSettings.setSettingString(Splash.this,PreferenceSettings.SettingsField.CACHED_ADV_IMG,adPic);
					PreferenceSettings.setSettingString(Splash.this,PreferenceSettings.SettingsField.CONTACT_PHONE,phone);
					PreferenceSettings.setSettingBoolean(Splash.this,PreferenceSettings.SettingsField.NEW_MESSAGE,setting);
					PreferenceSettings.setSettingString(Splash.this, PreferenceSettings.SettingsField.COPY_RIGHT, copyright);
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
	 * Stores the signature in the static Constants.PermitCode, so a later onCreate in the same
	 * process skips this request. It also saves it under "code" in the "permitcode" preferences,
	 * then starts the ad and update requests.
	 */
	private class signatureListener extends VolleryListener {
		public signatureListener(Context context, boolean isShow) {
			super(context, isShow);
		}
		
		
		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				JSONObject obj = new JSONObject(response);
				int code = obj.optInt("code");
				if (code == 1) {
					Constants.PermitCode =  obj.optJSONObject("result").optString("signature");
					SharedPreferences sp = getSharedPreferences("permitcode", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("code", Constants.PermitCode);
					editor.commit();
					getAd();
					checkupdate();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}


	/**
	 * The raw response is saved before it is parsed, so it is cached even when its code is not 1.
	 */
	private class UserInfoHandler extends VolleryListener {
		public UserInfoHandler(Context context, boolean isShow) {
			super(context, isShow);
		}
		
		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			Dao.getInstance(Splash.this).saveUserInfo(response);
			parseUserInfo(response);
		}
	}

	/**
	 * Writes a type-32 log from server_ad_time to now, then leaves. goHome removes the pending
	 * 292, so that message cannot write the same log a second time.
	 */
	private class SkipListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log log = new Log(32, server_ad_time,
					System.currentTimeMillis(), "", "0", 0, 0);
			Dao.getInstance(Splash.this).insertOrUpdateLog(Splash.this, log);

			goHome();
		}

	}

	@SuppressLint("HandlerLeak")
	private class TimeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 291: // show the splash / ad picture
				// Any network state other than 2 shows WiFiDialog, and the splash flow carries on
				// without waiting for it.
				if (CheckNetState.getNetState(Splash.this) != 2) {
					WiFiDialog dialog = new WiFiDialog(Splash.this,
							"WiFi断开,跳转到2/3/4G网络!");
					dialog.show();
				}
				
				Log log = new Log(33, enter_time,
						System.currentTimeMillis(), "", "0", 0, 0);
				Dao.getInstance(Splash.this)
						.insertOrUpdateLog(Splash.this, log);
				boolean isAgree = SharedUtils.isAgree(Splash.this);
				final View skipView = findViewById(R.id.splash_skip);
				// With an ad URL, only a successful load shows the skip button and schedules 292
				// after 5000 ms for agreed users, or 293 after 2000 ms otherwise. With no URL,
				// agreed users get a blank picture, the skip button and 292 after 5000 ms.
				// Everyone else gets the guide picture with no skip button and 293 after 5000 ms.
				if (!TextUtils.isEmpty(adPic)) {
					server_ad_time = System.currentTimeMillis();

					ImageLoader.getInstance().displayImage(adPic, img,
							new ImageLoadingListener() {
								
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									// The white placeholder is drawn only until SharedUtils has
									// recorded one successful ad load.
									if(!SharedUtils.isAdLoaded(Splash.this)){
										img.setImageResource(R.drawable.white);
									}
								}
								
								// A failed load posts no follow-up message.
								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
									SharedUtils.setAdLoaded(Splash.this);
									skipView.setVisibility(View.VISIBLE);
									skipView.setOnClickListener(new SkipListener());
									if (SharedUtils.isAgree(Splash.this)) {
										handler.sendEmptyMessageDelayed(292,5000);
									} else {
										handler.sendEmptyMessageDelayed(293,2000);
									}
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									
								}
							});
				} else {
					if (isAgree) {
						server_ad_time = System.currentTimeMillis();
						img.setImageResource(R.drawable.white);
						skipView.setVisibility(View.VISIBLE);
						skipView.setOnClickListener(new SkipListener());
						handler.sendEmptyMessageDelayed(292, 5000);
					} else {
						enter_ad_time = System.currentTimeMillis();
						img.setImageResource(R.drawable.guide_1);
						skipView.setVisibility(View.INVISIBLE);
						handler.sendEmptyMessageDelayed(293, 5000);
					}
				}
				break;
			case 292: // go to home
				if (server_ad_time != 0) {
					Log log1 = new Log(32, server_ad_time,
							System.currentTimeMillis(), "", "0", 0, 0);
					Dao.getInstance(Splash.this).insertOrUpdateLog(Splash.this,
							log1);
				}
				goHome();
				break;
			case 293: // go to copyright
				if (enter_ad_time != 0) {
					Log log2 = new Log(32, enter_ad_time,
							System.currentTimeMillis(), "", "0", 0, 0);
					Dao.getInstance(Splash.this)
							.insertOrUpdateLog(Splash.this, log2);
				}
				goCopyRight();
				break;
				
			// arg1 carries is_true from the update response: 1 closes the activity, and any other
			// value restarts the splash after TIMEOUT. msg.obj must be the UpdateDialog being
			// shown.
			case 294: // update download failed
				Toast.makeText(Splash.this, "下载出错啦", Toast.LENGTH_SHORT).show();
				System.out.println("下载出错....");
				UpdateDialog dialog = (UpdateDialog)msg.obj;
				dialog.dismiss();
				int is_true = msg.arg1;
				if(1 == is_true){
					finish();
				}else {
					this.sendEmptyMessageDelayed(291, TIMEOUT);
				}
				break;
			case 295: // update download finished
				// This path must match the destination given to DownloadRequest in checkupdate, or
				// installApp finds no file.
				String path = Constants.DESTURI + File.separator+ getString(R.string.app_name)+".apk";
				installApp(Splash.this, path);
				finish();
				break;
			default:
				break;
			}

		}
	}

	private void checkupdate() {
		HttpManager.post(this, "http://www.course-host.example/api/update", new HashMap<String, String>(), new VolleryListener(this,false){
			public void onResponse(String result) {
				super.onResponse(result);
				try {
					JSONObject obj = new JSONObject(result);
					int code = obj.optInt("code");
					if(1 == code){
						JSONObject resultObj = obj.optJSONObject("result");
						final int update = resultObj.optInt("update");
						final int is_true = resultObj.optInt("is_true");
						final String apkUrl = resultObj.optString("url");
						if(1 == update){
							cancelSendMessage();
							final UpdateDialog dialog = new UpdateDialog(Splash.this);
							dialog.setOnUpdateClickListener(new UpdateDialog.OnUpdateClickListener() {
								
								@Override
								public void onUpdateClicked(int which) {
									switch (which) {
									case 0:
										// The download callbacks do not navigate themselves; they
										// post 294 or 295 to handler, which was created in
										// onCreate. Both paths delete the request first.
										DownloadManager mDownloadManager =DownloadManager.getInstance(Splash.this, 3); 
										DownloadRequest request = new DownloadRequest(apkUrl, Constants.DESTURI + File.separator+ getString(R.string.app_name)+".apk");
										mDownloadManager.enqueue(request);
										mDownloadManager.addDownloadListener(new DownloadListener() {

							           		public void onStart(DownloadRequest request) {
							           			dialog.setBtnEnable(false);
							           		} 

							                public void onProgress(DownloadRequest request) { 
							                	dialog.updateProgress(request);
							                } 

							                public void onError(DownloadRequest request) { 
							                	System.out.println("onError");
							                	mDownloadManager.delete(request);
							                	Message msg = new Message();
							                	msg.what = 294;
							                	msg.arg1 = is_true;
							                	msg.obj = dialog;
							                	handler.sendMessage(msg);
							                } 

							                public void onComplete(DownloadRequest request) {  
							                	mDownloadManager.delete(request);
							                	Message msg = new Message();
							                	msg.what = 295;
							                	handler.sendMessage(msg);
							                } 
							            }); 
										break;
									case 1:
										if(1 == is_true){
												finish();
										}else{
											handler.sendEmptyMessageDelayed(291, TIMEOUT);
										}
										break;

									default:
										break;
									}
								
								}
							});
							dialog.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, 10000);
	}
	
	
	GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float xDistance = e2.getX() - e1.getX();
			float yDistance = e2.getY() - e1.getY();
			float xLimit = Constants.getScreenWidth(Splash.this) / 5;
			float yLimit = Constants.getScreenHeight(Splash.this) / 5;
			float xSpeed = Math.abs(xDistance);
			float ySpeed = Math.abs(yDistance);

			// a long enough horizontal fling to the left opens the copyright page
			if (xSpeed >= ySpeed && (xDistance > xLimit || xDistance < -xLimit) && !(xDistance > 0)) {
				goCopyRight();
			}
			return true;
		}

	};

	/**
	 * Request code 200. The result is read in onActivityResult, where 300 goes home and 400 closes
	 * the splash.
	 */
	private void goCopyRight() {
		cancelSendMessage();
		Intent intent = new Intent(this, CopyRight.class);
		this.startActivityForResult(intent, 200);
	}

	private void goGuide() {
		cancelSendMessage();
		Intent intent = new Intent(this, GuideActivity.class);
		this.startActivityForResult(intent, 2001);
	}
	
	/**
	 * Removes all five message codes the handler uses, including the update codes 294 and 295.
	 */
	private void cancelSendMessage(){
		handler.removeMessages(291);
		handler.removeMessages(292);
		handler.removeMessages(293);
		handler.removeMessages(294);
		handler.removeMessages(295);
	}

	/**
	 * finish keeps the splash off the back stack once home is shown.
	 */
	private void goHome() {
		cancelSendMessage();
		Intent intent = new Intent(this, Home.class);
		startActivity(intent);
		finish();
	}

	/**
	 * For agreed users touches are not consumed and no fling is detected.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (SharedUtils.isAgree(this)) {
			return false;
		} else {
			return gestureDetector.onTouchEvent(event);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the queue so a delayed 291, 292 or 293 cannot run after the activity is gone.
		cancelSendMessage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result other than 300 or 400 does nothing, so the splash stays on screen. Request 2001
		// goes on to 293 whatever the guide returns.
		if (requestCode == 200) {
			if (resultCode == 300) {
				handler.sendEmptyMessage(292);
			} else if (resultCode == 400) {
				finish();
			}
		}else if(requestCode == 2001){
			handler.sendEmptyMessage(293);
		}
	}
	
	/**
	 * A UserInfo is built and stored on the application object only for code 1 with a non-null
	 * result. Missing fields default to "" or 0, and malformed JSON is printed and otherwise
	 * ignored.
	 */
	private void parseUserInfo(String result){
		try {
			JSONObject obj = new JSONObject(result);
			int code = obj.optInt("code");
			if(1 == code){
				JSONObject resultObj = obj.optJSONObject("result");
				if(resultObj != null){
					String userName = resultObj.optString("username");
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
					UserInfo info = new UserInfo(userName, mobile,avatar,avatar_thumb,email,age,birthday
							,card_id,company,job,tel,gender,address);
					DataApplication app = (DataApplication) getApplication();
					app.setInfo(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
    /**
     * Opens the system package installer only when the path is an existing file that passes
     * isSignedLikeThisApp; otherwise it shows a toast. FLAG_ACTIVITY_NEW_TASK is needed because
     * the context passed in need not be an Activity.
     */
    public static void installApp(Context context, String filePath) {    
        File file = new File(filePath);    
        if (file.exists() && file.isFile() && isSignedLikeThisApp(context, file)) {    
            Intent i = new Intent(Intent.ACTION_VIEW);    
            i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");    
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     
            context.startActivity(i);    
        } else {    
        	Toast.makeText(context, "安装文件不存在或已被损坏", Toast.LENGTH_SHORT).show();
        }    
    }    

    /**
     * Returns true only when the archive can be parsed, carries signatures, has this app's package
     * name, and has a signature array equal, element by element and in order, to the installed
     * app's non-empty one. If the installed package cannot be found, it returns false.
     */
    private static boolean isSignedLikeThisApp(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && own.signatures.length > 0
                    && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
