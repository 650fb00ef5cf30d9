/*
 * Tests for artisan search, opened from the home screen's search box. Typing a keyword runs a
 * search, and each test calls runOn so the results arrive before it reads the list. Matches open
 * the artisan's page. A search with no match shows the empty tip, and clearing the keyword empties
 * the list.
 */
package com.rallelia.app.artisan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.PPNail;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MLYSearchNailActivityTest extends AppTestCase {

	/** The search screen as the home's search box opens it. */
	private static MLYSearchNailActivity open() throws InterruptedException {
		MLYMainActivity main = start(MLYMainActivity.class, null);
		main.findViewById(R.id.button_search).performClick();
		Intent intent = nextStarted();
		assertEquals(MLYSearchNailActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the started intent so the screen gets the extras the home supplied.
		return Robolectric.buildActivity(MLYSearchNailActivity.class, intent).setup().get();
	}

	private static int artisans(ListView list) {
		// The footer is left out, so the count is only artisans.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void aKeywordListsMatchingArtisansThatOpenTheirPage() throws Exception {
		MLYSearchNailActivity search = open();
		((EditText) search.findViewById(R.id.edit_search)).setText("Lily");
		runOn();
		ListView list = (ListView) search.findViewById(R.id.listview);
		assertEquals(1, artisans(list));
		assertTrue(texts(list).contains("美甲师Lily"));
		// Clicking the only match opens artisan 1's page.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent artisan = nextStarted();
		assertEquals(MLYNailActivity.class.getName(), artisan.getComponent().getClassName());
		assertEquals("1", artisan.getStringExtra("artisan_id"));
	}

	@Test
	public void noMatchShowsTheEmptyTipAndClearingEmptiesTheList() throws Exception {
		MLYSearchNailActivity search = open();
		EditText keyword = (EditText) search.findViewById(R.id.edit_search);
		View frame = search.findViewById(R.id.pulltorefresh);
		ListView list = (ListView) search.findViewById(R.id.listview);
		keyword.setText("美甲师");
		runOn();
		assertTrue(artisans(list) > 0);
		// Every result's nickname contains the keyword; row 0 is checked.
		assertTrue(((PPNail) list.getItemAtPosition(0)).nickname.contains("美甲师"));
		// a new search that matches nothing replaces the results with the empty tip
		keyword.setText("xyz");
		runOn();
		assertEquals(0, artisans(list));
		assertTrue(texts(frame).contains("暂无相关内容"));
		keyword.setText("美甲师");
		runOn();
		keyword.setText("");
		// Clearing the keyword empties the list with no runOn in between.
		assertEquals(0, artisans(list));
	}
}
