/*
 * Tests for the full-screen photo browser. It opens on the page given by the "position" extra. A
 * double tap zooms the shown photo and locks the pager against swipes, and a second double tap
 * zooms it out. A single tap closes the screen. The touch helpers build MotionEvents with explicit
 * times, so the gap between taps decides whether two taps count as a double tap.
 */
package com.rallelia.app.artisan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.photoview.PhotoView;
import com.rallelia.app.artisan.ui.HackyViewPager;

import java.util.ArrayList;

import org.junit.Test;

import stubserver.StubServer;

public class MLYImagerBrowserActivityTest extends AppTestCase {

	private static void touch(View view, int action, long time) {
		// Sends one event at the view's centre, with the given time as both the down time and the
		// event time.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
	}

	/**
	 * Presses 10 px from the right edge, moves left 25 px every 10 ms for 10 steps (250 px), and
	 * lifts at 110 ms. runOn then lets the page settle.
	 */
	private static void swipeLeft(View view) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		float x = view.getWidth() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x - i * 25, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x - 250, y, 0));
		runOn();
	}

	/** The photo on screen. */
	private static PhotoView shown(HackyViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Page k lies k pager widths from the left, so the child at that offset is the page on
			// screen. Page 1 of a pager W wide sits at left W. Returns null if no child matches.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return (PhotoView) pager.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void pagesZoomsAndClosesOnTap() throws Exception {
		ArrayList<String> photos = new ArrayList<String>();
		for (String name : new String[] { "ff69b4-a1-p1", "eeddcc-a1-p2", "ddccee-a1-p3" }) {
			// Image URLs are served by the stub server under img/.
			photos.add(StubServer.url() + "img/" + name + ".png");
		}
		Bundle extras = new Bundle();
		extras.putSerializable("photos", photos);
		// position is passed as a string; "1" opens on the middle photo.
		extras.putString("position", "1");
		MLYImagerBrowserActivity activity = start(MLYImagerBrowserActivity.class, extras);
		HackyViewPager pager = (HackyViewPager) activity.findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		// A double tap zooms the photo in and locks the pager (a swipe moves the photo, not the page);
		// a second double tap zooms it out.
		PhotoView photo = shown(pager);
		long now = SystemClock.uptimeMillis();
		// Two taps 150 ms apart count as a double tap.
		touch(photo, MotionEvent.ACTION_DOWN, now);
		touch(photo, MotionEvent.ACTION_UP, now + 50);
		touch(photo, MotionEvent.ACTION_DOWN, now + 150);
		touch(photo, MotionEvent.ACTION_UP, now + 200);
		assertTrue(photo.isZoomed());
		assertTrue(pager.isLocked());
		swipeLeft(pager);
		// The locked pager stays on page 1 after the swipe.
		assertEquals(1, pager.getCurrentItem());
		now = SystemClock.uptimeMillis();
		touch(photo, MotionEvent.ACTION_DOWN, now);
		touch(photo, MotionEvent.ACTION_UP, now + 50);
		touch(photo, MotionEvent.ACTION_DOWN, now + 150);
		touch(photo, MotionEvent.ACTION_UP, now + 200);
		assertFalse(photo.isZoomed());
		// Lets the zoom-out finish before the next swipe.
		runOn();

		swipeLeft(pager);
		assertEquals(2, pager.getCurrentItem());
		photo = shown(pager);
		now = SystemClock.uptimeMillis();
		touch(photo, MotionEvent.ACTION_DOWN, now);
		touch(photo, MotionEvent.ACTION_UP, now + 50);
		// The screen is not seen finishing until pending work has run.
		runOn();
		assertTrue(activity.isFinishing());
	}
}
