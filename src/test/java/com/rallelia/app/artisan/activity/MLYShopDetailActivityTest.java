/*
 * Checks the shop page: the name and address it shows, its call menu and its navigation link.
 * Location is started first, so the page has a position fix to route from. The phone menu has
 * three items: the last cancels and starts nothing, and the second opens the dialer. Navigation
 * opens a view intent whose origin is the fix and whose destination is the shop.
 */
package com.rallelia.app.artisan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MLYShopDetailActivityTest extends AppTestCase {

	private static String text(MLYShopDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsShopCallsAndNavigates() throws Exception {
		// Signed out: the shop page has to work without a user.
		Common.gUser = null;
		// As the artisan and product pages do before they open the shop.
		((NailApplication) RuntimeEnvironment.getApplication()).startLocation();
		// Lets the location fix come in before the page opens, so the route's origin carries the
		// fix's coordinates.
		runOn();
		Bundle extras = new Bundle();
		extras.putString("shop_id", "2");
		extras.putString("shop_name", "北京路店");
		// The page shows the name passed in its extras and loads the address of shop 2.
		MLYShopDetailActivity activity = start(MLYShopDetailActivity.class, extras);
		assertEquals("北京路店", text(activity, R.id.title_shop_name));
		assertEquals("广州市越秀区北京路138号", text(activity, R.id.tv_address));

		activity.findViewById(R.id.phone).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = dialog.getListView();
		// Three menu items, with the cancel entry last at index 2.
		assertEquals(3, items.getCount());
		assertEquals("取消", items.getItemAtPosition(2));
		// Choosing cancel must start no intent.
		shadowOf(dialog).clickOnItem(2);
		assertNull(nextStarted());
		activity.findViewById(R.id.phone).performClick();
		// The menu is opened again because choosing an item closed the previous one; item 1 dials
		// shop 2's number.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13900000002", call.getDataString());

		// The route link carries origin and destination as query parameters, each written as
		// latlng: plus a name.
		activity.findViewById(R.id.navigation).performClick();
		Intent route = nextStarted();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// From the location fix to the shop.
		assertEquals("latlng:23.1385,113.3293|name:我的位置", route.getData().getQueryParameter("origin"));
		assertEquals("latlng:23.1255,113.2701|name:北京路店", route.getData().getQueryParameter("destination"));
	}
}
