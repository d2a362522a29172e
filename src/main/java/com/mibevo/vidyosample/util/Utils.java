/*
 * Returns the absolute path of the app's private internal files directory.
 */
package com.mibevo.vidyosample.util;

import android.content.Context;

public class Utils {
	/** 应用内部存储目录 */
	public static String getAndroidInternalMemDir(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}
}
