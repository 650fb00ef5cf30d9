/*
 * Checks that the discover screen's pager pages open the right screens with the right extras. On
 * the works page, a row's big image opens product detail for its product and artisan. Its more
 * button opens the suggestion's product list, and an empty small-image slot shows an alert
 * instead. After a tab switch and runOn, each themes row opens either a product list or an artisan
 * list, given a title and a server URL, and for products a label_id parameter.
 */
package com.rallelia.app.artisan.activity.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.artisan.MLYInviteArtisanActivity;
import com.rallelia.app.artisan.activity.product.MLYChoiceProductActivity;
import com.rallelia.app.artisan.activity.product.MLYProductDetailActivity;
import com.rallelia.app.artisan.activity.product.MLYRecommendProductActivity;
import com.rallelia.app.artisan.bean.MLYChoice;
import com.rallelia.app.artisan.bean.PPBanners;
import com.rallelia.app.artisan.util.HttpConnection;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MLYDiscoverActivityTest extends AppTestCase {

	/** The list of the pager's page whose items are of that class. */
	private static ListView list(MLYDiscoverActivity discover, Class<?> item) {
		// Scans the pager's children in order and returns the first list whose item 0 is an
		// instance of the class, so an empty page is skipped and null comes back when no page has
		// matching data.
		ViewGroup pager = (ViewGroup) discover.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.listview);
			if (list.getCount() > 0 && item.isInstance(list.getItemAtPosition(0))) {
				return list;
			}
		}
		return null;
	}

	/** The row at that position, as the list draws it. */
	private static View row(ListView list, int position) {
		// A null recycled view asks the adapter for a newly built row, so the clicks below go to
		// views the adapter set up even for rows not laid out on screen.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void worksAndThemesOpenWhatTheyShow() throws Exception {
		MLYDiscoverActivity discover = start(MLYDiscoverActivity.class, null);
		ListView works = list(discover, MLYChoice.class);
		View first = row(works, 0);
		assertEquals("本周精选美甲", ((TextView) first.findViewById(R.id.theme_title_content)).getText().toString());
		// a work opens its product, "more" the products of its suggestion
		first.findViewById(R.id.discover_big_image).performClick();
		Intent product = nextStarted();
		assertEquals(MLYProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("1", product.getStringExtra("product_id"));
		assertEquals("1", product.getStringExtra("artisan_id"));
		first.findViewById(R.id.button_more).performClick();
		Intent more = nextStarted();
		assertEquals(MLYChoiceProductActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("1", more.getStringExtra("sug_id"));
		// a suggestion of two works has nothing in its third place
		View last = row(works, works.getCount() - 1 - works.getFooterViewsCount());
		assertEquals("睫毛推荐", ((TextView) last.findViewById(R.id.theme_title_content)).getText().toString());
		last.findViewById(R.id.discover_small_image_bottom).performClick();
		assertEquals("该作品不存在！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		discover.findViewById(R.id.text_two).performClick();
		// The themes list is looked up only after runOn, so it is found after the tab switch has
		// done whatever it set going.
		runOn();
		ListView themes = list(discover, PPBanners.class);
		row(themes, 0).findViewById(R.id.rl_theme).performClick();
		Intent products = nextStarted();
		assertEquals(MLYRecommendProductActivity.class.getName(), products.getComponent().getClassName());
		assertEquals("光疗美甲专题", products.getStringExtra("title_name"));
		assertEquals(HttpConnection.SERVER_URL + "product_list", products.getStringExtra("url"));
		assertEquals("102", ((HashMap<?, ?>) products.getSerializableExtra("params")).get("label_id"));
		row(themes, 1).findViewById(R.id.rl_theme).performClick();
		Intent artisans = nextStarted();
		assertEquals(MLYInviteArtisanActivity.class.getName(), artisans.getComponent().getClassName());
		assertEquals("美睫达人", artisans.getStringExtra("title_name"));
		assertEquals(HttpConnection.SERVER_URL + "nail_list", artisans.getStringExtra("url"));
	}
}
