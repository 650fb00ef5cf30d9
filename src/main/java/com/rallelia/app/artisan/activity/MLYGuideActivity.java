/*
 * Shows the guide images in a pager, with one dot per page marking the current page and the start
 * button only on the last page. Tapping the button stores the app's version name in the shared
 * preferences, opens the main tab screen and closes the guide.
 */
package com.rallelia.app.artisan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;

/**
 * 引导页：首次运行或升级后显示，翻到最后一页点“立即体验”，记下当前版本后进入首页。
 */
public class MLYGuideActivity extends Activity {

	private static final int[] PAGES = { R.drawable.guide_page1, R.drawable.guide_page2,
			R.drawable.guide_page3, R.drawable.guide_page4 };

	private LinearLayout mDots;
	private Button mButtonStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_guild);

		ViewPager viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		mDots = (LinearLayout) findViewById(R.id.guide_dots);
		mButtonStart = (Button) findViewById(R.id.guide_btn);
		// One dot per page is added with no image; showPage gives each dot its image.
		for (int i = 0; i < PAGES.length; i++) {
			ImageView dot = new ImageView(this);
			dot.setPadding(8, 0, 8, 0);
			mDots.addView(dot);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page is inflated without attaching so it can be added here, and the page
				// itself is returned as the key that isViewFromObject compares.
				View page = getLayoutInflater().inflate(R.layout.item_guide, container, false);
				((ImageView) page.findViewById(R.id.iguide_img)).setImageResource(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		mButtonStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NailApplication app = (NailApplication) getApplication();
				// commit writes synchronously, so the version is stored before the next screen
				// starts.
				app.getSharedPreferences().edit()
						.putString(Common.PREFERENCE_KEY_VERSION, app.getVersionName()).commit();
				startActivity(new Intent(getApplicationContext(), MLYTabhostMainActivity.class));
				finish();
			}
		});
		// onPageSelected does not report the page shown first, so the first dot and the hidden
		// button are set here.
		showPage(0);
	}

	private void showPage(int position) {
		// At position 3 of 4 pages the fourth dot is selected and the button shows; at any other
		// position the button is gone and takes no space.
		for (int i = 0; i < mDots.getChildCount(); i++) {
			((ImageView) mDots.getChildAt(i)).setImageResource(i == position
					? R.drawable.new_guide_round_selected : R.drawable.new_guide_round);
		}
		mButtonStart.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
	}
}
