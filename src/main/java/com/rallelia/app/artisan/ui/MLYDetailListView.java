package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for use inside a ScrollView: it is as tall as all its rows, so every row shows and
 * the page scrolls instead of the list.
 */
public class MLYDetailListView extends ListView {

	public MLYDetailListView(Context context) {
		super(context);
	}

	public MLYDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MLYDetailListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
