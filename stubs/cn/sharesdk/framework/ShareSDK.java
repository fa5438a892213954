/*
 * Stand-in for ShareSDK's entry point (an outside sharing service): one Platform per name, with
 * the developer settings kept per platform.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();
	static final HashMap<String, HashMap<String, Object>> devInfo = new HashMap<String, HashMap<String, Object>>();

	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}

	public static void setPlatformDevInfo(String name, HashMap<String, Object> info) {
		devInfo.put(name, info);
	}
}
