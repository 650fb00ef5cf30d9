package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Title bar laid over the top of a scrolling page. It takes the touches that land on it, so
 * they do not reach the page scrolling underneath; its buttons still get their clicks.
 */
public class MLYHeaderFrameLayout extends FrameLayout {

	public MLYHeaderFrameLayout(Context context) {
		super(context);
	}

	public MLYHeaderFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MLYHeaderFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}
}
