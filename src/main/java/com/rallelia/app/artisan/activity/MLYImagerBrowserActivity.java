/*
 * Shows a full-screen pager of photo URLs passed in the extra "photos", starting at the index
 * given in the string extra "position". Each page is a PhotoView loaded through ImageCacheUtil,
 * and tapping a photo closes the screen with a zoom-out animation. The pager's lock state is
 * written to the saved instance state.
 */
package com.rallelia.app.artisan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.photoview.PhotoView;
import com.rallelia.app.artisan.photoview.PhotoViewAttacher;
import com.rallelia.app.artisan.ui.HackyViewPager;
import com.rallelia.app.artisan.util.ImageCacheUtil;

import java.util.ArrayList;

/**
 * 图片浏览详情页面
 */

public class MLYImagerBrowserActivity extends Activity {
	private LinearLayout ll_layout;
	private HackyViewPager mViewPager;
	private Bundle mExtra=null;
	/**
	 * Static, so it is shared by all instances; each onCreate replaces it with the list from the
	 * intent.
	 */
	static ArrayList<String> photos=new ArrayList<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_imagebrowser);
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		ll_layout= (LinearLayout) findViewById(R.id.ll_layout);
		mExtra = getIntent().getExtras();
		photos=(ArrayList<String>)mExtra.getSerializable("photos");
		// The adapter is set before setCurrentItem so the start index can be applied.
		mViewPager.setAdapter(new SamplePagerAdapter());
		// The index arrives as a string and is parsed; a non-numeric value makes parseInt throw
		// NumberFormatException.
		String index = mExtra.getString("position");
		mViewPager.setCurrentItem(Integer.parseInt(index));
		
	}
	private static final String ISLOCKED_ARG = "isLocked";
	private boolean isViewPagerActive() {
		return (mViewPager != null && mViewPager instanceof HackyViewPager);
	}
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		if (isViewPagerActive()) {
			// Stores the lock state under the key ISLOCKED_ARG.
			outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
		}
		super.onSaveInstanceState(outState);
	}
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One page per photo URL.
			return photos.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Creates a new PhotoView for each page, passing the same placeholder drawable for all
			// three display states.
			PhotoView photoView = new PhotoView(container.getContext());
			ImageCacheUtil.getInstance().displayImage(photoView, photos.get(position),ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default,R.drawable.img_loading_default,R.drawable.img_loading_default));
			photoView.setOnPhotoTapListener(new PhotoTapListener());


			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// Compares by identity, since instantiateItem returns the page view itself as the key.
			return view == o;
		}
	}
	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// A tap anywhere on the photo closes the browser.
			MLYImagerBrowserActivity.this.finish();
			MLYImagerBrowserActivity.this.overridePendingTransition(0, R.anim.zoom_out);
		}
	}
}
