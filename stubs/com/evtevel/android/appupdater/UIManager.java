// Stand-in for the appupdater library's look settings.
package com.evtevel.android.appupdater;

import android.graphics.Color;

/** How the update prompt looks: its icon, the text colour and background, and right-to-left text. */
public class UIManager {
	static int icon, descColor = Color.BLACK, background;
	static boolean rtl;

	public static void setIconResourse(int drawableRes) {
		icon = drawableRes;
	}

	public static void setDescColor(int color) {
		descColor = color;
	}

	public static void setBackgroundResource(int res) {
		background = res;
	}

	public static void setRTL(boolean isRTL) {
		rtl = isRTL;
	}
}
