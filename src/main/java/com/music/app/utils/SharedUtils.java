/*
 * Reads and writes the app's flags, session values, playback position and screen caches in one
 * private SharedPreferences file. Each getter and setter pair shares a key, and every write uses
 * commit, so it is saved before the method returns. When a key is absent, getters fall back to
 * defaults: false for flags, an empty string for text and fixed placeholders for playback
 * progress. Cached JSON for two screens is stored raw and parsed on demand through
 * BaseHttpFragment. Search history is stored as one comma-joined string, and voting is limited by
 * keeping the day of the last vote for each comment.
 */
package com.music.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.music.app.fragment.BaseHttpFragment;
import com.wellavex.xueshenggongkaike.network.response.ApiHomeDatasEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiYueKeDatasEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SharedUtils {
	/**
	 * Every method reads the file with this name, so renaming it makes all earlier values
	 * unreachable.
	 */
	private static String name = "music";

	public static boolean isAgree(Context context) {
		// The file is opened from the application context, so it does not matter which activity or
		// service passes context in.
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		return shared.getBoolean("is_agree", false);
	}

	public static void setAgree(Context context) {
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		// There is only a setter to true; nothing in this class clears the flag again.
		shared.edit().putBoolean("is_agree", true).commit();
	}

	public static void saveSearchHistory(Context context, List<String> historyList) {
		StringBuilder sb = new StringBuilder();
		// Each entry gets a trailing comma, so ["a","b"] is stored as "a,b," and an empty list is
		// stored as an empty string.
		for (String history : historyList) {
			sb.append(history + ",");
		}
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		shared.edit().putString("history", sb.toString()).commit();
	}

	public static LinkedList<String> getSearchHistory(Context context) {
		LinkedList<String> list = new LinkedList<String>();
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		String historyStr = shared.getString("history", "");
		if (!TextUtils.isEmpty(historyStr)) {
			// split drops the trailing empty piece, so "a,b," reads back as ["a","b"]. An entry
			// that itself contained a comma comes back as two entries.
			String[] historys = historyStr.split(",");
			for (String history : historys) {
				list.add(history);
			}
		}
		return list;
	}

	/**
	 * Rebuilds the history without the first occurrence of history and keeps the order of the
	 * rest. If the value is not present, the same list is written back.
	 */
	public static void deleteHistory(Context context, String history) {
		LinkedList<String> list = getSearchHistory(context);
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		shared.edit().putString("history", "").commit();
		if (list.contains(history)) {
			list.remove(history);
		}
		saveSearchHistory(context, list);
	}

	public static void setAdLoaded(Context context) {
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		shared.edit().putBoolean("ad_loaded", true).commit();
	}

	public static boolean isAdLoaded(Context context) {
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		return shared.getBoolean("ad_loaded", false);
	}

	public static void savePlayingCourseId(Context context, String pid) {
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		shared.edit().putString("playing_course", pid).commit();
	}

	public static String getPlayingCourseId(Context context) {
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		return shared.getString("playing_course", "");
	}

	/**
	 * All four values go through one editor and one commit, so they are saved together.
	 */
	public static void savePlayingProgress(Context context, float progress, int second, String currentTime, String totalTime) {
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		shared.edit().putFloat("progress", progress).putInt("second_progress", second).putString("current_time", currentTime)
				.putString("total_time", totalTime).commit();
	}

	/**
	 * Returns Float progress, Integer seconds, String current time and String total time, in that
	 * order, and callers cast by position. With nothing saved the values are 0, 0, "00:00:00" and
	 * "--:--:--".
	 */
	public static Object[] getPlayingProgress(Context context) {
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		return new Object[] { shared.getFloat("progress", 0), shared.getInt("second_progress", 0),
				shared.getString("current_time", "00:00:00"), shared.getString("total_time", "--:--:--") };
	}

	public static void saveToken(Context context, String token) {
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		shared.edit().putString("token", token).commit();
	}

	public static String getToken(Context context) {
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		return shared.getString("token", "");
	}

	public static void saveUid(Context context, String uid) {
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		shared.edit().putString("uid", uid).commit();
	}

	public static String getUid(Context context) {
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		return shared.getString("uid", "");
	}

	public static void saveDeviceId(Context context, String deviceId) {
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		shared.edit().putString("device_id", deviceId).commit();
	}

	public static String getDeviceId(Context context) {
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		return shared.getString("device_id", "");
	}

	public static void saveAdPic(Context context, String path) {
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		shared.edit().putString("ad_pic", path).commit();
	}

	public static String getAdPic(Context context) {
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		return shared.getString("ad_pic", "");
	}

	public static void cacheHome(Context context, String json) {
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		shared.edit().putString("cache_home", json).commit();
	}

	public static String getHomeCache(Context context) {
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		return shared.getString("cache_home", "");
	}

	/**
	 * With no cache the empty string is handed to parseObjFromJson, and that method decides what
	 * comes back. The Yueke version below works the same way.
	 */
	public static ApiHomeDatasEntity getHomeCacheEntity(Context context) {
		String json = getHomeCache(context);
		return (ApiHomeDatasEntity) BaseHttpFragment.parseObjFromJson(json, ApiHomeDatasEntity.class);
	}

	public static void cacheYueke(Context context, String json) {
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		shared.edit().putString("cache_yueke", json).commit();
	}

	public static String getYuekeCache(Context context) {
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		return shared.getString("cache_yueke", "");
	}

	public static ApiYueKeDatasEntity getYuekeCacheEntity(Context context) {
		String json = getYuekeCache(context);
		return (ApiYueKeDatasEntity) BaseHttpFragment.parseObjFromJson(json, ApiYueKeDatasEntity.class);
	}

	// 保存投票的评论
	public static void saveVoteId(Context context, String commentId) {
		// The key is per comment and the value is the current local calendar day, so another vote
		// on the same day stores the same value again.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = sDateFormat.format(new Date());
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		shared.edit().putString("vote_" + commentId, currentDate).commit();
	}

	// 是否可以投票
	public static boolean canVote(Context context, String commentId) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = sDateFormat.format(new Date());
		SharedPreferences shared = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		String lastDate = shared.getString("vote_" + commentId, "");
		// Voting is allowed unless the stored day equals today. A vote on an earlier day, or none
		// at all (empty default), allows it; a vote earlier today blocks it. The boundary is the
		// local calendar day, not 24 hours.
		return !(lastDate.equals(currentDate));
	}

}
