/*
 * Tests for rating a finished order. Each test restarts the stub server, so it starts from the
 * seeded rows, with no comment yet for order 1. It then signs in and reaches the comment screen
 * through the order status page, using the intent that page started. The tests cover stars and
 * their tags, free text, up to three photos with a preview that can delete one, and then read the
 * stored comment back from the stub database. One test also reads it back from the artisan's
 * comment list.
 */
package com.rallelia.app.artisan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.order.MLYOrderStatusActivity;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;
import stubserver.StubServer;

public class MLYCommentActivityTest extends AppTestCase {

	@Before
	public void freshData() throws Exception {
		// Starting again on the same port gives each test the seeded data, which the assertions on
		// order 1 need.
		StubServer.start(StubServer.port());
		// the clock starts again for each test, while Util.isFastDoubleClick keeps the last click's time
		ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
		signIn();
	}

	/**
	 * Clears the signed-in user so the next test class starts signed out.
	 */
	@After
	public void signOut() {
		Common.gUser = null;
	}

	/** The finished order 1's page, "去评价" tapped: the comment screen with the extras the page gives. */
	private static MLYCommentActivity openComment() throws InterruptedException {
		Bundle extras = new Bundle();
		extras.putString("order_id", "1");
		MLYOrderStatusActivity status = start(MLYOrderStatusActivity.class, extras);
		// For a finished order, button_cancel is the control that starts the comment screen.
		status.findViewById(R.id.button_cancel).performClick();
		Intent intent = nextStarted();
		assertEquals(MLYCommentActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the started intent, so the screen gets exactly the extras the status page
		// supplied.
		MLYCommentActivity comment = Robolectric.buildActivity(MLYCommentActivity.class, intent).setup().get();
		runOn();
		return comment;
	}

	@Test
	public void rateAnOrderAndTheArtisansCommentsShowIt() throws Exception {
		MLYCommentActivity comment = openComment();
		assertEquals("樱花手绘美甲", ((TextView) comment.findViewById(R.id.product_name)).getText().toString());
		assertEquals("美甲师Lily", ((TextView) comment.findViewById(R.id.artisan_name)).getText().toString());
		assertEquals("￥168.00", ((TextView) comment.findViewById(R.id.artisan_price)).getText().toString());

		// three stars open the tags of that level
		((RatingBar) comment.findViewById(R.id.comment_ratingbar)).setRating(3);
		// The tag grid for the chosen star level is filled only after pending work runs.
		runOn();
		GridView tips = (GridView) comment.findViewById(R.id.reason);
		assertEquals("沟通一般", ((TextView) tips.getChildAt(1).findViewById(R.id.text)).getText().toString());
		// The reason area is taller than a single tag cell, which shows it has opened to hold the
		// grid.
		assertTrue(comment.findViewById(R.id.reason_layout).getHeight() > tips.getChildAt(1).getHeight());
		// Selects tag 1, 沟通一般, as one of the reasons.
		tips.performItemClick(tips.getChildAt(1), 1, 1);
		((TextView) comment.findViewById(R.id.edit_comment)).setText("做得很仔细");
		// pickPhoto fills photo slot 0.
		pickPhoto(comment, 0);

		comment.findViewById(R.id.button_ok).performClick();
		runOn();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		Intent share = nextStarted();
		assertEquals(MLYShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("1", share.getStringExtra("order_id"));
		// The server marks the order with is_comment "2" once the comment is stored.
		assertEquals("2", Db.str(Db.find("order", "order_id", "1"), "is_comment"));

		// the artisan's comments, opened as the artisan's page does: the new one first, with its photo
		Bundle extras = new Bundle();
		extras.putString("artisan_id", "1");
		// Artisan 1 has three seeded comments, two of them with photos. The new one makes four,
		// and the photo count becomes 有图(3).
		extras.putInt("total", 4);
		MLYCommentsActivity comments = start(MLYCommentsActivity.class, extras);
		assertEquals("有图(3)", ((TextView) comments.findViewById(R.id.comment_pic)).getText().toString());
		// Child 0 is the newest comment, the one just sent.
		View first = ((ListView) comments.findViewById(R.id.listview)).getChildAt(0);
		assertEquals("小美", ((TextView) first.findViewById(R.id.user_name)).getText().toString());
		assertEquals("做得很仔细", ((TextView) first.findViewById(R.id.content)).getText().toString());
		assertEquals(3.0f, ((RatingBar) first.findViewById(R.id.user_ratingbar)).getRating(), 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.imageview_one).getVisibility());
	}

	@Test
	public void upToThreePhotosAndAPreviewDeletesOne() throws Exception {
		MLYCommentActivity comment = openComment();
		LinearLayout photos = (LinearLayout) comment.findViewById(R.id.photo_container);
		pickPhoto(comment, 0);
		pickPhoto(comment, 1);
		// Two photos fill slots 0 and 1, and an empty slot is added after them, giving three
		// children.
		assertEquals(3, photos.getChildCount());
		pickPhoto(comment, 2);
		// the third photo fills the last slot: no slot is added
		assertEquals(3, photos.getChildCount());
		// A filled slot carries its bitmap as its tag, and an empty slot has a null tag.
		assertNotNull(photos.getChildAt(2).getTag());

		// the second photo, previewed and deleted
		photos.getChildAt(1).performClick();
		Intent preview = shadowOf(comment).getNextStartedActivity();
		assertEquals(MLYPhotoImagerActivity.class.getName(), preview.getComponent().getClassName());
		MLYPhotoImagerActivity imager = Robolectric.buildActivity(MLYPhotoImagerActivity.class, preview).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) imager.findViewById(R.id.iamge)).getDrawable()).getBitmap();
		// The preview must show the very bitmap object the slot holds.
		assertSame(photos.getChildAt(1).getTag(), shown);
		imager.findViewById(R.id.delete).performClick();
		assertTrue(imager.isFinishing());
		// Only the result code is passed back, with no result intent.
		shadowOf(comment).receiveResult(preview, shadowOf(imager).getResultCode(), null);
		runOn();
		// two photos and an empty slot again
		assertEquals(3, photos.getChildCount());
		// After the delete, the remaining photos close up and slot 2 is empty again.
		assertNull(photos.getChildAt(2).getTag());

		((RatingBar) comment.findViewById(R.id.comment_ratingbar)).setRating(5);
		comment.findViewById(R.id.button_ok).performClick();
		runOn();
		// Only the two remaining photos are stored with the comment.
		assertEquals(2, Db.strings(Db.find("comment", "order_id", "1"), "photo").size());
	}

	@Test
	public void noStarsAskForThemAndNoTextSendsTheTags() throws Exception {
		MLYCommentActivity comment = openComment();
		comment.findViewById(R.id.button_ok).performClick();
		runOn();
		// Sending with no stars shows this dialog.
		assertEquals("请选择评定星级", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Nothing reaches the server.
		assertNull(Db.find("comment", "order_id", "1"));

		((RatingBar) comment.findViewById(R.id.comment_ratingbar)).setRating(1);
		runOn();
		GridView tips = (GridView) comment.findViewById(R.id.reason);
		// With one star, tags 0 and 2 are chosen.
		tips.performItemClick(tips.getChildAt(0), 0, 0);
		tips.performItemClick(tips.getChildAt(2), 2, 2);
		comment.findViewById(R.id.button_ok).performClick();
		runOn();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> stored = Db.find("comment", "order_id", "1");
		// The rating is stored as a float, so one star reads "1.0".
		assertEquals("1.0", Db.str(stored, "comment_star"));
		// With the text box empty, the content is the chosen tags' texts joined with "，".
		assertEquals("态度差，效果很差", Db.str(stored, "content"));
	}
}
