/*
 * Reads and writes settings in one private preferences file named by SETTINGS. It also logs only
 * in debug builds, encodes text for query strings, and saves bitmaps to external storage.
 */
package com.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.garnevex.BuildConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Util {
	static final String SETTINGS = "yitu";

	public static boolean setSettingsparamsByString(Context context, String key, String value) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	/**
	 * A missing key reads as "", just as the int getter reads 0. The setters return whether commit
	 * succeeded.
	 */
	public static String getSettingsparamsByString(Context context, String key) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(key, "");
	}

	public static boolean setSettingsparamsByInt(Context context, String key, int value) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit()
				.putInt(key, value).commit();
	}

	public static int getSettingsparamsByInt(Context context, String key) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getInt(key, 0);
	}

	public static void logd(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d("yitu", String.valueOf(msg));
		}
	}

	/**
	 * 把查询串带不了的字符换成占位符：URL编码后以"~"代替"%"
	 */
	public static String placeHolderto(String text) {
		try {
			// "a b%" encodes to "a+b%25" and is sent as "a+b~25". A literal "~" is itself encoded
			// to "%7E" first, so placeHolderfrom restores it. If encoding fails, the text goes
			// unchanged.
			return URLEncoder.encode(text, "UTF-8").replace("%", "~");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * placeHolderto的逆操作
	 */
	public static String placeHolderfrom(String text) {
		try {
			return URLDecoder.decode(text.replace("~", "%"), "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * 图片保存到sdcard/yitu/
	 */
	public static boolean SaveFileSD(Bitmap bm) {
		try {
			// The file is named by the current time in milliseconds, and any exception during
			// saving returns false.
			new LocalMethod().savePicFile(bm, Environment.getExternalStorageDirectory() + "/yitu/" + System.currentTimeMillis() + ".jpg");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
