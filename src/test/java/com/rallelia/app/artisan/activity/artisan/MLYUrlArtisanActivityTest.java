/*
 * Checks that a jump link with scene 101, handled by PPActivityManager.redirectTo, starts the tag
 * artisan screen. The screen takes its title and tag from the link's query, and its third row
 * opens that artisan's detail.
 */
package com.rallelia.app.artisan.activity.artisan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.rallelia.app.artisan.PPActivityManager;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.Lists;
import com.rallelia.app.artisan.activity.MLYNailActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MLYUrlArtisanActivityTest extends Lists {

	@Test
	public void tagJumpLinkListsTheTaggedArtisans() throws Exception {
		// A plain Activity that has been set up is enough to act as the page the redirect starts
		// from.
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		PPActivityManager.redirectTo(page, 101, Uri.parse("http://jump.example?scene_id=101&tag_id=1&title=手绘美甲师"), false);
		Intent jump = nextStarted();
		assertEquals(MLYUrlArtisanActivity.class.getName(), jump.getComponent().getClassName());
		MLYUrlArtisanActivity topic = start(MLYUrlArtisanActivity.class, jump.getExtras());
		assertEquals("手绘美甲师", ((TextView) topic.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("美甲师Lily", "美甲师Coco", "美睫师Zoe"), names(topic, R.id.listview));
		// Position 2 is Zoe, so the detail intent must carry artisan_id 8.
		clickItem(topic, R.id.listview, 2);
		Intent artisan = nextStarted();
		assertEquals(MLYNailActivity.class.getName(), artisan.getComponent().getClassName());
		assertEquals("8", artisan.getStringExtra("artisan_id"));
	}
}
