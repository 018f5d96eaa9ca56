package com.velnolix.sina.update.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class PixelUtil {

	public static DisplayMetrics getDisplay(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
