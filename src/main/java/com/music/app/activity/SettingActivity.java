/*
 * Shows the settings screen and carries out its actions: clearing the image disk cache, checking
 * for and installing an app update, opening feedback, and logging out. onCreate wires the rows to
 * onClick, enables logout only when a uid is stored, and fills in the cache-size and version
 * labels. Clearing goes through a DeleteDialog whose confirmation calls onConfirmClicked. Logout
 * goes through a LogoutDialog and LogoutHandler, which wipe the local credentials on success. An
 * update reply leads to showUpdate, which downloads the APK with DownloadManager and hands it to
 * Splash.installApp, and onStart and onStop record each visible period in the visit log.
 */
package com.music.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.music.app.DataApplication;
import com.music.app.db.Dao;
import com.music.app.domain.Log;
import com.music.app.download.DownloadListener;
import com.music.app.download.DownloadManager;
import com.music.app.download.DownloadRequest;
import com.music.app.fragment.TabFragmentHome;
import com.music.app.utils.Constants;
import com.music.app.utils.HttpManager;
import com.music.app.utils.SharedUtils;
import com.music.app.utils.VolleryListener;
import com.music.app.weiget.DeleteDialog;
import com.music.app.weiget.LogoutDialog;
import com.music.app.weiget.UpdateDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.AsyncHttpWraper;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.network.response.UpdateEntity;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener,
		DeleteDialog.OnConfirmClickListener {
	private long enter_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.setting_back).setOnClickListener(this);// 返回
		findViewById(R.id.setting_clear).setOnClickListener(this);// 清除缓存
		findViewById(R.id.setting_version).setOnClickListener(this);// 检查更新
		findViewById(R.id.setting_feedback).setOnClickListener(this);// 反馈信息
		TextView logoutView = (TextView) findViewById(R.id.setting_logout);// 退出登录
		logoutView.setOnClickListener(this);
		// With no stored uid the logout row is greyed out and disabled, so a logged-out user
		// cannot trigger the logout branch of onClick.
		if (TextUtils.isEmpty(SharedUtils.getUid(this))) {// 用户是否登录
			logoutView.setTextColor(Color.parseColor("#A5A5A5"));// 未登录则字体A5A5A5
			logoutView.setEnabled(false);
		} else {
			logoutView.setTextColor(Color.parseColor("#CA7B5D"));// 登录则字体CA7B5D
			logoutView.setEnabled(true);
		}
		initCacheSize();
		// 设置版本号
		TextView versionView = (TextView) findViewById(R.id.setting_version_code);
		// If the package name is not found, only the version suffix is skipped and the label keeps
		// its layout text.
		try {
			PackageInfo packageInfo = getApplicationContext()
					.getPackageManager().getPackageInfo(getPackageName(), 0);
			String localVersionName = packageInfo.versionName;// 获取本地的版本号
			versionView
					.setText(getResources().getString(R.string.setting_version)
							+ "(" + localVersionName + ")");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示缓存大小
	 * 
	 */
	private void initCacheSize() {
		TextView cacheSizeView = (TextView) findViewById(R.id.setting_clear_size);
		File cacheDir = ImageLoader.getInstance().getDiskCache().getDirectory();
		// An empty result (no directory, or zero bytes) shows the bare label. Otherwise the size
		// is appended in parentheses, which is why the label changes after clearing.
		String cacheSize = getCacheSize(cacheDir);
		if (TextUtils.isEmpty(cacheSize)) {
			cacheSizeView.setText(getResources()
					.getString(R.string.setting_clear));
		} else {
			cacheSizeView.setText(getResources().getString(
					R.string.setting_clear)
					+ "(" + cacheSize + ")");
		}
	}

	/**
	 * 获取目录下文件的总大小
	 * 
	 * @param dir
	 *            目录
	 * @return 文件大小，为0时返回空串
	 */
	private String getCacheSize(File dir) {
		// Only direct children are summed, without descending into subdirectories. A missing or
		// non-directory path returns the empty string, which the caller treats as no cache.
		if (dir == null || !dir.isDirectory()) {
			return "";
		}
		long dirSize = 0;
		File[] files = dir.listFiles();
		for (File file : files) {
			dirSize += file.length();
		}
		if (dirSize == 0) {
			return "";
		}
		return Constants.bytes2kb(dirSize);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back:// 返回按钮
			finish();
			break;
		case R.id.setting_clear:// 是否清除缓存
			DeleteDialog dialog = new DeleteDialog(this, getResources()
					.getString(R.string.setting_clear_title));
			dialog.setOnConfirmClickListener(this);
			dialog.show();
			break;
		case R.id.setting_version:// 检查更新
			// Posts an empty parameter map and parses the reply with Gson. The update dialog opens
			// only when both the response code and result.update equal 1, and any other reply
			// reports the app as up to date.
			AsyncHttpWraper.requestHttpPost(Protocol.generateUrl(Protocol.ProtocolType.API_UPDATE),
					new HashMap<String, String>(), new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseBody) {
							UpdateEntity entity = new Gson().fromJson(responseBody, UpdateEntity.class);
							if (entity.code == 1 && entity.result.update == 1) {
								showUpdate(entity.result.url);
							} else {
								Toast.makeText(SettingActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
							}
						}
					});
			break;
		case R.id.setting_feedback:// 反馈信息
			startActivity(new Intent(this, FeedBack.class));
			break;
		case R.id.setting_logout:// 退出登录
			LogoutDialog logoutDialog = new LogoutDialog(this);
			logoutDialog
					.setOnLogoutClickListener(new LogoutDialog.OnLogoutClickListener() {
						public void onLogoutClicked() {
							// This local shadows the field and times the logout request itself,
							// from confirmation to reply, for the separate visit record written
							// below.
							final long enter_time = System.currentTimeMillis();
							HttpManager.post(
									SettingActivity.this,
									"http://www.course-portal.example/api/logout",
									new HashMap<String, String>(),
									new LogoutHandler(SettingActivity.this,
											true) {
										@Override
										public void onResponse(String response) {
											// This must run before the uid check, because
											// LogoutHandler.onResponse is where the stored uid is
											// emptied.
											super.onResponse(response);
											// Only a logout that the server accepted clears the uid, and then the info.
											if (TextUtils.isEmpty(SharedUtils.getUid(SettingActivity.this))) {
												((DataApplication) SettingActivity.this.getApplication())
														.setInfo(null);
											}
											// Recorded after every reply, whether or not the
											// logout succeeded or the JSON parsed.
											Log log = new Log(31, enter_time, System.currentTimeMillis(), "", "0", 0, 0);
											Dao.getInstance(SettingActivity.this).insertOrUpdateLog(SettingActivity.this, log);
										}
									}, 15000);
						}
					});
			logoutDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 下载新版本并安装，同启动页
	 */
	private void showUpdate(final String apkUrl) {
		final UpdateDialog dialog = new UpdateDialog(this);
		dialog.setOnUpdateClickListener(new UpdateDialog.OnUpdateClickListener() {
			@Override
			public void onUpdateClicked(int which) {
				// Only choice 0 starts a download. Any other choice returns without doing
				// anything.
				if (which != 0) {
					return;
				}
				// The APK is saved under Constants.DESTURI with the app name as its file name, and
				// the same path is later handed to the installer.
				final String path = Constants.DESTURI + File.separator + getString(R.string.app_name) + ".apk";
				final DownloadRequest update = new DownloadRequest(apkUrl, path);
				final DownloadManager manager = DownloadManager.getInstance(SettingActivity.this, 3);
				manager.enqueue(update);
				// The listener is registered with the shared manager, so the progress, error and
				// completion callbacks compare against this request and ignore other downloads. On
				// error or completion, both the request and the listener are removed so the
				// listener does not outlive this update.
				manager.addDownloadListener(new DownloadListener() {
					public void onStart(DownloadRequest request) {
						dialog.setBtnEnable(false);
					}

					public void onProgress(DownloadRequest request) {
						if (request.equals(update)) {
							dialog.updateProgress(request);
						}
					}

					public void onError(DownloadRequest request) {
						if (request.equals(update)) {
							manager.delete(request);
							manager.removeDownloadListener(this);
							dialog.dismiss();
							Toast.makeText(SettingActivity.this, "下载出错啦", Toast.LENGTH_SHORT).show();
						}
					}

					public void onComplete(DownloadRequest request) {
						if (request.equals(update)) {
							manager.delete(request);
							manager.removeDownloadListener(this);
							dialog.dismiss();
							Splash.installApp(SettingActivity.this, path);
						}
					}
				});
			}
		});
		dialog.show();
	}

	/**
	 * 退出登录
	 *
	 */
	class LogoutHandler extends VolleryListener {

		public LogoutHandler(Context context, boolean showDialog) {
			super(context, showDialog);
		}

		/**
		 * The toast is shown before delegating to the base listener.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(
					SettingActivity.this,
					"由于网络原因，此次请求失败",
					Toast.LENGTH_SHORT).show();
			super.onErrorResponse(error);
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				JSONObject obj = new JSONObject(response);
				// On code 1 the local user record, token and uid are wiped, the caller receives
				// result 300, and the home tab is flagged to refresh its icon before the screen
				// closes. Other codes only show the server's message.
				if (obj.optInt("code") == 1) {
					Dao.getInstance(SettingActivity.this).clearUserInfo();
					SharedUtils.saveToken(SettingActivity.this, "");
					SharedUtils.saveUid(SettingActivity.this, "");
					SettingActivity.this.setResult(300);
					TabFragmentHome.needRefreshIcon = true;
					SettingActivity.this.finish();
				} else {
					Toast.makeText(SettingActivity.this,
							obj.optString("message"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				Toast.makeText(SettingActivity.this, "退出失败",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}
	}

	/**
	 * 清除图片缓存
	 */
	@Override
	public void onConfirmClicked() {
		// The image loader clears its files first, then the directory itself is deleted, which
		// File.delete only manages once the directory is empty. The label is then recomputed, so
		// it drops the size suffix.
		ImageLoader.getInstance().clearDiskCache();
		File file = new File(ImageLoader.getInstance().getDiskCache()
				.getDirectory().getAbsolutePath());
		if (file != null) {
			file.delete();
		}
		initCacheSize();
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		enter_time = System.currentTimeMillis();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Each stop writes one record spanning the time from the last onStart to now.
		Log log = new Log(25, enter_time, System.currentTimeMillis(), "", "0", 0, 0);
		Dao.getInstance(this).insertOrUpdateLog(this, log);
	}
}
