/*
 * Static helpers that read and write one private SharedPreferences file, named by the pref_util
 * string resource. Most methods take a string resource ID as the key and turn it into text with
 * getString; getBoolean and one putBoolean overload take the key text directly. Missing values
 * come back as defaults: -1 for the int and long getters unless one is given, and an empty string
 * for getString. Each write calls commit, which blocks until the write finishes, and its result is
 * ignored.
 */
package com.calledor.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.calledor.ok114.R;

/*
 * Class		: PrefUtils
 * 
 * Content		: 설정 파일 Util
 */
public class PrefUtils {
	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_util), Context.MODE_PRIVATE);
		return pref.getBoolean(key, defaultValue);
	}

	/**
	 * An absent key gives -1, the same as a stored -1, so callers cannot tell the two apart.
	 */
	public static int getInt(Context context, int key) {
		return getInt(context, key, -1);
	}

	public static int getInt(Context context, int key, int defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_util), Context.MODE_PRIVATE);
		return pref.getInt(context.getString(key), defaultValue);
	}

	/**
	 * Absent keys also give -1 here, and no overload takes another default.
	 */
	public static long getLong(Context context, int key) {
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_util), Context.MODE_PRIVATE);
		return pref.getLong(context.getString(key), -1);
	}

	/**
	 * An absent key gives an empty string; putString with a null value removes the key, so it also
	 * reads back as empty.
	 */
	public static String getString(Context context, int key) {
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_util), Context.MODE_PRIVATE);
		return pref.getString(context.getString(key), "");
	}

	/**
	 * Resolves the resource ID to its text and delegates, so getBoolean must be passed that same
	 * text to read the value back.
	 */
	public static void putBoolean(Context context, int key, boolean value) {
		putBoolean(context, context.getString(key), value);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_util), Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(key, value);
		// commit runs on the calling thread; putInt, putLong and putString do the same.
		editor.commit();
	}

	public static void putInt(Context context, int key, int value) {
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_util), Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(context.getString(key), value);
		editor.commit();
	}

	public static void putLong(Context context, int key, long value) {
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_util), Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putLong(context.getString(key), value);
		editor.commit();
	}

	public static void putString(Context context, int key, String value) {
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_util), Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(context.getString(key), value);
		editor.commit();
	}
}
