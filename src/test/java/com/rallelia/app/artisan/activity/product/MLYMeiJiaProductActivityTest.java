/*
 * Checks the works tab of the nail category screen. Filter results sent to the host reach the tab
 * and narrow its grid, and the expand bar sorts the works and picks styles. The grid loads a
 * second page when scrolled to its end. works() must run before filter(), since it sets mHost, the
 * screen the filter is started from and answered to. The paging test adds product rows to the
 * StubServer's shared list and removes them in finally.
 */
package com.rallelia.app.artisan.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.Lists;
import com.rallelia.app.artisan.activity.filter.MLYMeiJiaFilterActivity;
import com.rallelia.app.artisan.activity.works.MLYTabNaillActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubserver.Db;

public class MLYMeiJiaProductActivityTest extends Lists {

	/**
	 * Set by works(); filter() reads the request from it and sends the result through it.
	 */
	private MLYTabNaillActivity mHost;

	/** The nail category's works tab. */
	private MLYMeiJiaProductActivity works() throws InterruptedException {
		loadFilters();
		mHost = start(MLYTabNaillActivity.class, category("1", "美甲"));
		// Tab 0 of the host is the works tab.
		return tab(mHost, 0, MLYMeiJiaProductActivity.class);
	}

	/** Opens the filter, clicks those buttons ("#n": the n-th colour), confirms; the result goes to the host. */
	private void filter(MLYMeiJiaProductActivity works, String... buttons) throws InterruptedException {
		works.findViewById(R.id.filter).performClick();
		IntentForResult request = shadowOf(mHost).getNextStartedActivityForResult();
		assertEquals(MLYMeiJiaFilterActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(Common.REQUEST_CODET_PRODUCT, request.requestCode);
		MLYMeiJiaFilterActivity screen = Robolectric.buildActivity(MLYMeiJiaFilterActivity.class, parcelled(request.intent)).setup().get();
		for (String button : buttons) {
			if (button.startsWith("#")) {
				// The colours are the children of color_layout's first child, so "#0" clicks the
				// first; any other text is clicked by its label.
				ViewGroup colours = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.color_layout)).getChildAt(0);
				colours.getChildAt(Integer.parseInt(button.substring(1))).performClick();
			} else {
				withText(screen.getWindow().getDecorView(), button).performClick();
			}
		}
		screen.findViewById(R.id.button_ok).performClick();
		assertTrue(screen.isFinishing());
		// Unlike the hair tab's test, the result goes to the host, which must pass it on to the
		// tab before the grid changes.
		shadowOf(mHost).receiveResult(request.intent, Activity.RESULT_OK, parcelled(shadowOf(screen).getResultIntent()));
		runOn();
	}

	@Test
	public void filterResultComesBackToTheWorksTab() throws Exception {
		MLYMeiJiaProductActivity works = works();
		Button filter = (Button) works.findViewById(R.id.filter);
		// The button is grey before a filter is set and gold after.
		assertEquals(works.getResources().getColor(R.color.cube_mints_666666), filter.getCurrentTextColor());

		// 100元以下 and pink: one work is that cheap and pink
		filter(works, "100元以下", "#0");
		assertEquals(Arrays.asList("纯色跳色美甲"), names(works, R.id.gridView));
		assertEquals(works.getResources().getColor(R.color.nail_top_text_gold), filter.getCurrentTextColor());

		// the filter opens with the choices made; no pink work is above 200: the empty state shows
		filter(works, "100元以下", "200元以上");
		// The empty state is found by the default tips text inside the pull-to-refresh view.
		assertNotNull(withText(works.findViewById(R.id.pulltorefresh), works.getString(R.string.tips_default)));

		// the feet project gives its works, and the style tab offers its styles
		filter(works, "美足");
		assertEquals(Arrays.asList("清新美足套餐"), names(works, R.id.gridView));
		// Option 1 of the style tab is 纯色; choosing it keeps the one feet work.
		assertEquals(Arrays.asList("全部", "纯色"), choose(works, R.id.expandtab_view, 1, 1));
		assertEquals("纯色", title(works, R.id.expandtab_view, 1));
		assertEquals(Arrays.asList("清新美足套餐"), names(works, R.id.gridView));
	}

	@Test
	public void sortsAndPagesAsTheEndIsReached() throws Exception {
		List<Map<String, Object>> products = Db.list("product");
		// 25 copies of product 5 get ids 101 to 125, names 加推款1 to 加推款25 and prices 301.00 to
		// 325.00, so the list runs past one page.
		for (int i = 1; i <= 25; i++) {
			Map<String, Object> product = Db.copy(Db.find("product", "product_id", "5"));
			product.put("product_id", String.valueOf(100 + i));
			product.put("product_name", "加推款" + i);
			product.put("price", (300 + i) + ".00");
			products.add(product);
		}
		try {
			MLYMeiJiaProductActivity works = works();
			// The first page holds 20 items; scrolling to the end loads the rest, 30 in all, with
			// 加推款25 last at index 29.
			assertEquals(20, ((AdapterView<?>) works.findViewById(R.id.gridView)).getCount());
			scrollToEnd(works, R.id.gridView);
			List<String> names = names(works, R.id.gridView);
			assertEquals(30, names.size());
			assertEquals("加推款25", names.get(29));

			// a sort order starts again from the first page
			assertEquals(Arrays.asList("默认排序", "销量优先", "价格由低到高", "价格由高到低"), choose(works, R.id.expandtab_view, 0, 2));
			assertEquals("价格由低到高", title(works, R.id.expandtab_view, 0));
			names = names(works, R.id.gridView);
			assertEquals(20, names.size());
			// Sorting by price from low to high reloads from page one: 20 items, with the cheapest
			// seeded works ahead of the added ones from 301.00 up.
			assertEquals(Arrays.asList("基础美甲护理", "纯色跳色美甲", "法式简约美甲"), names.subList(0, 3));
		} finally {
			// Removes every row with an id above 100, which are the rows added here, so the shared
			// product list is back as seeded; each product_id must parse as an integer.
			products.removeIf(p -> Integer.parseInt(Db.str(p, "product_id")) > 100);
		}
	}
}
