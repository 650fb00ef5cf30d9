/*
 * Checks the recommended-product list as the main screen's banner opens it. The screen takes its
 * title, the list URL and the filter params from the extras it is given. The test reads the grid's
 * names in order and checks that tapping one opens the product detail with that product's id.
 * names() and clickItem() come from Lists.
 */
package com.rallelia.app.artisan.activity.product;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.Lists;
import com.rallelia.app.artisan.activity.MLYMainActivity;
import com.rallelia.app.artisan.util.HttpConnection;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class MLYRecommendProductActivityTest extends Lists {

	@Test
	public void productBannerListsItsWorks() throws Exception {
		// the extras MLYMainActivity gives the seed's product banner 夏日美甲精选
		Bundle extras = new Bundle();
		extras.putString("from", MLYMainActivity.class.getSimpleName());
		extras.putString("url", HttpConnection.SERVER_URL + "product_list");
		// The filters travel as one serializable HashMap. In the seed data, category "1" with
		// label "121" selects the three works checked below.
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("category", "1");
		params.put("label_id", "121");
		extras.putSerializable("params", params);
		extras.putString("title_name", "夏日美甲精选");
		MLYRecommendProductActivity topic = start(MLYRecommendProductActivity.class, extras);
		assertEquals("夏日美甲精选", ((TextView) topic.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("樱花手绘美甲", "法式简约美甲", "基础美甲护理"), names(topic, R.id.gridView));
		// Index 2 is 基础美甲护理, whose product id is "12".
		clickItem(topic, R.id.gridView, 2);
		Intent detail = nextStarted();
		assertEquals(MLYProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("12", detail.getStringExtra("product_id"));
	}
}
