/*
 * Tests for the home screen, run against the stub server's seeded home list for the default city.
 * The tests click grid items, buttons and banner pages and check the screen and extras of each
 * intent that is started. They also cover the banner pager's automatic turn, pull-to-refresh
 * reloading the home list, and sections of an unknown type being dropped. Tests that add a section
 * to the shared home_list remove it in finally.
 */
package com.rallelia.app.artisan.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.artisan.MLYInviteArtisanActivity;
import com.rallelia.app.artisan.activity.artisan.MLYMeiFaArtisanActivity;
import com.rallelia.app.artisan.activity.order.MLYOrderGroupActivity;
import com.rallelia.app.artisan.activity.product.MLYProductDetailActivity;
import com.rallelia.app.artisan.activity.product.MLYRecommendProductActivity;
import com.rallelia.app.artisan.activity.works.MLYTabNaillActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Db;
import stubserver.StubServer;

public class MLYMainActivityTest extends AppTestCase {

	/** The next started screen, checked to be cls. */
	private static Intent next(Class<?> cls) {
		// Takes the next started intent and checks that it targets cls.
		Intent intent = nextStarted();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Module i of the home list (entrance, products, theme, artisans in the seed). */
	private static ViewGroup module(MLYMainActivity main, int i) {
		return (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_container)).getChildAt(i);
	}

	private static void click(GridView grid, int position) {
		// Passes the position as the item id too.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	@Test
	public void homeModulesCategoriesAndOrderButtonOpenTheirScreens() throws Exception {
		signIn();
		MLYMainActivity main = start(MLYMainActivity.class, null);

		// The first grid item of the entrance module, 美甲, opens the product list with category
		// "1".
		click((GridView) module(main, 0).getChildAt(0), 0);
		Intent entrance = next(MLYRecommendProductActivity.class);
		assertEquals("美甲", entrance.getStringExtra("title_name"));
		assertEquals("1", ((HashMap<?, ?>) entrance.getSerializableExtra("params")).get("category"));

		ViewGroup products = module(main, 1);
		// In a content module, child 0 is the title row and child 1 is the grid.
		assertEquals("本周精选美甲", ((TextView) ((ViewGroup) products.getChildAt(0)).getChildAt(0)).getText().toString());
		click((GridView) products.getChildAt(1), 1);
		// Grid item 1 of the products module opens product 2.
		assertEquals("2", next(MLYProductDetailActivity.class).getStringExtra("product_id"));

		// Item 1 of the artisans module is artisan 1, passed with her nickname.
		click((GridView) module(main, 3).getChildAt(1), 1);
		Intent artisan = next(MLYNailActivity.class);
		assertEquals("1", artisan.getStringExtra("artisan_id"));
		assertEquals("美甲师Lily", artisan.getStringExtra("nickname"));

		main.findViewById(R.id.button_haircut).performClick();
		assertEquals("6", next(MLYMeiFaArtisanActivity.class).getStringExtra("type"));
		main.findViewById(R.id.button_eyelash).performClick();
		Intent eyelash = next(MLYTabNaillActivity.class);
		assertEquals("3", eyelash.getStringExtra("type"));
		assertEquals("美睫", eyelash.getStringExtra("title_name"));

		// the seeded user has one finished order still to be rated
		View orders = main.findViewById(R.id.floating_button);
		// The floating order button shows because Common.gOrdercount is 1.
		assertEquals(View.VISIBLE, orders.getVisibility());
		assertEquals(1, Common.gOrdercount);
		orders.performClick();
		next(MLYOrderGroupActivity.class);
	}

	@Test
	public void bannersTurnByThemselvesAndOpenWhatTheirTypeSays() throws Exception {
		MLYMainActivity main = start(MLYMainActivity.class, null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// pages: a copy of the last banner, the three banners of the city, a copy of the first
		assertEquals(5, pager.getAdapter().getCount());
		// Starts on page 1, the first real banner, without animation; three seconds of idle time
		// turn the pager to page 2.
		pager.setCurrentItem(1, false);
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		assertEquals(2, pager.getCurrentItem());

		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page view at left 2 × width is page 2, the one on screen.
			if (pager.getChildAt(i).getLeft() == 2 * pager.getWidth()) {
				pager.getChildAt(i).performClick();
			}
		}
		// This banner's type opens the artisan list for a tag, with the tag's URL and params.
		Intent artisans = next(MLYInviteArtisanActivity.class);
		assertEquals("人气发型师", artisans.getStringExtra("title_name"));
		assertEquals(StubServer.url() + "get_nail_by_tag", artisans.getStringExtra("url"));
		assertEquals("2", ((HashMap<?, ?>) artisans.getSerializableExtra("params")).get("tag_id"));
	}

	@Test
	public void pullingDownShowsTheServersNewHomeList() throws Exception {
		MLYMainActivity main = start(MLYMainActivity.class, null);
		ViewGroup modules = (ViewGroup) main.findViewById(R.id.main_container);
		assertEquals(4, modules.getChildCount());
		Map<String, Object> section = new HashMap<String, Object>();
		// A type 2 section with _sug_id "4" is appended to the server's home list, so it is only
		// seen once the list is fetched again.
		section.put("type", 2);
		section.put("_sug_id", "4");
		Db.list("home_list").add(section);
		try {
			View frame = main.findViewById(R.id.pulltorefresh);
			// The finger goes from y 100 to y 700, a 600 px pull down, which triggers the refresh.
			touch(frame, MotionEvent.ACTION_DOWN, 100);
			touch(frame, MotionEvent.ACTION_MOVE, 150);
			touch(frame, MotionEvent.ACTION_MOVE, 700);
			touch(frame, MotionEvent.ACTION_UP, 700);
			runOn();
			assertEquals(5, modules.getChildCount());
			// The new section becomes the fifth module, titled 妆容灵感.
			assertEquals("妆容灵感", ((TextView) ((ViewGroup) module(main, 4).getChildAt(0)).getChildAt(0)).getText().toString());
		} finally {
			// Removed in finally so the shared list is back to the seed for other tests.
			Db.list("home_list").remove(section);
		}
	}

	@Test
	public void aSectionOfAnUnknownTypeIsLeftOut() throws Exception {
		Map<String, Object> section = new HashMap<String, Object>();
		// Type 9 is inserted at the front; the home still shows four modules, so it is dropped
		// without affecting the rest.
		section.put("type", 9);
		section.put("_sug_id", "1");
		Db.list("home_list").add(0, section);
		try {
			MLYMainActivity main = start(MLYMainActivity.class, null);
			assertEquals(4, ((ViewGroup) main.findViewById(R.id.main_container)).getChildCount());
		} finally {
			Db.list("home_list").remove(section);
		}
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// The event is taken at x 100 and recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
