/*
 * Drives the daily check-in from the profile screen under Robolectric. A signed-in user with 120
 * points reaches the check-in screen through the profile's registration button and checks in once.
 * The test then expects the check-in screen, the profile screen behind it and the stored
 * user_point all to show 125. A second check-in screen opened the same day still lets the button
 * be tapped, and the refusal must leave the score as it was.
 */
package com.rallelia.app.artisan.activity.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.Lists;
import com.rallelia.app.artisan.activity.mine.MLYMyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

public class MLYCheckinActivityTest extends AppTestCase {

	private static String text(MLYCheckinActivity checkin, int id) {
		return ((TextView) checkin.findViewById(id)).getText().toString();
	}

	@Test
	public void checkInOnceADayForPoints() throws Exception {
		signIn();
		Common.gUser.nickname = "小美";
		Common.gUser.user_point = "120";
		MLYMyActivity my = start(MLYMyActivity.class, null);
		my.findViewById(R.id.button_registration).performClick();
		// Building from the intent the button started runs the screen with whatever extras the
		// profile put in, and setup() takes it through create, start and resume.
		MLYCheckinActivity checkin = Robolectric.buildActivity(MLYCheckinActivity.class, nextStarted()).setup().get();
		runOn();
		// the last check-in was long ago: the run starts again
		assertEquals("积分：120", text(checkin, R.id.user_score));
		assertEquals("连续签到0天", text(checkin, R.id.user_checkin_times));
		Button button = (Button) checkin.findViewById(R.id.button_checkin);
		button.performClick();
		runOn();
		// The check-in result's message is the first child of the latest dialog's content view,
		// and once runOn returns that dialog is expected to be no longer showing.
		Dialog won = ShadowDialog.getLatestDialog();
		assertEquals("签到成功获得5积分", ((TextView) ((ViewGroup) won.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		assertFalse(won.isShowing());
		assertEquals("今天已签到", button.getText().toString());
		assertFalse(button.isEnabled());
		assertEquals("连续签到1天", text(checkin, R.id.user_checkin_times));
		assertTrue(Lists.withText(checkin.findViewById(R.id.checkin_container), "第1天") != null);
		// 120 + 5 = 125 in the stored user_point, and the profile screen started first must show
		// the same value without being reopened.
		assertEquals("125", Db.str(Db.find("user", "user_id", "1"), "user_point"));
		assertEquals("积分：125", ((TextView) my.findViewById(R.id.user_score)).getText().toString());

		// opened again the same day, the button is left tappable and the server refuses
		checkin = start(MLYCheckinActivity.class, null);
		button = (Button) checkin.findViewById(R.id.button_checkin);
		assertEquals("今天已签到", button.getText().toString());
		button.performClick();
		runOn();
		assertEquals("今天已经签到过了，明天再来吧", ShadowToast.getTextOfLatestToast());
		assertEquals("积分：125", text(checkin, R.id.user_score));
		assertEquals("125", Db.str(Db.find("user", "user_id", "1"), "user_point"));
	}
}
