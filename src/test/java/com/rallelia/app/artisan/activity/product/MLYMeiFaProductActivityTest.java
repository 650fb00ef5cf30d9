/*
 * Tests the hair works tab as a child of a category screen. The tab's list follows the length tab
 * of its expand bar. The price and style filter it opens through its host comes back to it as a
 * tab result. Lists supplies the helpers that read grid names, pick expand-bar options and find
 * views by text.
 */
package com.rallelia.app.artisan.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.Lists;
import com.rallelia.app.artisan.activity.filter.MLYMeiFaFilterActivity;
import com.rallelia.app.artisan.activity.works.MLYTabNaillActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class MLYMeiFaProductActivityTest extends Lists {

	@Test
	public void hairWorksByLengthAndByThemeAndPriceFilter() throws Exception {
		loadFilters();
		// no screen hosts the hair works: here a category screen is its parent
		MLYTabNaillActivity host = start(MLYTabNaillActivity.class, category("6", "美发"));
		ActivityController<MLYMeiFaProductActivity> tab = Robolectric.buildActivity(MLYMeiFaProductActivity.class,
				new Intent(host, MLYMeiFaProductActivity.class).putExtras(host.getIntent()));
		shadowOf(tab.get()).setParent(host);
		MLYMeiFaProductActivity works = tab.setup().get();
		runOn();
		assertEquals(Arrays.asList("韩式纹理烫", "男士精剪", "日系染发", "洗剪吹"), names(works, R.id.gridView));
		// choose returns tab 2's options and picks option 2, 短发, which leaves only 男士精剪; picking
		// option 0 afterwards puts back the tab's title.
		assertEquals(Arrays.asList("全部", "长发", "短发"), choose(works, R.id.expandtab_view, 2, 2));
		assertEquals(Arrays.asList("男士精剪"), names(works, R.id.gridView));
		choose(works, R.id.expandtab_view, 2, 0);
		assertEquals("长度", title(works, R.id.expandtab_view, 2));

		// the host opens the filter for a result; its result is handed to this tab as OnTabActivityResultListener
		Button filter = (Button) works.findViewById(R.id.filter);
		filter.performClick();
		// The request is read from the host, and its result is passed to the tab with the same
		// request code.
		IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MLYMeiFaFilterActivity.class.getName(), request.intent.getComponent().getClassName());
		MLYMeiFaFilterActivity screen = Robolectric.buildActivity(MLYMeiFaFilterActivity.class, parcelled(request.intent)).setup().get();
		withText(screen.getWindow().getDecorView(), "清爽").performClick();
		withText(screen.getWindow().getDecorView(), "100元以下").performClick();
		screen.findViewById(R.id.button_ok).performClick();
		assertTrue(screen.isFinishing());
		// The result is handed straight to onTabActivityResult, as the host would pass it on.
		works.onTabActivityResult(request.requestCode, Activity.RESULT_OK, parcelled(shadowOf(screen).getResultIntent()));
		runOn();
		assertEquals(Common.REQUEST_CODET_PRODUCT, request.requestCode);
		assertEquals(Arrays.asList("男士精剪"), names(works, R.id.gridView));
		// The filter button turns gold while a filter is set.
		assertEquals(works.getResources().getColor(R.color.nail_top_text_gold), filter.getCurrentTextColor());
	}
}
