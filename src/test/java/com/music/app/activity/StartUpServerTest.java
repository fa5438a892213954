/*
 * Runs the app's start against the ApiServer. The first test follows a returning user from Splash
 * to Home and checks the requests the server recorded. The second has the server offer a newer
 * version, downloads the update with its progress shown, and expects the app to refuse the file.
 * Both rely on ScreenTest's setUp marking the agreement as accepted, so the launch skips the
 * guide, and on tearDown stopping the server field.
 */
package com.music.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.music.app.AppHost;
import com.music.app.utils.Constants;
import com.music.app.weiget.UpdateDialog;
import com.wellavex.xueshenggongkaike.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpServerTest extends ScreenTest {

	@Test
	public void returningStartUsesOnePermitShowsThePictureAndReachesHomeWithTheServersData() throws Exception {
		server = ApiServer.start();
		host.launch();
		// host.run(3000) returns the top activity after three seconds of app time; the loop then
		// gives the skip button up to 40 further 100 ms steps, 4 s in all, to appear before the
		// asserts.
		Activity splash = host.run(3000);
		for (int i = 0; i < 40 && !splash.findViewById(R.id.splash_skip).isShown(); i++) {
			host.run(100);
		}
		assertTrue(String.valueOf(splash), splash instanceof Splash);
		assertTrue(splash.findViewById(R.id.splash_skip).isShown());
		// A further 8 s lets the splash end by itself and hand over to Home.
		final Activity home = host.run(8000);
		assertTrue(home instanceof Home);
		// The section titles come from the server's data, which arrives after Home opens, so they
		// are waited for rather than asserted at once.
		until(() -> AppHost.texts(home.getWindow().getDecorView()).containsAll(Arrays.asList("古典音乐入门", "作品库", "名家库", "活动", "更多")));

		List<ApiServer.Call> calls = server.calls();
		String permit = null;
		int signatures = 0;
		// Counts signature requests and checks that every other /api/ call carries one and the
		// same signature header; paths outside /api/, such as the splash picture, are not checked.
		for (ApiServer.Call call : calls) {
			if (call.path.equals("/api/signature")) {
				signatures++;
			} else if (call.path.startsWith("/api/")) {
				// permit keeps the header of the first /api/ call, so each later call must match
				// that first value.
				permit = permit == null ? call.headers.get("signature") : permit;
				assertEquals(call.path, permit, call.headers.get("signature"));
			}
		}
		assertEquals(1, signatures);
		// setUp cleared the permit code before the launch, so equality shows the app stored the
		// very value it sent.
		assertEquals(Constants.PermitCode, permit);
		assertEquals("4", sent("/api/show1", "osType").get(0));
		assertTrue(calls.toString(), has(calls, "/media/splash.png") && has(calls, "/api/home1") && has(calls, "/api/icon"));
	}

	/**
	 * True on the first recorded call whose path equals the given one, false if none does.
	 */
	private static boolean has(List<ApiServer.Call> calls, String path) {
		for (ApiServer.Call call : calls) {
			if (call.path.equals(path)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void anOfferedUpdateIsDownloadedWithProgressAndAnUnsignedFileIsRefused() throws Exception {
		server = startOfferingAnUpdate();
		host.launch();
		// The data file reports version 1.1 in place of 1.0, so the app offers an update;
		// untilDialog waits past any dialog shown while a reply is pending.
		untilDialog(UpdateDialog.class);
		Dialog dialog = ShadowDialog.getLatestDialog();

		// Confirming starts the download; the toast that follows is the app's refusal of the
		// installer file, shown only after the download has run.
		dialog.findViewById(R.id.update_confirm).performClick();
		untilToast("安装文件不存在或已被损坏");
		// The bar must reach 100 and the size label show the whole size as both downloaded and
		// total.
		assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.update_progress)).getProgress());
		assertEquals("39.07KB/39.07KB", ((TextView) dialog.findViewById(R.id.update_size)).getText().toString());
		// The file lands in Constants.DESTURI, named after the app name with .apk, and must equal
		// the server's media/app.apk byte for byte.
		File apk = new File(Constants.DESTURI, RuntimeEnvironment.getApplication().getString(R.string.app_name) + ".apk");
		assertArrayEquals(Files.readAllBytes(new File(ApiServer.DIR, "media/app.apk").toPath()), Files.readAllBytes(apk.toPath()));
		// After the refusal no activity is left on top.
		assertNull(host.top());
	}
}
