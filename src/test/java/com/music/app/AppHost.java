package com.music.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the phone's part for the app under Robolectric: starts the launcher activity from the
 * manifest, lets the main looper run as time passes, starts the activities that the app asks
 * for, finishes those that finish, and hands results back to the activity that asked. The
 * manifest's services are created for those who bind to them, and told of each startService.
 * Intents for other apps (a web page, a call, a share, the installer) are recorded in outside,
 * not opened; the camera answers ACTION_IMAGE_CAPTURE with a small picture in extras "data".
 * The phone's storage is mounted; getRunningTasks names the screen on top; MediaPlayer plays the server's media, local files
 * and the app's raw tracks with their length (a WAV's from its header, an AMR recording's from its frames); the
 * microphone fills a MediaRecorder's file, when it stops, with AMR frames for the time it ran.
 */
public class AppHost {
	/** The intents for other apps, in the order the app sent them. */
	public final List<Intent> outside = new ArrayList<Intent>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private int startId;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();

	public AppHost() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(length(source), 0);
			}
		});
	}

	/** The length in ms of a sound, as a player finds it in its data. */
	private static int length(DataSource source) {
		try {
			Field field = DataSource.class.getDeclaredField("dataSource");
			field.setAccessible(true);
			String location = (String) field.get(source);
			if (location.endsWith(".amr")) {
				return (int) ((new File(location.replace("file://", "")).length() - AMR_HEADER.length) / AMR_FRAME.length * 20);
			}
			InputStream in = location.startsWith("http") ? new URL(location).openStream()
					: location.startsWith("android.resource:") ? RuntimeEnvironment.getApplication().getResources()
							.openRawResource(Integer.parseInt(location.substring(location.lastIndexOf('/') + 1)))
					: new FileInputStream(location.replace("file://", ""));
			try {
				AudioInputStream sound = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
				return (int) (sound.getFrameLength() * 1000 / (long) sound.getFormat().getFrameRate());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("no sound at " + source, e);
		}
	}

	private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
	/** One 20 ms frame of AMR-NB at 4.75 kbit/s (mode 0): its header byte and 12 bytes of silence. */
	private static final byte[] AMR_FRAME = { 0x04, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/** The microphone: on stop, the recorder's file holds what it heard, in AMR-NB. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		private long startedAt;

		@Override
		@Implementation
		protected void start() {
			super.start();
			startedAt = SystemClock.uptimeMillis();
		}

		@Override
		@Implementation
		protected void stop() {
			super.stop();
			if (getOutputFormat() != MediaRecorder.OutputFormat.AMR_NB) {
				return;
			}
			try {
				OutputStream out = new FileOutputStream(getOutputPath());
				out.write(AMR_HEADER);
				for (long at = startedAt; at + 20 <= SystemClock.uptimeMillis(); at += 20) {
					out.write(AMR_FRAME);
				}
				out.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/**
	 * Opens a screen, as another app or the launcher would.
	 */
	public Activity open(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServiceInfo[] infos = services.isEmpty() ? app.getPackageManager().getPackageInfo(
				app.getPackageName(), PackageManager.GET_SERVICES).services : new ServiceInfo[0];
		for (ServiceInfo info : infos) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.name);
			ServiceController<? extends Service> service = Robolectric.buildService(type).create();
			services.put(info.name, service);
			Intent bind = new Intent(app, type);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
					new ComponentName(app, type), service.get().onBind(bind));
		}
		start(intent, -1);
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode) throws Exception {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		stack.add(controller);
		requestCodes.add(requestCode);
		controller.setup();
	}

	/**
	 * Lets the given time pass in steps, following the app from screen to screen.
	 */
	public Activity run(long millis) throws Exception {
		for (long passed = 0; passed <= millis; passed += 100) {
			follow();
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
		follow();
		return top();
	}

	private void follow() throws Exception {
		while (true) {
			if (!stack.isEmpty()) {
				ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
				task.topActivity = top().getComponentName();
				shadowOf((ActivityManager) top().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
			}
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult next = stack.isEmpty() ? null
					: shadowOf(top()).getNextStartedActivityForResult();
			if (next != null) {
				ComponentName component = next.intent.getComponent();
				if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
					start(next.intent, next.requestCode);
				} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) {
					Bitmap picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
					picture.eraseColor(Color.rgb(85, 161, 255));
					shadowOf(top()).receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
				} else {
					outside.add(next.intent);
				}
				continue;
			}
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				services.get(service.getComponent().getClassName()).startCommand(0, ++startId);
				continue;
			}
			int finishing = -1;
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					finishing = i;
					break;
				}
			}
			if (finishing < 0) {
				return;
			}
			ActivityController<? extends Activity> done = stack.remove(finishing);
			int requestCode = requestCodes.remove(finishing);
			boolean wasTop = finishing == stack.size();
			if (wasTop) {
				done.pause();
			}
			done.stop().destroy();
			if (wasTop && !stack.isEmpty()) {
				Activity below = top();
				if (requestCode >= 0) {
					ShadowActivity shadow = shadowOf(done.get());
					shadowOf(below).receiveResult(done.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
				}
				stack.get(stack.size() - 1).restart().resume();
			}
		}
	}

	/**
	 * The texts that the user sees on the top screen.
	 */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
