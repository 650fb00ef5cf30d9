/*
 * Steps through the settings screen. The area and about buttons each start their screen, and the
 * update check reports the current version as the newest in an alert. The call button asks in an
 * alert whose positive button then starts a tel: intent for Common.SERVICES_PHONE_NUMBER.
 */
package com.rallelia.app.artisan.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MLYSettingActivityTest extends AppTestCase {

	private static String dialogMessage() {
		// Reads the newest alert dialog's message, which is how both the update check and the call
		// prompt are checked.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Each setting opens its screen; the update check says the app is the newest; the service call dials. */
	@Test
	public void settingsOpenTheirScreensCheckTheVersionAndCall() throws Exception {
		Activity settings = start(MLYSettingActivity.class, null);
		settings.findViewById(R.id.button_area).performClick();
		assertEquals(MLYServiecesRangeActivity.class.getName(), nextStarted().getComponent().getClassName());
		settings.findViewById(R.id.button_about).performClick();
		assertEquals(MLYAboutActivity.class.getName(), nextStarted().getComponent().getClassName());

		settings.findViewById(R.id.button_update).performClick();
		runOn();
		assertEquals("当前版本3.4.1,已经是最新版本", dialogMessage());

		settings.findViewById(R.id.button_call).performClick();
		assertEquals("咨询投诉，可拨打客服电话\n" + Common.SERVICES_PHONE_NUMBER, dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runOn();
		Intent call = nextStarted();
		assertEquals("tel:" + Common.SERVICES_PHONE_NUMBER, call.getDataString());
	}
}
