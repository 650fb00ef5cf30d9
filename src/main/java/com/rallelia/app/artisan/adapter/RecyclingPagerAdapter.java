package com.rallelia.app.artisan.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * PagerAdapter that works like a list adapter: subclasses only build a page in getView, and
 * pages the pager drops are kept and handed back as convertView.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private ArrayList<View> mScrapViews = new ArrayList<View>();

	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = null;
		if (mScrapViews.size() > 0) {
			convertView = mScrapViews.remove(mScrapViews.size() - 1);
		}
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		mScrapViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
