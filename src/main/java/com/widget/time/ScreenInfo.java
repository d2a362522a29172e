/*
 * Wraps an activity to read the display height in pixels from its resources' display metrics.
 */
package com.widget.time;

import android.app.Activity;

/** 屏幕尺寸 */
public class ScreenInfo {
	private Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	/** 屏幕高度（像素） */
	public int getHeight() {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
