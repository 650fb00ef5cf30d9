/*
 * Checks the main tab host: switching between its tab pages, what the "mine" tab does when signed
 * out, and the update check that runs when the host starts. The shown helper takes the current
 * tab's page from the host's local activity manager and asserts that its window is the view the
 * tab host displays, so a page counts as shown only when both agree. dialogAfter keeps running
 * queued work until the update check's dialog replaces a given one.
 */
package com.rallelia.app.artisan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TabHost;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.appointment.MLYAppointmentActivity;
import com.rallelia.app.artisan.activity.discovery.MLYDiscoverActivity;
import com.rallelia.app.artisan.activity.mine.MLYMyActivity;
import com.rallelia.app.artisan.activity.mine.user.MLYSigninActivity;
import com.rallelia.app.artisan.activity.mine.user.MLYSignupActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Db;

public class MLYTabhostMainActivityTest extends AppTestCase {

	/** The dialog that the update check shows after previous, once the server has answered. */
	private static AlertDialog dialogAfter(AlertDialog previous) throws InterruptedException {
		// The loop stops after ten rounds: if the server never answers, the previous dialog comes
		// back and the test fails instead of hanging.
		for (int i = 0; i < 10 && ShadowAlertDialog.getLatestAlertDialog() == previous; i++) {
			runOn();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The tab page that the host shows. */
	private static Activity shown(MLYTabhostMainActivity host) {
		TabHost tabs = (TabHost) host.findViewById(R.id.tabhost);
		// A tab's tag is the id under which the local activity manager keeps that tab's page.
		Activity page = host.getLocalActivityManager().getActivity(tabs.getCurrentTabTag());
		// Fails fast if the tab host shows some other view than the page's window.
		assertSame(page.getWindow().getDecorView(), tabs.getCurrentView());
		return page;
	}

	@Test
	public void tabsSwitchAndMineAsksASignedOutUserToSignUpThenSignIn() throws Exception {
		Common.gUser = null;
		MLYTabhostMainActivity host = start(MLYTabhostMainActivity.class, null);
		TabHost tabs = (TabHost) host.findViewById(R.id.tabhost);
		// The home tab's page is the first one shown.
		assertTrue(shown(host) instanceof MLYMainActivity);
		host.findViewById(R.id.main_tab_artist).performClick();
		assertTrue(shown(host) instanceof MLYAppointmentActivity);
		host.findViewById(R.id.main_tab_nail).performClick();
		assertTrue(shown(host) instanceof MLYDiscoverActivity);

		// Signed out, the first tap on "mine" opens sign-up and leaves the previous tab current.
		host.findViewById(R.id.main_tab_my).performClick();
		assertEquals(MLYSignupActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("nail", tabs.getCurrentTabTag());
		// A second tap, still signed out, opens sign-in instead.
		host.findViewById(R.id.main_tab_my).performClick();
		assertEquals(MLYSigninActivity.class.getName(), nextStarted().getComponent().getClassName());

		signIn();
		// a saved sign-in has the nickname that the "mine" page shows
		Common.gUser.nickname = "小美";
		// Once signed in, the same tab shows the "mine" page itself.
		host.findViewById(R.id.main_tab_my).performClick();
		assertTrue(shown(host) instanceof MLYMyActivity);
		host.findViewById(R.id.main_tab_home).performClick();
		assertEquals("home", tabs.getCurrentTabTag());
	}

	@Test
	public void updateCheckOffersTheNewerVersionAndAForcedOneCanOnlyQuit() throws Exception {
		Map<String, Object> latest = Db.obj("app_version");
		// The test relies on 3.5.0 being newer than the installed version name, so the check
		// offers it.
		latest.put("version", "3.5.0");
		MLYTabhostMainActivity host = start(MLYTabhostMainActivity.class, null);
		// null means no dialog was showing before the host started.
		AlertDialog offer = dialogAfter(null);
		assertEquals("发现新版本!", shadowOf(offer).getTitle().toString());
		assertEquals(latest.get("des"), shadowOf(offer).getMessage().toString());
		assertEquals("暂不升级", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Declining closes the offer and leaves the app running.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runOn();
		assertFalse(offer.isShowing());
		assertFalse(host.isFinishing());

		// below min_version the update is forced: the dialog can't be cancelled and "退出" closes the app
		latest.put("min_version", "3.5.0");
		// A new host runs the check again; passing the old offer makes the loop wait for the new
		// dialog.
		host = start(MLYTabhostMainActivity.class, null);
		AlertDialog forced = dialogAfter(offer);
		// The forced dialog can't be dismissed with back, so the only choices are its buttons.
		assertFalse(shadowOf(forced).isCancelable());
		assertEquals("升级", forced.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// On the forced dialog, the negative button quits: the host finishes.
		forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runOn();
		assertTrue(host.isFinishing());
	}
}
