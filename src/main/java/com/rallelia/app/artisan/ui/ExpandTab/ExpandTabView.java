package com.rallelia.app.artisan.ui.ExpandTab;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Row of filter tabs over a list. Tapping a tab opens its panel (e.g. a FilterView) in a
 * dropdown under the row; tapping it again, tapping outside, or onPressBack() closes it. The
 * tab of the open panel is marked. mode and category name the screen using the tabs (artisans or
 * products, and which kind); the tabs look the same for all.
 */
public class ExpandTabView extends LinearLayout {

	private static final int TEXT_COLOR = 0xff333333;
	private static final int SELECTED_COLOR = 0xffff5000;

	private ArrayList<TextView> mTabs = new ArrayList<TextView>();
	private ArrayList<View> mPanels = new ArrayList<View>();
	private PopupWindow mPopupWindow;
	private int mOpenPosition = -1;

	public ExpandTabView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setValue(ArrayList<String> titles, ArrayList<View> panels, String mode) {
		setValue(titles, panels, mode, null);
	}

	public void setValue(ArrayList<String> titles, ArrayList<View> panels, String mode, String category) {
		removeAllViews();
		mTabs.clear();
		mPanels = new ArrayList<View>(panels);
		for (int i = 0; i < titles.size(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setTextColor(TEXT_COLOR);
			tab.setText(titles.get(i));
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClick(position);
				}
			});
			LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			addView(tab, lp);
			mTabs.add(tab);
		}
	}

	public String getTitle(int position) {
		return mTabs.get(position).getText().toString();
	}

	public void setTitle(String text, int position, String mode) {
		if (position >= 0 && position < mTabs.size()) {
			mTabs.get(position).setText(text);
		}
	}

	/**
	 * Closes the open panel. True if one was open.
	 */
	public boolean onPressBack() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			return true;
		}
		return false;
	}

	private void onTabClick(int position) {
		boolean wasOpen = position == mOpenPosition;
		onPressBack();
		if (wasOpen || position >= mPanels.size()) {
			return;
		}
		View panel = mPanels.get(position);
		if (panel.getParent() != null) {
			((ViewGroup) panel.getParent()).removeView(panel);
		}
		mPopupWindow = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mOpenPosition = -1;
				markTabs();
			}
		});
		mOpenPosition = position;
		markTabs();
		mPopupWindow.showAsDropDown(this);
	}

	private void markTabs() {
		for (int i = 0; i < mTabs.size(); i++) {
			mTabs.get(i).setTextColor(i == mOpenPosition ? SELECTED_COLOR : TEXT_COLOR);
		}
	}
}
