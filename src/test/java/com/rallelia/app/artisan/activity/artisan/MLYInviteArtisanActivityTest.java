/*
 * Checks that the invite-artisan list screen shows the tagged artisans for a banner's extras. It
 * takes its title from title_name, lists the two artisans for tag 2, and opens the artisan detail
 * screen for a tapped row, passing that artisan's id.
 */
package com.rallelia.app.artisan.activity.artisan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.Lists;
import com.rallelia.app.artisan.activity.MLYMainActivity;
import com.rallelia.app.artisan.activity.MLYNailActivity;
import com.rallelia.app.artisan.util.HttpConnection;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class MLYInviteArtisanActivityTest extends Lists {

	@Test
	public void artisanBannerListsItsArtisans() throws Exception {
		// the extras MLYMainActivity gives the seed's artisan banner 人气发型师
		Bundle extras = new Bundle();
		extras.putString("from", MLYMainActivity.class.getSimpleName());
		extras.putString("url", HttpConnection.SERVER_URL + "get_nail_by_tag");
		extras.putString("title_name", "人气发型师");
		// The params map is sent as a Serializable extra. Its tag_id goes with the list request,
		// and the names asserted below are the seeded artisans for tag 2.
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("tag_id", "2");
		extras.putSerializable("params", params);
		MLYInviteArtisanActivity topic = start(MLYInviteArtisanActivity.class, extras);
		assertEquals("人气发型师", ((TextView) topic.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("发型师Kevin", "发型师Tony"), names(topic, R.id.listview));
		// Position 0 is Kevin, so the started intent must carry his artisan_id, 4.
		clickItem(topic, R.id.listview, 0);
		Intent artisan = nextStarted();
		assertEquals(MLYNailActivity.class.getName(), artisan.getComponent().getClassName());
		assertEquals("4", artisan.getStringExtra("artisan_id"));
	}
}
