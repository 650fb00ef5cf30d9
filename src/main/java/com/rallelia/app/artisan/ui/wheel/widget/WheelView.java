/*
 * Draws a picker of adapter texts with the current item fixed in a middle band, and turns vertical
 * drags and taps into changes of that item. onTouchEvent builds up mDragOffset and calls moveTo
 * once per full row height dragged. moveTo clamps the index, tells each registered listener only
 * when the index really changes, and asks for a redraw. onDraw places rows from mCurrentItem and
 * mDragOffset, so the offset slides the rows between steps and is cleared on release or cancel.
 * With no adapter the count is 0 and every move is ignored.
 */
package com.rallelia.app.artisan.ui.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rallelia.app.artisan.ui.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

/**
 * Vertical picker showing five rows of an adapter's texts with the current item in the middle,
 * between two lines. Dragging up or down moves the current item one row per row height dragged;
 * a tap on a row above or below the middle moves to that row.
 */
public class WheelView extends View {

	/**
	 * Besides the default height, onDraw uses this value halved plus one as the number of rows to
	 * try on each side of the middle.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * init converts this to pixels once, truncating; at density 2.0 a row is 80 px.
	 */
	private static final int ROW_HEIGHT_DP = 40;

	private AbstractWheelTextAdapter mViewAdapter;
	private int mCurrentItem = 0;
	/**
	 * moveTo calls these in the order they were added; a listener added twice is called twice.
	 */
	private ArrayList<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLinePaint = new Paint();
	/**
	 * Pixel height of one row: the drag distance per item step and also the height of the middle
	 * band.
	 */
	private int mRowHeight;
	private float mLastY;
	/**
	 * Y at press, compared with Y at release to tell a tap from a drag.
	 */
	private float mDownY;
	/**
	 * Drag distance not yet turned into whole item steps; positive means dragged down.
	 */
	private float mDragOffset;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mRowHeight = (int) (ROW_HEIGHT_DP * density);
		mTextPaint.setTextSize(16 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(0xffdddddd);
		mLinePaint.setStrokeWidth(density);
	}

	/**
	 * The current item goes back to the first one (clamped to the new item count).
	 */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		mViewAdapter = adapter;
		// This reset does not call the listeners.
		mCurrentItem = 0;
		mDragOffset = 0;
		invalidate();
	}

	public AbstractWheelTextAdapter getViewAdapter() {
		return mViewAdapter;
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private int getItemsCount() {
		return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
	}

	private void moveTo(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// With 10 items, index -1 becomes 0 and index 12 becomes 9; at an end the index stays
		// equal, so no listener is called.
		index = Math.max(0, Math.min(count - 1, index));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		// Redraws even when the index did not change, so a drag pressed against an end still
		// repaints.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Wants five rows high and two rows wide; with 80 px rows that is 160 x 400, within the
		// parent's spec.
		int height = resolveSize(mRowHeight * VISIBLE_ITEMS, heightMeasureSpec);
		int width = resolveSize(mRowHeight * 2, widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Keeps the parent from taking over the vertical drag as its own scroll.
				getParent().requestDisallowInterceptTouchEvent(true);
				mLastY = event.getY();
				mDownY = mLastY;
				mDragOffset = 0;
				return true;
			case MotionEvent.ACTION_MOVE:
				mDragOffset += event.getY() - mLastY;
				mLastY = event.getY();
				// Dragging down brings earlier items to the middle.
				while (mDragOffset >= mRowHeight) {
					mDragOffset -= mRowHeight;
					moveTo(mCurrentItem - 1);
				}
				// The loops let one fast move step several rows: an offset of 170 with 80 px rows
				// steps twice and leaves 10. The offset shrinks even when moveTo is clamped, so
				// the drawn shift stays under one row.
				while (mDragOffset <= -mRowHeight) {
					mDragOffset += mRowHeight;
					moveTo(mCurrentItem + 1);
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				// A tap is total movement under a quarter row, using integer division: 80 / 4 = 20
				// px.
				if (Math.abs(event.getY() - mDownY) < mRowHeight / 4) {
					// Counts rows from the top of the middle band. With height 400 and 80 px rows
					// the band starts at 160; a tap at 100 gives floor(-60 / 80) = -1, at 250
					// gives 1, and inside the band 0.
					int rows = (int) Math.floor((event.getY() - (getHeight() - mRowHeight) / 2f) / mRowHeight);
					moveTo(mCurrentItem + rows);
				}
				// Clearing the offset snaps the rows back onto their grid.
				mDragOffset = 0;
				invalidate();
				return true;
			case MotionEvent.ACTION_CANCEL:
				mDragOffset = 0;
				invalidate();
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float centerTop = (getHeight() - mRowHeight) / 2f;
		canvas.drawLine(0, centerTop, width, centerTop, mLinePaint);
		canvas.drawLine(0, centerTop + mRowHeight, width, centerTop + mRowHeight, mLinePaint);

		int count = getItemsCount();
		// One extra row on each side, so a row sliding in during a drag is drawn before it is
		// fully visible.
		int half = VISIBLE_ITEMS / 2 + 1;
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Ascent is negative, so this puts the baseline where the glyph box is centered in a row.
		float textOffset = (mRowHeight - fm.ascent - fm.descent) / 2f;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			CharSequence text = mViewAdapter.getItemText(index);
			if (text == null) {
				continue;
			}
			mTextPaint.setColor(i == 0 ? 0xff333333 : 0xffaaaaaa);
			float top = centerTop + i * mRowHeight + mDragOffset;
			canvas.drawText(text.toString(), width / 2f, top + textOffset, mTextPaint);
		}
	}
}
