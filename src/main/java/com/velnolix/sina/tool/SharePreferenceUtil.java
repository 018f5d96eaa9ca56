/*
 * Reads a String from the app's default SharedPreferences, giving an empty string when the key is
 * absent.
 */
package com.velnolix.sina.tool;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharePreferenceUtil {

	public static String getString(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}
}
