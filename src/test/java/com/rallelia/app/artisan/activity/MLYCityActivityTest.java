/*
 * Tests for the city picker that the home screen's location label opens. Each test drives the home
 * screen, opens the picker from the intent the home started, clicks a row, and checks the current
 * city and the home content. Robolectric does not return a finished screen's result to its caller,
 * so the first test passes the result back to the home by hand. The second test sets the
 * "stub.location.city" system property so the located city is one outside the served list, and it
 * clears that property again in finally.
 */
package com.rallelia.app.artisan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.PPGetCityInfo;
import com.rallelia.app.artisan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MLYCityActivityTest extends AppTestCase {

	/** PPGetCityInfo keeps the first preferences it was given in a static: each test starts with no saved city. */
	@Before
	@After
	public void forgetTheSavedCity() {
		PPGetCityInfo.cityInfo = null;
	}

	/**
	 * Reads the title of each attached child, so only rows that are laid out count, header rows
	 * included.
	 */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return rows;
	}

	/**
	 * Checks that the intent targets the city screen, builds the screen through setup() so its
	 * full start-up runs, then lets pending work finish with runOn.
	 */
	private static MLYCityActivity open(Intent intent) throws InterruptedException {
		assertEquals(MLYCityActivity.class.getName(), intent.getComponent().getClassName());
		MLYCityActivity city = Robolectric.buildActivity(MLYCityActivity.class, intent).setup().get();
		runOn();
		return city;
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void pickingACityChangesTheHomesCityAndWhatItLists() throws Exception {
		Common.gUser = null;
		MLYMainActivity main = start(MLYMainActivity.class, null);
		ViewGroup modules = (ViewGroup) main.findViewById(R.id.main_container);
		assertEquals(4, modules.getChildCount());
		main.findViewById(R.id.main_text_location).performClick();
		Intent cityIntent = nextStarted();
		MLYCityActivity city = open(cityIntent);
		ListView list = (ListView) city.findViewById(R.id.listview);
		// Rows 0 and 2 are section labels, row 1 is the located city, and rows 3 to 5 are the
		// served cities, so position 4 below is 深圳市.
		assertEquals(Arrays.asList("定位城市", "广州市", "已开通服务城市", "广州市", "深圳市", "上海市"), rows(list));

		list.performItemClick(list.getChildAt(4), 4, 0);
		assertTrue(city.isFinishing());
		assertEquals("518000", Common.gCurrentCity.code);
		// Without this the home never learns the new city, and its label and modules would stay as
		// they were.
		shadowOf(main).receiveResult(cityIntent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		runOn();
		assertEquals("深圳市", ((TextView) main.findViewById(R.id.main_text_location)).getText().toString());
		// Shenzhen has one carousel banner and no artisan picks, and no eyelash service yet
		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
		// One module fewer than the four shown for the default city.
		assertEquals(3, modules.getChildCount());
		main.findViewById(R.id.button_eyelash).performClick();
		assertEquals("该城市暂未开通美睫服务，敬请期待", dialogMessage());
	}

	@Test
	public void aLocatedCityOutsideTheServiceOpensTheListAndCannotBePicked() throws Exception {
		System.setProperty("stub.location.city", "佛山市");
		try {
			MLYMainActivity main = start(MLYMainActivity.class, null);
			MLYCityActivity city = open(nextStarted());
			ListView list = (ListView) city.findViewById(R.id.listview);
			assertEquals("佛山市", rows(list).get(1));
			// Row 1 holds the located city, 佛山市, which is not in the served list.
			list.performItemClick(list.getChildAt(1), 1, 0);
			assertEquals("不在服务区", dialogMessage());
			// The dialog leaves the picker open, and the current city keeps the default 510000
			// shown as 广州市.
			assertFalse(city.isFinishing());
			assertEquals("510000", Common.gCurrentCity.code);
			assertEquals("广州市", ((TextView) main.findViewById(R.id.main_text_location)).getText().toString());
		} finally {
			// Cleared even when an assertion fails, so later tests locate the default city.
			System.clearProperty("stub.location.city");
		}
	}
}
