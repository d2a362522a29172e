/*
 * Uses the platform's simple spinner layouts for both the closed spinner and its drop-down, and
 * sets CalvotraUIManager.defaultFont on every row that either one returns.
 */
package com.calvotra.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvotra.utilities.CalvotraUIManager;

import java.util.ArrayList;

/**
 * Shows the option labels in the app font; getItem gives the label.
 */
public class MyIcsSpinnerAdapter extends ArrayAdapter<String> {

	public MyIcsSpinnerAdapter(Context context, ArrayList<String> items){
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// Recycled rows get the typeface again, so every row shows the same font whatever it was
		// inflated with.
		return applyFont(super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent){
		return applyFont(super.getDropDownView(position, convertView, parent));
	}

	/**
	 * The cast holds because both android.R spinner layouts have a TextView as their root.
	 */
	private static View applyFont(View view){
		((TextView) view).setTypeface(CalvotraUIManager.defaultFont);
		return view;
	}
}
