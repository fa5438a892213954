package com.wellavex.xueshenggongkaike.tools;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * The app's disk cache folder, where replies are kept for an offline start.
	 */
	public static String getFileCachePath(Context context) {
		return AudioDiskCacheUtil.getDiskCacheDir(context).getPath();
	}

	public static void stringToFile(String path, String content) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
