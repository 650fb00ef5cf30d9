package com.rallelia.app.artisan.ui.main.activity.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.ui.MLYMainGridView;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;

/**
 * A module of the home page list. getView() gives the module's view; taps on its entries go to
 * the OnViewClickListener with the module's view type and the tapped object.
 */
public abstract class MLYMainChildBaseView {

	/** Entrance banner tapped; obj is a PPBanners. */
	public static final int VIEW_TYPE_ENTRANCE = 100;
	/** Theme banner tapped; obj is a PPBanners. */
	public static final int VIEW_TYPE_THEME = 200;
	/** Recommended product tapped; obj is a PPProduct. */
	public static final int VIEW_TYPE_PRODUCT = 300;
	/** Recommended artisan tapped; obj is a PPNail. */
	public static final int VIEW_TYPE_ARTISAN = 400;

	public interface OnViewClickListener {
		void onClick(int viewType, Object obj);
	}

	protected Context mContext;
	protected View mView;
	private OnViewClickListener mOnViewClickListener;

	public MLYMainChildBaseView(Context context) {
		mContext = context;
	}

	public void setOnViewClickListener(OnViewClickListener listener) {
		mOnViewClickListener = listener;
	}

	public View getView() {
		return mView;
	}

	protected void onViewClick(int viewType, Object obj) {
		if (mOnViewClickListener != null) {
			mOnViewClickListener.onClick(viewType, obj);
		}
	}

	/**
	 * Module container: a white column with a gap above it.
	 */
	protected LinearLayout createContainer() {
		LinearLayout container = new LinearLayout(mContext);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(0xffffffff);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = Util.dp2px(mContext, 10);
		container.setLayoutParams(lp);
		return container;
	}

	/**
	 * Title row of a recommendation: its name on the left, its date on the right.
	 */
	protected View createHeader(Object name, Object date) {
		LinearLayout header = new LinearLayout(mContext);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);
		int padding = Util.dp2px(mContext, 10);
		header.setPadding(padding, padding, padding, 0);

		TextView title = new TextView(mContext);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setTextColor(0xff333333);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setText(name == null ? "" : name.toString());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		header.addView(title, lp);

		TextView time = new TextView(mContext);
		time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		time.setTextColor(0xff999999);
		time.setText(date == null ? "" : date.toString());
		header.addView(time);
		return header;
	}

	/**
	 * Grid of the module's entries, two to a row, 5dp apart and 5dp in from each edge (the
	 * adapters' cells are (screen - 15dp) / 2 wide). A tap on an entry goes to onViewClick with
	 * viewType and the entry of items at that position. The caller sets the adapter.
	 */
	protected MLYMainGridView createGridView(final int viewType, final ArrayList<?> items) {
		MLYMainGridView gridView = new MLYMainGridView(mContext);
		gridView.setNumColumns(2);
		int space = Util.dp2px(mContext, 5);
		gridView.setPadding(space, space, space, space);
		gridView.setHorizontalSpacing(space);
		gridView.setVerticalSpacing(space);
		gridView.setSelector(android.R.color.transparent);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onViewClick(viewType, items.get(position));
			}
		});
		return gridView;
	}
}
