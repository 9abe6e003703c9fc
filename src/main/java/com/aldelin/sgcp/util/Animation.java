/*
 * Gives an ImageView pressed feedback by tinting it while a finger is down. The listener replaces
 * any touch listener already set on the view.
 */
package com.aldelin.sgcp.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class Animation {

	/**
	 * 按下图标时加深颜色，抬起或取消时恢复
	 */
	public static void addTouchLight(final ImageView imageView) {
		// Darkens with a black tint of alpha 80 out of 255, about 31 percent. SRC_ATOP draws it
		// only over the image's non-transparent pixels.
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						imageView.setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						imageView.clearColorFilter();
						break;
					default:
						break;
				}
				// Returning false lets the view's own handling, such as click listeners, still
				// run. If the view is not clickable, it does not take the down event, so up and
				// cancel never arrive and the tint stays.
				return false;
			}
		});
	}
}
