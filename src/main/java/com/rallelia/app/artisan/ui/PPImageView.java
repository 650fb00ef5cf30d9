package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView used as a button: while a clickable one is pressed, a light shade is drawn over the
 * image.
 */
public class PPImageView extends ImageView {

	private static final int PRESS_COLOR = 0x33000000;

	public PPImageView(Context context) {
		super(context);
	}

	public PPImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PPImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isPressed() && isClickable()) {
			canvas.drawColor(PRESS_COLOR);
		}
	}
}
