package com.rallelia.app.artisan.ui.main.activity.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.MLYViewFactory;
import com.rallelia.app.artisan.adapter.ViewsPagerAdapter;
import com.rallelia.app.artisan.bean.PPBanners;
import com.rallelia.app.artisan.ui.AutoScrollViewPager;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;

/**
 * Home module of theme recommendations: the theme banners in a pager that turns by itself, with
 * the title of the theme on screen below it. Touches on the pager are passed to the
 * OnAutoScrollViewPagerListener, so the page can keep its own scrolling out of a sideways swipe.
 * index is the module's 1-based count among the theme modules of the page.
 */
public class MLYMainThemeView extends MLYMainChildBaseView {

	public interface OnAutoScrollViewPagerListener {
		void onTouch(View view, MotionEvent event);
	}

	private OnAutoScrollViewPagerListener mOnAutoScrollViewPagerListener;

	public MLYMainThemeView(Context context, final ArrayList<PPBanners> themes, int index) {
		super(context);
		LinearLayout container = createContainer();

		AutoScrollViewPager pager = new AutoScrollViewPager(context);
		// Same proportion as the theme images elsewhere in the app.
		int height = (int) (Util.getScreenWidth(context) / 2.14);
		container.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

		final TextView title = new TextView(context);
		int padding = Util.dp2px(context, 10);
		title.setPadding(padding, padding, padding, padding);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		title.setTextColor(0xff333333);
		title.setSingleLine(true);
		container.addView(title);

		ArrayList<View> pages = new ArrayList<View>();
		for (final PPBanners theme : themes) {
			ImageView image = MLYViewFactory.getImageView(context, theme.img_path);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onViewClick(VIEW_TYPE_THEME, theme);
				}
			});
			pages.add(image);
		}
		pager.setAdapter(new ViewsPagerAdapter(pages));
		if (themes.size() > 0) {
			title.setText(themes.get(0).title);
		}
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				title.setText(themes.get(position).title);
			}
		});
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mOnAutoScrollViewPagerListener != null) {
					mOnAutoScrollViewPagerListener.onTouch(v, event);
				}
				return false;
			}
		});
		pager.setCycle(true);
		pager.setInterval(Common.AUTO_SCROLL_INTERVAL);
		pager.startAutoScroll();
		mView = container;
	}

	public void setOnAutoScrollViewPagerListener(OnAutoScrollViewPagerListener listener) {
		mOnAutoScrollViewPagerListener = listener;
	}
}
