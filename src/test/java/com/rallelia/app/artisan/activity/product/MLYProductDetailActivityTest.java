/*
 * Drives the product detail screen under Robolectric against the seed data behind Db and the
 * sign-in helpers of AppTestCase. Each test opens the screen through open(), clicks its views, and
 * then checks the texts and toasts it shows or the intents it starts, read back with nextStarted.
 * The artisan test builds the picker from the intent the detail screen started and hands the
 * picker's result back by hand, because nothing links the two screens on its own. The city test
 * changes Common.gCurrentCity.code and restores it in a finally block, so the other tests keep the
 * default city.
 */
package com.rallelia.app.artisan.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYImagerBrowserActivity;
import com.rallelia.app.artisan.activity.MLYShopDetailActivity;
import com.rallelia.app.artisan.activity.artisan.MLYCommonSelectArtisanActivity;
import com.rallelia.app.artisan.activity.mine.user.MLYSigninActivity;
import com.rallelia.app.artisan.activity.order.MLYEditOrderByPersonalProductActivity;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.bean.PPProduct;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

public class MLYProductDetailActivityTest extends AppTestCase {

	/**
	 * The screen is given only the "product_id" extra, and start() from AppTestCase runs it.
	 */
	private static MLYProductDetailActivity open(String productId) throws InterruptedException {
		Bundle extras = new Bundle();
		extras.putString("product_id", productId);
		return start(MLYProductDetailActivity.class, extras);
	}

	/**
	 * The cast throws ClassCastException if the id belongs to a view that is not a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void picksAnotherArtisanAndBooks() throws Exception {
		signIn();
		MLYProductDetailActivity activity = open("12");
		assertEquals("基础美甲护理", text(activity, R.id.product_name));
		assertEquals("￥58.00", text(activity, R.id.product_price));
		assertEquals("美甲师Lily", text(activity, R.id.nail_name));
		// In the seed data, product 12 has two rows in its detail list.
		assertEquals(2, ((ListView) activity.findViewById(R.id.detail)).getAdapter().getCount());

		// The click only queues an intent to the artisan picker. The test takes that intent and
		// builds the picker from it, because Robolectric does not start the picker itself.
		activity.findViewById(R.id.change_nail).performClick();
		Intent pick = nextStarted();
		assertEquals(MLYCommonSelectArtisanActivity.class.getName(), pick.getComponent().getClassName());
		MLYCommonSelectArtisanActivity select = Robolectric.buildActivity(MLYCommonSelectArtisanActivity.class, pick)
				.setup().get();
		// The picker's list is filled once posted work has run, so its rows are read only after
		// runOn.
		runOn();
		ListView list = (ListView) select.findViewById(R.id.listview);
		// Index 1 is the second artisan in the picker's list. The same number serves as the
		// position, the child index and the row id of the click.
		int coco = 1;
		assertEquals("美甲师Coco", ((PPNail) list.getItemAtPosition(coco)).nickname);
		list.performItemClick(list.getChildAt(coco), coco, coco);
		assertTrue(select.isFinishing());
		// The result is delivered with the same request intent, as onActivityResult would receive
		// it. This only works because the picker has already finished and set its result.
		shadowOf(activity).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		runOn();
		assertEquals("美甲师Coco", text(activity, R.id.nail_name));
		// The comment line changes along with the artisan, so the screen reloads its data for each
		// artisan it shows.
		assertEquals("美甲师Coco的评论", text(activity, R.id.text_comment));

		activity.findViewById(R.id.button_confirm).performClick();
		Intent book = nextStarted();
		assertEquals(MLYEditOrderByPersonalProductActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("12", ((PPProduct) book.getSerializableExtra("product")).product_id);
		// The booking carries the product and the artisan as serializable extras. Artisan id "2"
		// is the one picked here, not the one shown first.
		assertEquals("2", ((PPNail) book.getSerializableExtra("artisan")).artisan_id);
	}

	@Test
	public void favouriteNeedsSignInAndToggles() throws Exception {
		// With no user signed in, the favourite click must open the sign-in screen instead of
		// reaching the server.
		Common.gUser = null;
		MLYProductDetailActivity activity = open("1");
		activity.findViewById(R.id.button_collect_bg).performClick();
		assertEquals(MLYSigninActivity.class.getName(), nextStarted().getComponent().getClassName());

		signIn();
		// This is the live favourite list of seed user 1, so the assertions below see the server's
		// changes without reading it again.
		List<Object> favourites = Db.strings(Db.find("user", "user_id", "1"), "_fav_product");
		Thread.sleep(600); // past the double-tap guard
		activity.findViewById(R.id.button_collect_bg).performClick();
		runOn();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The selected state of button_collect mirrors the favourite. Clicking that button again
		// removes the favourite.
		assertTrue(activity.findViewById(R.id.button_collect).isSelected());
		assertTrue(favourites.contains("1"));
		activity.findViewById(R.id.button_collect).performClick();
		runOn();
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertFalse(favourites.contains("1"));
		activity.findViewById(R.id.button_back_bg).performClick();
		// The screen still finishes with RESULT_OK even though the favourite ended up undone.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void productWithoutArtisanCannotBeBooked() throws Exception {
		signIn();
		// The current city is switched to 518000 before the screen opens, and the finally block
		// puts back 510000.
		Common.gCurrentCity.code = "518000";
		try {
			MLYProductDetailActivity activity = open("15");
			// A product with no artisan shows this toast as soon as it opens. The price line then
			// shows a range instead of a single price.
			assertEquals("此作品没有技师", ShadowToast.getTextOfLatestToast());
			// the price range of the artisans who may take it
			assertEquals("￥198.00-￥268.00", text(activity, R.id.product_price));
			// With the artisan row hidden, the confirm click starts nothing, so nextStarted
			// returns null.
			assertEquals(View.GONE, activity.findViewById(R.id.rl_nail).getVisibility());
			activity.findViewById(R.id.button_confirm).performClick();
			assertEquals(null, nextStarted());
		} finally {
			Common.gCurrentCity.code = "510000";
		}
	}

	@Test
	public void photosAndHairShopOpenTheirScreens() throws Exception {
		signIn();
		// In the seed data, product 6 has three photos and belongs to shop "1".
		MLYProductDetailActivity activity = open("6");
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		// The user turns to the first photo and taps it.
		pager.setCurrentItem(1, false);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// With item 1 current, the page in view is the child whose left edge is one pager
			// width from the start. Only that child is clicked.
			if (pager.getChildAt(i).getLeft() == pager.getWidth()) {
				pager.getChildAt(i).performClick();
			}
		}
		Intent browser = nextStarted();
		assertEquals(MLYImagerBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(3, ((ArrayList<?>) browser.getSerializableExtra("photos")).size());
		// The photo position is passed as a string, not an int.
		assertEquals("0", browser.getStringExtra("position"));

		assertEquals("天河体育中心店", text(activity, R.id.shop_name));
		activity.findViewById(R.id.button_shop).performClick();
		Intent shop = nextStarted();
		assertEquals(MLYShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		// The shop id is also passed as a string extra.
		assertEquals("1", shop.getStringExtra("shop_id"));
	}
}
