/*
 * Walks the favourites screen across its two tabs. The artisan list loads first. On the products
 * tab, the grid's first item opens product detail, and back on the artisans tab, the first artisan
 * opens her page. There the favourite is removed and back is pressed. That page's result is handed
 * to the list screen by hand, and the reloaded list must be empty and show its empty-state text.
 */
package com.rallelia.app.artisan.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
		// performItemClick fires the grid's item listener for position 0 directly.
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
		// On the artisan's page the user takes her out of the favourites and goes back: the list reloads.
		MLYNailActivity page = Robolectric.buildActivity(MLYNailActivity.class, artisan).setup().get();
		runOn();
		page.findViewById(R.id.button_faver_bg).performClick();
		runOn();
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.button_back_bg).performClick();
		// The page was built apart from the list screen, so its result code is passed in through
		// receiveResult for the list to reload.
		shadowOf(activity).receiveResult(artisan, shadowOf(page).getResultCode(), null);
		runOn();
		assertEquals(0, artisans.getCount() - artisans.getFooterViewsCount());
		assertTrue(texts(activity.getWindow().getDecorView()).contains("您还没有收藏手艺人"));
	}
}
