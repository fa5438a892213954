/*
 * Application-wide setup and shared state. On creation it stores itself in two static fields for
 * global Context access, loads a saved permit code into Constants, configures the shared
 * ImageLoader, and saves a device identifier through SharedUtils. It also holds the current
 * UserInfo in memory, answers whether a user counts as logged in, and keeps one rotation angle
 * that rotateAnim advances.
 */
package com.music.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.music.app.domain.UserInfo;
import com.music.app.utils.Constants;
import com.music.app.utils.SharedUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.wellavex.xueshenggongkaike.R;

public class DataApplication extends Application {
	private static DataApplication sInstance;

	private static Context context;

	private UserInfo info;
	
	public void onCreate() {
		super.onCreate();
		// Both static fields are set first, so getAppContext and getContext return null only until
		// onCreate has run.
		sInstance = this;
		DataApplication.context = this;

		SharedPreferences sharedPreferences = getSharedPreferences("permitcode", MODE_PRIVATE);
		// Falls back to an empty string when nothing has been saved under this key.
		Constants.PermitCode = sharedPreferences.getString("code", "");
		initImageLoader();
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		
		String deviceId = telephonyManager.getDeviceId();
		// fall back to the MAC address when no device id is available
		if (TextUtils.isEmpty(deviceId)) {
			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			deviceId = info.getMacAddress();
		}
		
		SharedUtils.saveDeviceId(this, deviceId);
	}
	
	public static Context getContext() {
		return context;
	}

	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.scanner_default)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Empty URIs show the default drawable, and RGB_565 uses two bytes per pixel. LIFO serves
		// the newest requests first, MD5 names keep disk file names valid for any URL, and only
		// one size per image stays in the weak memory cache.
		ImageLoaderConfiguration imageConfig = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(options).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new WeakMemoryCache())
				.build();
		ImageLoader.getInstance().init(imageConfig);
	}
	
	
	
	/**
	 * Shared by every view passed to rotateAnim, so each call continues from the last angle, even
	 * on a different view.
	 */
	float currentAngle = 0;

	/**
	 * Each call turns the view another half turn around its centre over 200 ms and keeps the end
	 * position. Trace: 0 to 180 leaves the angle at 180; 180 to 360 leaves 360, which is not above
	 * 360; 360 to 540 then wraps it to 180.
	 */
	public void rotateAnim(View v) {
		RotateAnimation rotateAnim = new RotateAnimation(currentAngle,
				currentAngle + 180f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(200);
		rotateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		rotateAnim.setFillAfter(true);
		currentAngle += 180f;
		if (currentAngle > 360) {
			currentAngle -= 360;
		}
		v.startAnimation(rotateAnim);
	}
			
	public UserInfo getInfo() {
		return info;
	}

	public void setInfo(UserInfo info) {
		this.info = info;
	}
	
	/**
	 * True when a UserInfo is held in memory or a non-empty uid is stored, so a saved uid alone
	 * counts as logged in.
	 */
	public boolean isLogin(){
		return (info != null || !(SharedUtils.getUid(this).equals("")));
	}

	/**
	 * 得到一个全局的可靠的Context，即Application的Context
	 */
	public static Context getAppContext(){
		return sInstance;
	}
}
