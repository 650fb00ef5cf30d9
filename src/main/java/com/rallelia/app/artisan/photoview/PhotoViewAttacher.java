package com.rallelia.app.artisan.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture first fits the view; pinching zooms it between 1 and
 * 3 times, a double tap zooms to 2 times at the tap or back, a drag moves a zoomed picture
 * (never beyond its edges), and a tap on the picture is reported with its position as a
 * fraction of the picture's width and height.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private ImageView mImageView;
	private Matrix mBaseMatrix = new Matrix();
	private Matrix mSuppMatrix = new Matrix();
	private Matrix mDrawMatrix = new Matrix();
	private RectF mDisplayRect = new RectF();
	private float[] mValues = new float[9];
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private OnPhotoTapListener mPhotoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);

		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() > 1.01f) {
					mSuppMatrix.reset();
					checkAndDisplay();
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!mScaleDetector.isInProgress()) {
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					checkAndDisplay();
				}
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	/**
	 * Zoom of the picture over its fitted size: 1 when not zoomed.
	 */
	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * Fits a new picture (or the picture in a new view size) into the view, not zoomed.
	 */
	public void update() {
		Drawable drawable = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		if (drawable != null && viewWidth > 0 && viewHeight > 0
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			RectF target = new RectF(0, 0, viewWidth, viewHeight);
			mBaseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
		}
		checkAndDisplay();
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		if (scale * factor < 1f) {
			factor = 1f / scale;
		} else if (scale * factor > MAX_SCALE) {
			factor = MAX_SCALE / scale;
		}
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		checkAndDisplay();
	}

	private RectF getDisplayRect() {
		Drawable drawable = mImageView.getDrawable();
		if (drawable == null) {
			return null;
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mDrawMatrix.mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/**
	 * Keeps the picture centred on an axis where it is smaller than the view, and its edges at
	 * the view's edges where it is larger; then draws it.
	 */
	private void checkAndDisplay() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
			int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
			float dx = 0;
			float dy = 0;
			if (rect.width() <= viewWidth) {
				dx = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < viewWidth) {
				dx = viewWidth - rect.right;
			}
			if (rect.height() <= viewHeight) {
				dy = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < viewHeight) {
				dy = viewHeight - rect.bottom;
			}
			mSuppMatrix.postTranslate(dx, dy);
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mImageView.getDrawable() == null) {
			return false;
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}
}
