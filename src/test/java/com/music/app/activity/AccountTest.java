/*
 * Drives the Mine tab of the running app against ApiServer and checks each outcome in two places:
 * on screen and in the server's recorded state (accounts, SMS codes, uploads, opinions, sessions
 * and calls). Each test stores the server it starts in the inherited server field. It then steers
 * screens through ScreenTest helpers such as mine, loggedIn, tap, type and submitLogin. Server
 * replies arrive asynchronously, so every check on server state follows an until-style wait for
 * the request that causes it. The private pick helper depends on the picker it fills being the
 * latest popup window.
 */
package com.music.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.music.app.utils.Constants;
import com.music.app.utils.SharedUtils;
import com.music.app.weiget.ExitDialog;
import com.music.app.weiget.UpdateDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.WebViewActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/**
 * The Mine tab and the screens behind it, from the running app through the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends ScreenTest {
	@Test
	public void logInRefusesAWrongPasswordWithTheServersMessageThenShowsTheNumber() throws Exception {
		// The returned handle is what later assertions query for calls, accounts and sessions.
		server = ApiServer.start();
		Activity home = mine();
		assertEquals("未登录", text(home, R.id.mine_login_info));
		// The password is one digit short, so the server refuses it and the app shows the server's
		// message as a toast while Login stays on top.
		submitLogin(home, MOBILE, "1234567");
		untilToast("密码错误");
		assertTrue(host.top() instanceof Login);

		// The correct password closes Login and puts the number in the Mine header; a non-empty
		// stored token shows the session was saved.
		submitLogin(home, MOBILE, "123456");
		untilShown(home, R.id.mine_login_info, MOBILE);
		assertEquals(home, host.top());
		assertFalse(SharedUtils.getToken(home).isEmpty());
	}

	@Test
	public void registerShowsTheAgreementRefusesAWrongCodeAndLogsTheNewUserIn() throws Exception {
		server = ApiServer.start();
		final String mobile = "13912345678";
		Activity home = mine();
		// The header tap opens Login and its register link opens Register; tap returns whatever
		// activity ends up on top.
		Activity register = tap(tap(home, R.id.mine_login_info), R.id.login_register);
		assertTrue(register instanceof Register);

		Activity agreement = tap(register, R.id.register_protocol);
		// The agreement screen may appear after a delay, so the activity tap returned is replaced
		// by the one untilOn waits for.
		agreement = untilOn(UserProtocol.class);
		assertTrue(text(agreement, R.id.protocol_content).startsWith("用户协议\n1. 课程内容仅供个人学习"));
		tap(agreement, R.id.protocol_back);
		// host.run pumps the app for 100 ms and returns the top activity, which must be Register
		// again after the back tap.
		assertEquals(register, host.run(100));

		type(register, R.id.register_phone, mobile);
		tap(register, R.id.register_code_send);
		// The server creates the code when the send request arrives, so this polls until one is
		// recorded for the number.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return server.smsCode(mobile) != null;
			}
		});
		String code = server.smsCode(mobile);
		type(register, R.id.register_email, "xiaohong@mail.example");
		type(register, R.id.register_pwd, "abcdef");
		type(register, R.id.register_pwd_confirm, "abcdef");
		// Always types a code that differs from the real one: a real code of 000000 yields 111111,
		// and any other yields 000000.
		type(register, R.id.register_code, code.equals("000000") ? "111111" : "000000");
		tap(register, R.id.register_submit);
		untilToast("验证码错误");
		assertEquals(register, host.top());

		// Retyping the real code lets the submission succeed, logs the new user in and returns to
		// Mine.
		type(register, R.id.register_code, code);
		tap(register, R.id.register_submit);
		untilShown(home, R.id.mine_login_info, mobile);
		assertEquals(home, host.top());
		// The account the server stored keeps the password exactly as it was typed.
		assertEquals("abcdef", server.account(mobile).get("passwd").getAsString());
	}

	@Test
	public void retrievedPasswordLogsIn() throws Exception {
		server = ApiServer.start();
		Activity home = mine();
		Activity retrieve = tap(tap(home, R.id.mine_login_info), R.id.login_forgot_pwd);
		type(retrieve, R.id.retrieve_phone, MOBILE);
		tap(retrieve, R.id.retrieve_code_send);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return server.smsCode(MOBILE) != null;
			}
		});
		type(retrieve, R.id.retrieve_code, server.smsCode(MOBILE));
		type(retrieve, R.id.retrieve_pwd, "654321");
		tap(retrieve, R.id.retrieve_submit);
		// A successful reset brings the app back to Login.
		untilOn(Login.class);
		assertTrue(secure("/api/ufindpass"));

		// Logging in with the new password shows that the reset reached the account.
		submitLogin(home, MOBILE, "654321");
		untilShown(home, R.id.mine_login_info, MOBILE);
	}

	@Test
	public void profileEditsReachTheServerAndShowWhenReopened() throws Exception {
		server = ApiServer.start();
		Activity home = loggedIn();
		final Activity profile = tap(home, R.id.mine_login_info);
		// The profile fills from the server, and its name field stays disabled until edit mode is
		// on.
		untilShown(profile, R.id.personal_username, "小明");
		assertFalse(profile.findViewById(R.id.personal_username).isEnabled());
		// The edit button toggles the mode; its label reads 完成 while editing, and the second tap
		// saves.
		tap(profile, R.id.personal_edit);
		assertEquals("完成", text(profile, R.id.personal_edit));
		type(profile, R.id.personal_username, "小红");

		tap(profile, R.id.personal_birthday);
		// Wheels set to 2011 and 3 give the text 2011-03.
		pick(2011, 3);
		assertEquals("2011-03", text(profile, R.id.personal_birthday));
		tap(profile, R.id.personal_address);
		// The address wheels go to indices 0 and 1; the test only requires a non-empty text that
		// differs from the starting address, and it keeps that text to compare later.
		pick(0, 1);
		String address = text(profile, R.id.personal_address);
		assertFalse(address.isEmpty() || address.equals("北京市海淀区"));

		View gender = profile.findViewById(R.id.personal_sex_switch);
		long now = SystemClock.uptimeMillis();
		// The gender switch is driven by raw touch events, a down and an up at (5,5) with one
		// timestamp, and the label flips to 女.
		gender.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		gender.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("女", text(profile, R.id.personal_sex));

		tap(profile, R.id.personal_edit);
		// account is the server's own object for this number, so polling it sees the saved values
		// once the request is handled.
		final JsonObject account = server.account(MOBILE);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return account.get("username").getAsString().equals("小红");
			}
		});
		assertEquals("2011-03", account.get("birthday").getAsString());
		assertEquals(address, account.get("address").getAsString());
		// 女 is sent to the server as gender "2".
		assertEquals("2", account.get("gender").getAsString());

		tap(profile, R.id.personal_back);
		// A fresh profile activity reloads from the server, so the edits must show again.
		Activity reopened = tap(home, R.id.mine_login_info);
		untilShown(reopened, R.id.personal_username, "小红");
		assertEquals("2011-03", text(reopened, R.id.personal_birthday));
		assertEquals(address, text(reopened, R.id.personal_address));
		assertEquals("女", text(reopened, R.id.personal_sex));
	}

	/** Sets the picker pop-up's two wheels and confirms. */
	private void pick(int first, int second) throws Exception {
		// The picker opens as a PopupWindow, which Robolectric keeps as the application's latest
		// popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup root = (ViewGroup) popup.getContentView();
		// The root's child 0 is taken as the confirm button and child 1 as the row that holds the
		// two NumberPickers.
		ViewGroup wheels = (ViewGroup) root.getChildAt(1);
		((NumberPicker) wheels.getChildAt(0)).setValue(first);
		((NumberPicker) wheels.getChildAt(1)).setValue(second);
		root.getChildAt(0).performClick();
		host.run(100);
	}

	@Test
	public void avatarFromTheCameraReachesTheServerAndShowsOnMine() throws Exception {
		server = ApiServer.start();
		Activity home = loggedIn();
		final ImageView avatar = (ImageView) home.findViewById(R.id.center_img);
		// Mine asks for the user's info twice after a login (result and resume): wait on both pictures
		until(new Callable<Boolean>() {
			// Waits for exactly two /api/userinfo calls, no avatar load in flight and a drawable
			// other than the default header.
			public Boolean call() {
				int asked = 0;
				for (ApiServer.Call call : server.calls()) {
					asked += call.path.equals("/api/userinfo") ? 1 : 0;
				}
				return asked == 2 && ImageLoader.getInstance().getLoadingUriForView(avatar) == null
						&& shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_header;
			}
		});
		host.run(500);
		tap(home, R.id.center_img);
		// Choosing the camera entry of the avatar dialog leads to an upload, which shows on the
		// server as a new avatar_thumb path.
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_camera).performClick();
		host.run(100);
		final JsonObject account = server.account(MOBILE);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return account.get("avatar_thumb").getAsString().startsWith("/media/avatar/");
			}
		});
		assertTrue(secure("/api/uvatar"));
		// The bytes the server keeps for that path are decoded, and their width and height must
		// match the bitmap shown on Mine.
		byte[] upload = server.upload(account.get("avatar_thumb").getAsString());
		Bitmap held = BitmapFactory.decodeByteArray(upload, 0, upload.length);
		Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		assertEquals(shown.getWidth(), held.getWidth());
		assertEquals(shown.getHeight(), held.getHeight());
	}

	@Test
	public void settingsClearTheCacheAndFindNoNewerVersion() throws Exception {
		server = ApiServer.start();
		Activity home = mine();
		// pictures of earlier days, 20 KB, beside those that Home has just cached
		File earlier = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "earlier");
		// 20 × 1024 = 20480 zero bytes, so the size the screen shows must be at least 20 KB.
		Files.write(earlier.toPath(), new byte[20 * 1024]);
		Activity settings = tap(home, R.id.mine_setting);
		String before = text(settings, R.id.setting_clear_size);
		// The label must read like 清除缓存(35.20KB); the label itself is the failure message.
		assertTrue(before, before.matches("清除缓存\\(\\d+\\.\\d+KB\\)"));
		// Stripping all but digits and dots from 清除缓存(35.20KB) leaves 35.20, which must be at
		// least 20.
		assertTrue(before, Float.parseFloat(before.replaceAll("[^\\d.]", "")) >= 20);
		tap(settings, R.id.setting_clear);
		// Clearing completes without a wait: right after the confirm, the size is gone from the
		// label and the file is deleted.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick();
		assertEquals("清除缓存", text(settings, R.id.setting_clear_size));
		assertFalse(earlier.exists());

		tap(settings, R.id.setting_version);
		untilToast("已是最新版本");
	}

	@Test
	public void checkForUpdateOffersANewerVersionAndDownloadsIt() throws Exception {
		// The server offers a newer version, so launching from the launcher shows UpdateDialog at
		// once.
		server = startOfferingAnUpdate();
		host.launch();
		untilDialog(UpdateDialog.class);
		// Declining the first offer lets Home come up, and Settings is reached through the Mine
		// tab.
		ShadowDialog.getLatestDialog().findViewById(R.id.update_cancel).performClick();
		Activity settings = tap(tap(untilOn(Home.class), R.id.mine), R.id.mine_setting);

		tap(settings, R.id.setting_version);
		untilDialog(UpdateDialog.class);
		Dialog offer = ShadowDialog.getLatestDialog();
		offer.findViewById(R.id.update_confirm).performClick();
		// Confirming downloads the package, after which the app reports the install file as
		// missing or damaged and the offer has closed.
		untilToast("安装文件不存在或已被损坏");
		assertFalse(offer.isShowing());
		File apk = new File(Constants.DESTURI, RuntimeEnvironment.getApplication().getString(R.string.app_name) + ".apk");
		// The file, named after app_name under Constants.DESTURI, must be exactly as long as
		// media/app.apk in the server's directory.
		assertEquals(new File(ApiServer.DIR, "media/app.apk").length(), apk.length());
	}

	@Test
	public void feedbackReachesTheServerAndEmptyFeedbackIsRefused() throws Exception {
		server = ApiServer.start();
		Activity feedback = tap(tap(loggedIn(), R.id.mine_setting), R.id.setting_feedback);
		tap(feedback, R.id.feedback_submit);
		// An empty submission is refused by a window toast, and the server records no opinion.
		untilWindowToast("内容不能为空");
		assertTrue(server.opinions().isEmpty());
		// the toast gone, it no longer listens for the next one
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("closeMyToast")).isEmpty());

		type(feedback, R.id.feedback_content, "希望增加更多钢琴课");
		tap(feedback, R.id.feedback_submit);
		// A successful submission closes feedback and returns to Settings.
		untilOn(SettingActivity.class);
		assertEquals("希望增加更多钢琴课", server.opinions().get(0).get("content").getAsString());
		assertEquals("1", server.opinions().get(0).get("uid").getAsString());
	}

	@Test
	public void logOutShowsTheExitDialogAndCollectAsksToLogIn() throws Exception {
		server = ApiServer.start();
		Activity home = loggedIn();
		// The token is kept so that after logout the test can check the server dropped its
		// session.
		String token = SharedUtils.getToken(home);
		Activity settings = tap(home, R.id.mine_setting);
		assertTrue(settings.findViewById(R.id.setting_logout).isEnabled());
		tap(settings, R.id.setting_logout);
		ShadowDialog.getLatestDialog().findViewById(R.id.logout_confirm).performClick();
		untilOn(Home.class);
		assertEquals("未登录", text(home, R.id.mine_login_info));
		// After logout Home shows 未登录 and the latest dialog is a still-showing ExitDialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(server.sessions.containsKey(token));

		tap(home, R.id.mine_collect);
		// Collect while logged out only toasts 未登录 and opens no screen.
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		assertEquals(home, host.top());
	}

	@Test
	public void minesPagesOpenAndTheContactRowDialsTheServersPhone() throws Exception {
		server = ApiServer.start();
		Activity home = mine();
		String[][] pages = { { "版权声明", "用户协议" }, { "操作说明", "操作说明" }, { "联系我们", "联系我们" } };
		int[] rows = { R.id.mine_copyright, R.id.mine_record, R.id.mine_contact };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(pages[i][0], text(home, rows[i]));
			Activity page = tap(home, rows[i]);
			assertTrue(page instanceof WebViewActivity);
			String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
			// The WebView's last URL is fetched directly, and its body must contain the heading
			// inside h3 tags.
			InputStream in = new URL(url).openStream();
			assertTrue(url, new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h3>" + pages[i][1] + "</h3>"));
			in.close();
			// Every page but the contact page is closed, so contact stays on top for the phone
			// checks.
			if (rows[i] != R.id.mine_contact) {
				tap(page, R.id.web_back);
			}
		}
		Activity contact = host.top();
		assertEquals("联系我们", text(contact, R.id.titleTv));
		assertEquals("咨询电话：400-800-1234", text(contact, R.id.mine_phone));
		tap(contact, R.id.mine_phone);
		// The phone tap opens a confirmation dialog whose title is the number.
		assertEquals("400-800-1234", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.delete_title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick();
		host.run(100);
		// host.outside collects intents that leave the app, and the last one must call the number.
		List<Intent> calls = host.outside;
		assertEquals(Intent.ACTION_CALL, calls.get(calls.size() - 1).getAction());
		assertEquals("tel:400-800-1234", calls.get(calls.size() - 1).getDataString());
	}
}
