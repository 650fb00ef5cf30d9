package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn with rounded corners. Until setRectAdius is called it is drawn as a circle
 * (the radius is half the shorter side).
 */
public class RoundImageView extends ImageView {

	/**
	 * Corner radius in pixels; below 0 means a circle.
	 */
	private float mRadius = -1;
	private Path mClipPath = new Path();
	private RectF mRect = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Corner radius in pixels (callers pass Util.dp2px values).
	 */
	public void setRectAdius(float radius) {
		mRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		float radius = mRadius < 0 ? Math.min(width, height) / 2f : mRadius;
		mRect.set(0, 0, width, height);
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
		int saveCount = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
