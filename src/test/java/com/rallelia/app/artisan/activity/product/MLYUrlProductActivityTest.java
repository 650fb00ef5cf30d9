/*
 * Follows a jump link through PPActivityManager.redirectTo to the labelled product list. It then
 * checks the list's title and works, and the detail screen that one of those works opens.
 */
package com.rallelia.app.artisan.activity.product;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.rallelia.app.artisan.PPActivityManager;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.Lists;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MLYUrlProductActivityTest extends Lists {

	@Test
	public void labelJumpLinkListsTheLabelledWorks() throws Exception {
		// A bare Activity serves as the caller, and the intents it starts are read back with
		// nextStarted.
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		// Scene 102 with a label_id leads to MLYUrlProductActivity. The title and label come from
		// the URI's query string.
		PPActivityManager.redirectTo(page, 102, Uri.parse("http://jump.example?scene_id=102&label_id=702&title=日常妆"), false);
		Intent jump = nextStarted();
		assertEquals(MLYUrlProductActivity.class.getName(), jump.getComponent().getClassName());
		// The jump intent's extras are passed on unchanged to start the list screen.
		MLYUrlProductActivity topic = start(MLYUrlProductActivity.class, jump.getExtras());
		assertEquals("日常妆", ((TextView) topic.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("日常约会妆", "日常淡妆"), names(topic, R.id.gridView));
		// Index 1 is 日常淡妆, whose product id is "14".
		clickItem(topic, R.id.gridView, 1);
		Intent detail = nextStarted();
		assertEquals(MLYProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("14", detail.getStringExtra("product_id"));
	}
}
