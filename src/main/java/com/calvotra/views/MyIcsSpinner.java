/*
 * Subclasses the IcsSpinner widget without changes and keeps the two-argument constructor that
 * layout inflation calls.
 */
package com.calvotra.views;

import android.content.Context;
import android.util.AttributeSet;

import com.actionbarsherlock.internal.widget.IcsSpinner;

/**
 * The options menu spinner of the Calvotra screens.
 */
public class MyIcsSpinner extends IcsSpinner {

	public MyIcsSpinner(Context context, AttributeSet attrs){
		super(context, attrs);
	}
}
