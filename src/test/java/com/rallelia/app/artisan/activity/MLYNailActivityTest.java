/*
 * Tests for an artisan's page, opened with an artisan_id extra. They check the profile fields and
 * the favourite toggle, which the tests follow into the stub user's _fav_artisan list. They also
 * check the booking intent, the price and type sort tabs on the product grid, and the sign-in
 * screen when signed out. The last test checks the intents that the photo, comment and shop
 * controls start. Thread.sleep calls keep two clicks farther apart than the screen's double-tap
 * guard.
 */
package com.rallelia.app.artisan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.MLYGetFilterInfo;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.mine.user.MLYSigninActivity;
import com.rallelia.app.artisan.activity.order.MLYEditOrderByDirectActivity;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.bean.PPProduct;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

public class MLYNailActivityTest extends AppTestCase {

	private static MLYNailActivity open(String artisanId) throws InterruptedException {
		Bundle extras = new Bundle();
		extras.putString("artisan_id", artisanId);
		return start(MLYNailActivity.class, extras);
	}

	private static String text(MLYNailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<Object> favourites() {
		// The favourite artisan ids stored for user 1 on the stub server.
		return Db.strings(Db.find("user", "user_id", "1"), "_fav_artisan");
	}

	@Test
	public void showsArtisanTogglesFavouriteAndBooks() throws Exception {
		signIn();
		// The grades, as the home screen loads them at start.
		MLYGetFilterInfo.getMLYGetFilterInfo(RuntimeEnvironment.getApplication()).getConfigInfo(RuntimeEnvironment.getApplication());
		// Lets the config request finish before the artisan screen opens.
		runOn();
		MLYNailActivity activity = open("1");
		assertEquals("美甲师Lily", text(activity, R.id.artisan_name));
		assertEquals("高级设计师", text(activity, R.id.nail_grading));
		assertEquals("接单326次", text(activity, R.id.nail_tradenumber));
		assertEquals("3条", text(activity, R.id.product_comment_number));
		assertEquals("从业6年，擅长日式美甲与手绘。", text(activity, R.id.tv_l_introduction));

		// The first click adds artisan 1 to the favourites and selects the button; the second
		// click removes the artisan again.
		activity.findViewById(R.id.button_faver_bg).performClick();
		runOn();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.button_faver_bg).isSelected());
		assertTrue(favourites().contains("1"));
		activity.findViewById(R.id.button_faver_bg).performClick();
		runOn();
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertFalse(favourites().contains("1"));

		activity.findViewById(R.id.button_order).performClick();
		Intent next = nextStarted();
		assertEquals(MLYEditOrderByDirectActivity.class.getName(), next.getComponent().getClassName());
		// The whole artisan object is passed along with the screen's name in "from".
		assertEquals("1", ((PPNail) next.getSerializableExtra("artisan")).artisan_id);
		assertEquals("MLYNailActivity", next.getStringExtra("from"));
	}

	private static String firstProduct(MLYNailActivity activity) {
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		// The header takes the first row.
		return ((PPProduct) grid.getItemAtPosition(grid.getNumColumns())).product_name;
	}

	@Test
	public void sortTabsReorderTheProducts() throws Exception {
		signIn();
		MLYNailActivity activity = open("1");
		assertEquals("樱花手绘美甲", firstProduct(activity));
		// The first click sorts lowest price first, leaving 樱花手绘美甲 on top. A second click sorts
		// highest first, putting 日式猫眼光疗 on top. The type tab then brings back the first order.
		activity.findViewById(R.id.sort_price_container).performClick();
		runOn();
		assertEquals("价格最低", text(activity, R.id.sort_price));
		assertEquals("樱花手绘美甲", firstProduct(activity));
		activity.findViewById(R.id.sort_price_container).performClick();
		runOn();
		assertEquals("价格最高", text(activity, R.id.sort_price));
		assertEquals("日式猫眼光疗", firstProduct(activity));
		activity.findViewById(R.id.sort_type_container).performClick();
		runOn();
		assertEquals("樱花手绘美甲", firstProduct(activity));
	}

	@Test
	public void signedOutFavouriteAndBookingAskForSignIn() throws Exception {
		Common.gUser = null;
		MLYNailActivity activity = open("1");
		// Signed out, both favourite and booking start the sign-in screen instead.
		activity.findViewById(R.id.button_faver).performClick();
		assertEquals(MLYSigninActivity.class.getName(), nextStarted().getComponent().getClassName());
		Thread.sleep(600); // past the double-tap guard
		activity.findViewById(R.id.button_order).performClick();
		assertEquals(MLYSigninActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The signed-out click stores no favourite.
		assertFalse(favourites().contains("1"));
	}

	@Test
	public void photosCommentsAndShopOpenTheirScreens() throws Exception {
		signIn();
		MLYNailActivity activity = open("4");
		// Artisan 4's page shows the haircut price.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.haircut_price).getVisibility());
		// The second image opens the browser on photo "1" with all three photos.
		activity.findViewById(R.id.layout_image).findViewById(R.id.imageview_two).performClick();
		Intent browser = nextStarted();
		assertEquals(MLYImagerBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(3, ((ArrayList<?>) browser.getSerializableExtra("photos")).size());
		assertEquals("1", browser.getStringExtra("position"));

		Thread.sleep(600); // past the double-tap guard
		activity.findViewById(R.id.button_comment).performClick();
		Intent comments = nextStarted();
		assertEquals(MLYCommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("4", comments.getStringExtra("artisan_id"));
		// The artisan's comment count, 2, is passed as total.
		assertEquals(2, comments.getIntExtra("total", -1));

		assertEquals("天河体育中心店", text(activity, R.id.shop_name));
		activity.findViewById(R.id.button_shop).performClick();
		Intent shop = nextStarted();
		assertEquals(MLYShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("shop_id"));
	}
}
