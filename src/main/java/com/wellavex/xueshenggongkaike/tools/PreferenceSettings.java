/*
 * Stores app settings in one private SharedPreferences file, using each SettingsField constant's
 * name as the key. Typed getters and setters open the file on every call and write with commit,
 * which blocks until the data is saved. Integer lists are kept as comma-joined strings that
 * getArrayInt splits back into numbers.
 */
package com.wellavex.xueshenggongkaike.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class PreferenceSettings
{
	private static final String PREFERENCE_NAME = "preference.xml";


	private static final int FILE_MODE = Context.MODE_PRIVATE;

	/**
	 * Keys come from name(), so renaming a constant loses whatever was stored under the old name.
	 */
	public static enum SettingsField
	{
		USER_LOGIN,

		TOKEN,
		NEW_MESSAGE,
		CONTACT_PHONE,
		CACHED_ADV_IMG,
		COPY_RIGHT,

	}


	public static int getSettingInt(Context context, SettingsField field, int defaultValue)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);

		// getInt throws ClassCastException if the key holds a non-int value, for example after
		// setSettingString on the same field.
		return preferences.getInt(field.name(), defaultValue);
	}


	public static void setSettingInt(Context context, SettingsField field, int value)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putInt(field.name(), value);
		// commit writes to disk before returning; its success flag is not checked here.
		editor.commit();
	}


	public static String getSettingString(Context context, SettingsField field, String defaultValue)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		return preferences.getString(field.name(), defaultValue);
	}


	public static void setSettingString(Context context, SettingsField field, String value)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString(field.name(), value);
		editor.commit();
	}


	public static long getSettingLong(Context context, SettingsField field, long defaultValue)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		return preferences.getLong(field.name(), defaultValue);
	}


	public static void setSettingLong(Context context, SettingsField field, long value)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(field.name(), value);
		editor.commit();
	}


	public static boolean getSettingBoolean(Context context, SettingsField field, boolean defaultValue)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		return preferences.getBoolean(field.name(), defaultValue);
	}


	public static void setSettingBoolean(Context context, SettingsField field, boolean value)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean(field.name(), value);
		editor.commit();
	}

	/**
	 * 存放多个Int数列
	 * @param array 数据
	 */
	public static void setArrayInt(Context context,SettingsField settingsField,List<Integer> array)
	{
		// A null or empty list returns without writing, so any earlier stored list stays in place.
		if(array==null||array.size()==0)
		{
			return;
		}

		StringBuilder value=new StringBuilder();

		for(Integer i:array)
		{
			value.append(i);
			// Example: [3, 7] becomes "3,7,"; the trailing comma does no harm because split drops
			// the empty last piece.
			value.append(",");
		}
		SharedPreferences sp=context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(settingsField.name(),value.toString());
		editor.commit();
	}
	/**
	 * 获取多个Int数列
	 */
	public static List<Integer> getArrayInt(Context context,SettingsField settingsField,String defaultValue)
	{
		List<Integer> reaValue=new ArrayList<Integer>();
		// The list shares the string slot, so getSettingString on the same field returns the raw
		// "3,7," text.
		String value=context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE).getString(settingsField.name(),defaultValue);
		// A null or empty value gives an empty list, never null.
		if(!TextUtils.isEmpty(value))
		{
		String[] val=value.split(",");

		for(int i=0;i<val.length;i++)
		{
			// Any piece that is not a decimal int, including pieces from defaultValue, makes
			// parseInt throw NumberFormatException.
			int j=Integer.parseInt(val[i]);
			reaValue.add(j);
		}
		return reaValue;
		}
		else
		{
			return reaValue;
		}
	}

	public static void remove(Context context, SettingsField field)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		SharedPreferences.Editor editor = preferences.edit();
		// Removes only this field's key; the other settings in the file stay.
		editor.remove(field.name());
		editor.commit();
	}
}
