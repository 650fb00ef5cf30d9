/*
 * Wraps a ListView whose adapter reads the shared mItems list and the mSelected index. A row tap
 * updates mSelected, refreshes the adapter so the colors redraw, and then reports the row. getId
 * and getName are the only places that tell a shop from a filter, and both the click handler and
 * row rendering go through them.
 */
package com.rallelia.app.artisan.ui.ExpandTab;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallelia.app.artisan.bean.MLYFilter;
import com.rallelia.app.artisan.bean.MLYShop;

import java.util.ArrayList;

/**
 * Dropdown list of an ExpandTabView tab: one row per filter (MLYFilter) or shop (MLYShop).
 * Tapping a row marks it and hands its id and name to the OnSelectListener: label_id and
 * label_name of a filter, shop_id (as text) and shop_name of a shop. The first row starts marked.
 */
public class FilterView extends LinearLayout {

	private static final int TEXT_COLOR = 0xff333333;
	private static final int SELECTED_COLOR = 0xffff5000;

	public interface OnSelectListener {
		void getValue(String distance, String showText);
	}

	/**
	 * Elements must be MLYShop or MLYFilter. Anything that is not an MLYShop is cast to MLYFilter
	 * in getId and getName.
	 */
	private ArrayList mItems;
	/**
	 * Starts at 0, so the first row is drawn marked before any tap, although no callback is sent
	 * for it.
	 */
	private int mSelected = 0;
	private OnSelectListener mOnSelectListener;

	/**
	 * items holds MLYFilter or MLYShop objects.
	 */
	public FilterView(Context context, ArrayList items) {
		super(context);
		// The list is held by reference, not copied.
		mItems = items;
		setOrientation(VERTICAL);
		setBackgroundColor(0xffffffff);

		ListView listView = new ListView(context);
		listView.setDivider(null);
		final FilterAdapter adapter = new FilterAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelected = position;
				// Redraws the rows so the previously marked one goes back to TEXT_COLOR.
				adapter.notifyDataSetChanged();
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(getId(position), getName(position));
				}
			}
		});
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mOnSelectListener = listener;
	}

	private String getId(int position) {
		Object item = mItems.get(position);
		if (item instanceof MLYShop) {
			// The numeric shop_id is turned into text, while label_id is passed on unchanged.
			return String.valueOf(((MLYShop) item).shop_id);
		}
		return ((MLYFilter) item).label_id;
	}

	private String getName(int position) {
		Object item = mItems.get(position);
		if (item instanceof MLYShop) {
			return ((MLYShop) item).shop_name;
		}
		return ((MLYFilter) item).label_name;
	}

	private class FilterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list shows as an empty list, not a crash.
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The adapter has a single view type, so any recycled view is a TextView created
			// below.
			TextView text = (TextView) convertView;
			if (text == null) {
				text = new TextView(parent.getContext());
				// 15dp converted to pixels: at density 2.0 this gives 30px on each side.
				int padding = (int) (15 * getResources().getDisplayMetrics().density);
				text.setPadding(padding, padding, padding, padding);
				text.setGravity(Gravity.CENTER_VERTICAL);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
			text.setText(getName(position));
			// The color is set on every bind, because a recycled row may still carry the marked
			// color.
			text.setTextColor(position == mSelected ? SELECTED_COLOR : TEXT_COLOR);
			return text;
		}
	}
}
