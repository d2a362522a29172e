// Stand-in for the Mibevo client SDK's video view.
package com.mibevo.LmiDeviceManager;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/** The video area: reports its drawing, size, release and touches to the callback. */
public class LmiDeviceManagerView extends View {

	public interface Callback {
		void LmiDeviceManagerViewRender();

		void LmiDeviceManagerViewResize(int w, int h);

		void LmiDeviceManagerViewRenderRelease();

		void LmiDeviceManagerViewTouchEvent(int id, int type, int x, int y);
	}

	private final Callback callback;

	public LmiDeviceManagerView(Context context, Callback callback) {
		super(context);
		this.callback = callback;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		callback.LmiDeviceManagerViewRender();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		callback.LmiDeviceManagerViewResize(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		callback.LmiDeviceManagerViewTouchEvent(event.getPointerId(0), event.getActionMasked(), (int) event.getX(), (int) event.getY());
		return true;
	}

	public void onPause() {
		callback.LmiDeviceManagerViewRenderRelease();
	}
}
