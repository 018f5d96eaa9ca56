package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK (a remote statistics service, not rebuilt here):
 * just the members the app calls, under the names it calls, each logging what it was told.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void a(String page) {
		Log.i(TAG, "page start " + page);
	}

	public static void b(String page) {
		Log.i(TAG, "page end " + page);
	}

	public static void a(Context context) {
		Log.i(TAG, "pause " + context);
	}

	public static void b(Context context) {
		Log.i(TAG, "resume " + context);
	}

	public static void c(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}
}
