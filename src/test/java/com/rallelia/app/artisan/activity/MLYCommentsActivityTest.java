/*
 * Tests for an artisan's comment list, opened with the artisan_id and total extras that the
 * artisan's page passes. They check the total and with-photo counts and the photo filter. They
 * check the empty tip. They also check paging: the test adds 25 copies of a seeded comment to the
 * stub database and drags the list to its end to load the next page.
 */
package com.rallelia.app.artisan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.R;

import java.util.Map;

import org.junit.Test;

import stubserver.Db;

public class MLYCommentsActivityTest extends AppTestCase {

	/**
	 * total is passed through as given. The screen shows it in the 总评(n) label.
	 */
	private static MLYCommentsActivity open(String artisanId, int total) throws InterruptedException {
		Bundle extras = new Bundle();
		extras.putString("artisan_id", artisanId);
		extras.putInt("total", total);
		return start(MLYCommentsActivity.class, extras);
	}

	/** Rows of comments in the list (its footer left out). */
	private static int rows(MLYCommentsActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// The footer is left out of the count, so an empty list counts 0.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A finger drags the list up to its end. */
	private static void scrollToEnd(ListView list) throws InterruptedException {
		// Presses 5 px above the bottom, moves up 100 px every 10 ms for 40 steps (4000 px in 400
		// ms), and lifts at 500 ms. runOn then lets the next page load.
		long down = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		float y = list.getHeight() - 5;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 100, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x, y - 4000, 0));
		runOn();
	}

	@Test
	public void showsCommentsAndThoseWithPhotos() throws Exception {
		MLYCommentsActivity activity = open("1", 3);
		assertEquals("总评(3)", ((TextView) activity.findViewById(R.id.comment_total)).getText().toString());
		assertEquals("有图(2)", ((TextView) activity.findViewById(R.id.comment_pic)).getText().toString());
		// Artisan 1 has three seeded comments, two of them with photos; tapping 有图 narrows the
		// list to those two.
		assertEquals(3, rows(activity));
		activity.findViewById(R.id.comment_pic).performClick();
		runOn();
		assertEquals(2, rows(activity));
	}

	@Test
	public void pagesToTheEndOrSaysThereAreNone() throws Exception {
		// Artisan 7 has no comments, so only the empty tip shows.
		MLYCommentsActivity none = open("7", 0);
		assertEquals(0, rows(none));
		assertTrue(texts(none.getWindow().getDecorView()).contains("暂无相关内容"));

		// 25 comments for artisan 3, who had none.
		for (int i = 0; i < 25; i++) {
			// Each copy gets a new comment id from nextId and is moved to artisan 3.
			Map<String, Object> comment = Db.copy(Db.find("comment", "comment_id", "1"));
			comment.put("comment_id", Db.nextId("comment", "comment_id"));
			comment.put("artisan_id", "3");
			Db.list("comment").add(comment);
		}
		MLYCommentsActivity activity = open("3", 25);
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// The first page holds 20 of the 25 comments; one drag loads the last 5, and a second drag
		// adds nothing.
		assertEquals(20, rows(activity));
		scrollToEnd(list);
		assertEquals(25, rows(activity));
		scrollToEnd(list);
		assertEquals(25, rows(activity));
	}
}
