package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for use inside a scrolling page: it is as tall as all its rows, so the page scrolls
 * instead of the grid.
 */
public class MLYMainGridView extends GridView {

	public MLYMainGridView(Context context) {
		super(context);
	}

	public MLYMainGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MLYMainGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
