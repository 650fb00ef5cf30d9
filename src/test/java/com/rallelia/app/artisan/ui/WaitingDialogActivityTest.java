/*
 * Checks the waiting dialog screen that WaitingDialogActivity.displayDialog starts. The screen
 * keeps an animation on its loading image until the static closeDialog finishes it. A second test
 * checks that the compiled R ids match the ids the packaged resources resolve by name.
 */
package com.rallelia.app.artisan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.rallelia.app.artisan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WaitingDialogActivityTest {

	/**
	 * displayDialog is given a caller. The intent it starts is read back and used to build the
	 * dialog activity, so the dialog gets exactly the extras the app would give it.
	 */
	private Activity startFromDisplayDialog() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		WaitingDialogActivity.displayDialog(caller);
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(WaitingDialogActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WaitingDialogActivity.class, intent).setup().get();
	}

	@Test
	public void showsSpinningImageUntilClosed() {
		Activity activity = startFromDisplayDialog();
		ImageView image = (ImageView) activity.findViewById(R.id.image_loading);
		assertNotNull(image.getAnimation());
		// closeDialog takes no activity, yet the instance shown here must be finishing afterwards.
		WaitingDialogActivity.closeDialog();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void resourceIdsAreThoseOfRJava() {
		// getIdentifier looks names up in the packaged resources, so its equality with the R
		// fields ties R.java to those resources.
		Application app = RuntimeEnvironment.getApplication();
		String pkg = app.getPackageName();
		assertEquals(R.layout.layout_activity_waiting_dialog,
				app.getResources().getIdentifier("layout_activity_waiting_dialog", "layout", pkg));
		assertEquals(R.id.image_loading, app.getResources().getIdentifier("image_loading", "id", pkg));
	}
}
