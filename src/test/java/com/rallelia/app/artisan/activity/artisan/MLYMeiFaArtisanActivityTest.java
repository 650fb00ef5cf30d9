/*
 * Checks the hair artisan screen from start to finish. The category's artisans load, and the shop
 * filter narrows them. A row opens the artisan detail. The price-table button starts a screen,
 * which is then built from the forwarded extras so its rows can be read. The address row sends a
 * signed-out user to add an address on the map and a signed-in user to pick a saved one. The
 * @After hook clears the global user so the sign-in here does not reach other tests.
 */
package com.rallelia.app.artisan.activity.artisan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.Lists;
import com.rallelia.app.artisan.activity.MLYNailActivity;
import com.rallelia.app.artisan.activity.address.MLYAddAddressActivity;
import com.rallelia.app.artisan.activity.address.MLYMyAddressesActivity;
import com.rallelia.app.artisan.activity.mine.MLYPriceTableActity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class MLYMeiFaArtisanActivityTest extends Lists {

	@After
	public void signOut() {
		Common.gUser = null;
	}

	@Test
	public void hairArtisansByShopWithPriceTableAndAddress() throws Exception {
		// The filter data is loaded before the screen starts, because the shop options returned by
		// choose below come from it.
		loadFilters();
		MLYMeiFaArtisanActivity hair = start(MLYMeiFaArtisanActivity.class, category("6", "美发"));
		assertEquals(Arrays.asList("发型师Kevin", "发型师Tony"), names(hair, R.id.listview));
		// choose opens tab 0, returns its four options and picks index 2, 北京路店. Only Tony is
		// listed after that.
		assertEquals(Arrays.asList("全部店铺", "天河体育中心店", "北京路店", "珠江新城店"), choose(hair, R.id.expandtab_top_view, 0, 2));
		assertEquals(Arrays.asList("发型师Tony"), names(hair, R.id.listview));
		clickItem(hair, R.id.listview, 0);
		Intent artisan = nextStarted();
		assertEquals(MLYNailActivity.class.getName(), artisan.getComponent().getClassName());
		// Tony is now the only row, so position 0 gives his id 5 rather than Kevin's 4 from the
		// unfiltered list.
		assertEquals("5", artisan.getStringExtra("artisan_id"));

		hair.findViewById(R.id.button_pricetable).performClick();
		Intent prices = nextStarted();
		assertEquals(MLYPriceTableActity.class.getName(), prices.getComponent().getClassName());
		// Robolectric only records the started intent, so the price screen is built here from its
		// extras to read the rows it draws.
		ViewGroup rows = (ViewGroup) start(MLYPriceTableActity.class, prices.getExtras()).findViewById(R.id.price_layout);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			texts.add(((TextView) rows.getChildAt(i)).getText().toString());
		}
		// Each row is a single TextView holding a service name and its price, separated by four
		// spaces.
		assertEquals(Arrays.asList("韩式纹理烫    ¥388.00", "男士精剪    ¥88.00", "日系染发    ¥268.00", "洗剪吹    ¥48.00"), texts);

		// the service address: added on the map when signed out, picked from the saved ones when signed in
		Common.gUser = null;
		// Signed out, the click must start the add-address screen for a result, with
		// Common.REQUEST_CODE_GET_MY_ADDRESS as its request code.
		hair.findViewById(R.id.location_bottom_textview).performClick();
		IntentForResult add = shadowOf(hair).getNextStartedActivityForResult();
		assertEquals(MLYAddAddressActivity.class.getName(), add.intent.getComponent().getClassName());
		assertEquals(Common.REQUEST_CODE_GET_MY_ADDRESS, add.requestCode);
		// After signIn, the same row starts the saved-address list instead, with the justSelect
		// flag set to true.
		signIn();
		hair.findViewById(R.id.location_bottom_textview).performClick();
		IntentForResult pick = shadowOf(hair).getNextStartedActivityForResult();
		assertEquals(MLYMyAddressesActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertTrue(pick.intent.getBooleanExtra("justSelect", false));
	}
}
