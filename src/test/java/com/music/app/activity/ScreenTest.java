package com.music.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.music.app.AppHost;
import com.music.app.Singletons;
import com.music.app.utils.Constants;
import com.music.app.utils.SharedUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import apiserver.ApiServer;

/**
 * What a user does in every test: starts the app, waits for a screen to answer, taps, types and
 * logs in; each test starts the stand-in server with the data it needs.
 */
public abstract class ScreenTest {
	static final String MOBILE = "13800000000";
	final AppHost host = new AppHost();
	ApiServer server;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		Constants.PermitCode = "";
		SharedUtils.setAgree(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		// the next start's application sets the image loader up anew, without the pictures held
		ImageLoader.getInstance().destroy();
	}

	/** A parameter of each call to the path, in the order the server got them. */
	List<String> sent(String path, String param) {
		List<String> values = new ArrayList<String>();
		for (ApiServer.Call call : server.calls()) {
			if (call.path.equals(path)) {
				values.add(call.params.get(param));
			}
		}
		return values;
	}

	/** Whether the server got calls to a path and all of them over https. */
	boolean secure(String path) {
		int calls = 0;
		for (ApiServer.Call call : server.calls()) {
			if (call.path.equals(path)) {
				if (!call.secure) {
					return false;
				}
				calls++;
			}
		}
		return calls > 0;
	}

	/** Starts the server with data whose app, version 1.1, is newer than this one. */
	static ApiServer startOfferingAnUpdate() throws Exception {
		return startWith("\"version\": \"1.0\"", "\"version\": \"1.1\"");
	}

	/** Starts the server with data in which a text is replaced. */
	static ApiServer startWith(String text, String replacement) throws Exception {
		File data = File.createTempFile("data", ".json");
		Files.write(data.toPath(), new String(Files.readAllBytes(new File(ApiServer.DIR, "data.json").toPath()), "UTF-8")
				.replace(text, replacement).getBytes("UTF-8"));
		return ApiServer.start(data);
	}

	/**
	 * Lets the app run until the condition holds, as a user waits for a screen to answer: 30 s of
	 * the app's time and at least 10 s of the server's.
	 */
	Activity until(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		for (int i = 0; (i < 300 || System.currentTimeMillis() < deadline) && !condition.call(); i++) {
			host.run(100);
		}
		assertTrue("waited in vain on " + host.top(), condition.call());
		return host.top();
	}

