package com.music.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.music.app.utils.SharedUtils;

import apiserver.ApiServer;

/**
 * The start (not a test): runs the app from its launcher activity as a phone would, waits as a
 * user would, then prints the screen's activity and texts and saves its picture to
 * target/screen.png. -Dstart.returning=true starts it as a returning user, who has agreed
 * before; -Dstart.seconds sets the wait.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		ApiServer.start();
		if (Boolean.getBoolean("start.returning")) {
			SharedUtils.setAgree(RuntimeEnvironment.getApplication());
		}
		AppHost host = new AppHost();
		host.launch();
		Activity activity = host.run(Long.getLong("start.seconds", 10) * 1000);
		View decor = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getName());
		System.out.println("Texts: " + AppHost.texts(decor));
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + file.getAbsolutePath());
	}
}
