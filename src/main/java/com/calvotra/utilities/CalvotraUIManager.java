/*
 * Holds static UI state for the screens: init sets the typeface that widgets read from
 * defaultFont, and hideSoftKey closes the keyboard.
 */
package com.calvotra.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Look shared by the Calvotra screens: the typeface of their texts and the soft keyboard.
 */
public class CalvotraUIManager {

	/**
	 * Null until init runs, so init must run before any widget reads it.
	 */
	public static Typeface defaultFont;

	public static void init(Context context){
		defaultFont = Typeface.DEFAULT;
	}

	/**
	 * Keeps the soft keyboard hidden until the user taps a field.
	 */
	public static void hideSoftKey(Activity activity, View view){
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token of any attached view identifies the window, and flag 0 hides the
		// keyboard however it was opened.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