	Activity untilOn(final Class<?> screen) throws Exception {
		return until(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isInstance(host.top());
			}
		});
	}

	void untilShown(final Activity activity, final int id, final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(activity, id));
			}
		});
	}

	void untilToast(final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The text of the app's own toast window (MyToast), while it shows. */
	void untilWindowToast(final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
				for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
					TextView message = (TextView) view.findViewById(R.id.toast_msg);
					if (message != null && text.equals(message.getText().toString())) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** Asserts that the screen is a page of the type, for the unit. */
	static void assertOpens(Class<?> page, int unit, Activity screen) {
		assertTrue(screen + " is no " + page.getSimpleName(), page.isInstance(screen));
		assertEquals(unit, screen.getIntent().getIntExtra("unit_id", 0));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Types the words into the field and presses the keyboard's search key. */
	static void typeAndSearch(Activity activity, int id, String words) {
		type(activity, id, words);
		((EditText) activity.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

		Activity tap(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		return host.run(100);
	}

	/** Starts the app as a returning user and opens the Mine tab. */
	Activity mine() throws Exception {
		host.launch();
		Activity home = untilOn(Home.class);
		return tap(home, R.id.mine);
	}

	Activity submitLogin(Activity home, String mobile, String passwd) throws Exception {
		Activity login = host.top() instanceof Login ? host.top() : tap(home, R.id.mine_login_info);
		type(login, R.id.login_phone, mobile);
		type(login, R.id.login_pwd, passwd);
		return tap(login, R.id.login_submit);
	}

	Activity loggedIn() throws Exception {
		host.launch();
		return logIn(untilOn(Home.class));
	}

	/** Logs in from the Mine tab. */
	Activity logIn(Activity home) throws Exception {
		tap(home, R.id.mine);
		submitLogin(home, MOBILE, "123456");
		untilShown(home, R.id.mine_login_info, MOBILE);
		return home;
	}


	/** A finger's pull from the top of a refreshable list down. */
	void pullDown(View list) throws Exception {
		long now = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int y = 5; y < list.getHeight(); y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, list.getHeight(), 0));
		host.run(100);
	}

	/** A finger's drag from the middle of one view to the middle of another in the same parent. */
	void drag(View parent, View from, View to) throws Exception {
		long now = SystemClock.uptimeMillis();
		float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
		float toX = to.getLeft() + to.getWidth() / 2f, toY = to.getTop() + to.getHeight() / 2f;
		parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) {
			parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + (toX - x) * step / 10,
					y + (toY - y) * step / 10, 0));
		}
		parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
		host.run(100);
	}

	/** Starts the app and waits for Home's feed and its shortcut row. */
	Activity home() throws Exception {
		host.launch();
		final Activity home = untilOn(Home.class);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return HomeTest.feed(home).getCount() > 0 && ((ViewGroup) HomeTest.row(home, 0)).getChildCount() > 0;
			}
		});
		return home;
	}

	Activity back(Activity screen) throws Exception {
		screen.finish();
		return host.run(100);
	}

	/** The texts that a list's rows show, row after row, as the user scrolls through them. */
	static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			visibleTexts(list.getAdapter().getView(i, null, list), texts);
		}
		return texts;
	}

	static void visibleTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			visibleTexts(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** Turns the banner to the page with the title and taps its picture. */
	Activity tapBanner(ConvenientBanner<?> banner, String title) throws Exception {
		ViewPager pager = (ViewPager) banner.getChildAt(0);
		for (int turn = 0; turn < 12; turn++) {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ViewGroup page = (ViewGroup) pager.getChildAt(i);
				if (title.equals(((TextView) page.getChildAt(1)).getText().toString())) {
					page.getChildAt(0).performClick();
					return host.run(100);
				}
			}
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
			host.run(0);
		}
		throw new AssertionError("no banner page " + title);
	}

	/** Waits for a dialog of the type to show, past the one that shows while a reply is awaited. */
	void untilDialog(final Class<?> type) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** The first text of the dialog on screen, which is then closed. */
	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<String> texts = new ArrayList<String>();
		visibleTexts(dialog.getWindow().getDecorView(), texts);
		dialog.dismiss();
		return texts.get(0);
	}

	/** Taps the view that shows the text, or the nearest of its parents that takes taps. */
	Activity tapText(View root, String text) throws Exception {
		View view = find(root, text);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		return host.run(100);
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Pauses the lesson of an audio page once it plays, so that it does not go on to the next. */
	void pause(final Activity unit) throws Exception {
		until(() -> UnitPagesTest.icon(unit, R.id.play_play) == R.drawable.play_pause);
		tap(unit, R.id.play_play);
	}

	/** Taps a row of a list. */
	Activity tapItem(AbsListView list, int position) throws Exception {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return host.run(100);
	}

	/** Scrolls to the end of the list and waits until it has grown to the rows. */
	void loadMore(final ListView list, final int rows) throws Exception {
		list.setSelection(list.getAdapter().getCount() - 1);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == rows;
			}
		});
	}

	/** The result of a call to the stand-in server in the app's session, as a screen's caller passes it on. */
	static String ask(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://www.courses.example/api/" + path).openConnection();
		connection.setRequestProperty("TOKEN", SharedUtils.getToken(RuntimeEnvironment.getApplication()));
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).optString("result");
		}
	}

	/** Opens a page's share popup and taps one of its seven targets. */
	Activity share(Activity page, int button, int target) throws Exception {
		tap(page, button);
		GridView targets = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_popup_grid);
		targets.performItemClick(targets.getAdapter().getView(target, null, targets), target, target);
		return host.run(100);
	}
}
