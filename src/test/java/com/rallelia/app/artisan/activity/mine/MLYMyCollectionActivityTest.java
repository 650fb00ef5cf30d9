package com.rallelia.app.artisan.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYNailActivity;
import com.rallelia.app.artisan.activity.product.MLYProductDetailActivity;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.bean.PPProduct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MLYMyCollectionActivityTest extends AppTestCase {

	/** A finger pulls the list down to refresh it. */
	private static void pullDown(View list) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		View frame = (View) list.getParent();
		frame.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 10; i++) {
			frame.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
		}
		frame.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, x, 410, 0));
		runOn();
	}


	@Test
	public void opensFavouritesAndDropsARemovedOne() throws Exception {
		signIn();
		MLYMyCollectionActivity activity = start(MLYMyCollectionActivity.class, null);
		ListView artisans = (ListView) activity.findViewById(R.id.loadmore_listview);
		assertEquals("美甲师Coco", ((PPNail) artisans.getItemAtPosition(0)).nickname);

		activity.findViewById(R.id.button_call_other).performClick();
		runOn();
		GridView products = (GridView) activity.findViewById(R.id.loadmore_gridView);
		assertEquals("法式简约美甲", ((PPProduct) products.getItemAtPosition(0)).product_name);
		products.performItemClick(products.getChildAt(0), 0, 0);
		Intent product = nextStarted();
		assertEquals(MLYProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("3", product.getStringExtra("product_id"));

		activity.findViewById(R.id.button_call_self).performClick();
		runOn();
		artisans.performItemClick(artisans.getChildAt(0), 0, 0);
		Intent artisan = nextStarted();
		assertEquals(MLYNailActivity.class.getName(), artisan.getComponent().getClassName());
		assertEquals("2", artisan.getStringExtra("artisan_id"));
		// On the artisan's page the user takes her out of the favourites, goes back and pulls the list.
		MLYNailActivity page = Robolectric.buildActivity(MLYNailActivity.class, artisan).setup().get();
		runOn();
		page.findViewById(R.id.button_faver_bg).performClick();
		runOn();
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		page.onBackPressed();
		pullDown(artisans);
		assertEquals(0, artisans.getCount() - artisans.getFooterViewsCount());
		assertTrue(texts(activity.getWindow().getDecorView()).contains("您还没有收藏手艺人"));
	}
}
