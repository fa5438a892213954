package com.music.app;

import com.music.app.db.Dao;
import com.music.app.download.DownloadManager;

import org.videolan.vlc.util.VLCInstance;

import java.lang.reflect.Field;

/**
 * Each test is a new start of the app: the singletons that keep the first context are dropped.
 */
public class Singletons {
	public static void reset() throws Exception {
		clear(Dao.class, "dao");
		clear(DownloadManager.class, "instance");
		clear(VLCInstance.class, "instance");
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
