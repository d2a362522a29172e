/*
 * Sets the layout and the window size once, in the constructor.
 */
package com.mibevo.vidyosample.entities;

import android.app.Dialog;
import android.content.Context;

/** 自定义布局的对话框，宽高以 dp 计 */
public class DialogStyle extends Dialog {
	public DialogStyle(Context context, int width, int height, int layout, int style) {
		super(context, style);
		setContentView(layout);
		float density = context.getResources().getDisplayMetrics().density;
		// Converts dp to pixels by multiplying by density and truncating, so 300 dp at density 1.5
		// gives 450 px.
		getWindow().setLayout((int) (width * density), (int) (height * density));
	}
}
