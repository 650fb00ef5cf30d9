/*
 * Checks the splash screen: the welcome banner with its three-second countdown, a tap on the
 * banner, and the guide that shows on the first run. The tests that want the banner first store
 * the app's version name under the version preference. The guide test stores nothing, expects the
 * guide, and then expects the banner on the next launch. launch builds the splash and waits in
 * real time for the banner, running only the main-looper work that is already due.
 */
package com.rallelia.app.artisan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.PPBanners;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class MLYWelcomePageActivityTest extends AppTestCase {

	/** Starts the splash and lets the welcome banner arrive, without letting the countdown tick. */
	private static MLYWelcomePageActivity launch() throws InterruptedException {
		MLYWelcomePageActivity welcome = Robolectric.buildActivity(MLYWelcomePageActivity.class).setup().get();
		TextView time = (TextView) welcome.findViewById(R.id.time);
		// Up to 100 rounds of 30 ms, about three seconds of real time, because the banner is
		// loaded outside the looper. Each round runs only the tasks due now, so the countdown's
		// one-second steps stay pending. The loop stops early once the time text is set or the
		// splash is finishing, as it is on the guide path.
		for (int i = 0; i < 100 && !welcome.isFinishing() && time.length() == 0; i++) {
			Thread.sleep(30);
			ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
		}
		return welcome;
	}

	@Test
	public void welcomeBannerCountsDownThenOpensTheTabHost() throws Exception {
		NailApplication app = (NailApplication) RuntimeEnvironment.getApplication();
		// Storing the current version name marks the guide as seen, so this launch shows the
		// banner.
		app.getSharedPreferences().edit().putString(Common.PREFERENCE_KEY_VERSION, app.getVersionName()).commit();
		MLYWelcomePageActivity welcome = launch();
		TextView time = (TextView) welcome.findViewById(R.id.time);

		// The banner view keeps the PPBanners it shows in its tag, and the tests read the title
		// and url from there.
		assertEquals("全城美甲8折", ((PPBanners) welcome.findViewById(R.id.adview).getTag()).title);
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.leapfrog).getVisibility());
		// Each second of idle time counts down by one; the tab host starts on the tick after 2S,
		// so two seconds pass from 3S to the start.
		assertEquals("3S", time.getText().toString());
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals("2S", time.getText().toString());
		assertNull(nextStarted());
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(MLYTabhostMainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void tapOnTheBannerOpensItsLinkOnce() throws Exception {
		NailApplication app = (NailApplication) RuntimeEnvironment.getApplication();
		app.getSharedPreferences().edit().putString(Common.PREFERENCE_KEY_VERSION, app.getVersionName()).commit();
		MLYWelcomePageActivity welcome = launch();
		welcome.findViewById(R.id.adview).performClick();
		Intent home = nextStarted();
		assertEquals(MLYTabhostMainActivity.class.getName(), home.getComponent().getClassName());
		// The banner tap passes its link to the tab host as type "link" together with the banner's
		// url.
		assertEquals("link", home.getStringExtra("type"));
		assertEquals(((PPBanners) welcome.findViewById(R.id.adview).getTag()).url, home.getStringExtra("url"));
		// Idling past the whole countdown starts nothing more, so the tap must have stopped the
		// countdown; otherwise the host would start a second time.
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		assertNull(nextStarted());
	}

	@Test
	public void guideShowsOnTheFirstRunOnly() throws Exception {
		MLYWelcomePageActivity welcome = launch();
		Intent guideIntent = nextStarted();
		assertEquals(MLYGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		// On the guide path the countdown row is hidden.
		assertEquals(View.GONE, welcome.findViewById(R.id.rl_time).getVisibility());

		MLYGuideActivity guide = Robolectric.buildActivity(MLYGuideActivity.class, guideIntent).setup().get();
		View start = guide.findViewById(R.id.guide_btn);
		// The start button is hidden until the guide reaches page index 3.
		assertEquals(View.GONE, start.getVisibility());
		((ViewPager) guide.findViewById(R.id.guide_viewpager)).setCurrentItem(3);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		// The guide's start button opens the tab host.
		assertEquals(MLYTabhostMainActivity.class.getName(), nextStarted().getComponent().getClassName());

		// the next start shows the welcome banner instead of the guide
		welcome = launch();
		// Nothing in this test set the version preference, so the first run itself must have
		// recorded it for the banner to show now.
		assertEquals("3S", ((TextView) welcome.findViewById(R.id.time)).getText().toString());
		assertNull(nextStarted());
	}
}
