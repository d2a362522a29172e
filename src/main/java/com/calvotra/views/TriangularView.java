/*
 * Draws a right triangle with corners at the top-left, top-right and bottom-right, filling the
 * half of the view above its diagonal in the single colour set in the constructor.
 */
package com.calvotra.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The room's invite corner: a filled triangle over the top and right edges.
 */
public class TriangularView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public TriangularView(Context context, AttributeSet attrs){
		super(context, attrs);
		paint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
	}

	@Override
	protected void onDraw(Canvas canvas){
		// The path is rebuilt from the current size on every draw, so the triangle follows
		// resizes; reset drops the previous outline.
		path.reset();
		path.moveTo(0, 0);
		path.lineTo(getWidth(), 0);
		path.lineTo(getWidth(), getHeight());
		path.close();
		canvas.drawPath(path, paint);
	}
}
