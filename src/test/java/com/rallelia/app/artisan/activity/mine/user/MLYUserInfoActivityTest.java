/*
 * Checks the profile screen of user 1: changing the nickname, picking and cropping an avatar, and
 * signing out. signedIn signs in and copies the nickname and avatar from Db into the global user,
 * so the screen starts from what the server holds. mUser is that same Db row, so later reads of it
 * show what the server wrote without looking it up again. Sign-out is checked from every side the
 * code touches: the screen finishes, the push row goes, the token is emptied, the global user is
 * cleared and a signout event reaches a watcher on the event bus.
 */
package com.rallelia.app.artisan.activity.mine.user;

import static com.rallelia.app.artisan.activity.mine.user.MLYSigninActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.PPGetUserInfo;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.mine.MLYChangeUserNameActivity;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.events.PPSignoutEvent;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

public class MLYUserInfoActivityTest extends AppTestCase {

	/**
	 * User 1's row in Db, set before each test; changes the server makes show up in it.
	 */
	private Map<String, Object> mUser;

	/** Signed in as user 1, with the profile as the sign-in answer gave it. */
	@Before
	public void signedIn() {
		PPGetUserInfo.userInfo = null;
		// the clock starts again for each test, while Util.isFastDoubleClick keeps the last click's time
		ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
		signIn();
		mUser = Db.find("user", "user_id", "1");
		Common.gUser.nickname = Db.str(mUser, "nickname");
		// The tests later compare against these values, so they must start equal to the Db row.
		Common.gUser.avatar = Db.str(mUser, "avatar");
	}

	private static MLYUserInfoActivity open() throws InterruptedException {
		return start(MLYUserInfoActivity.class, null);
	}

	@Test
	public void changeTheNickname() throws Exception {
		MLYUserInfoActivity info = open();
		assertEquals("13800000001", ((TextView) info.findViewById(R.id.user_phone)).getText().toString());
		info.findViewById(R.id.button_nick).performClick();
		Intent next = nextStarted();
		assertEquals(MLYChangeUserNameActivity.class.getName(), next.getComponent().getClassName());
		// The click only records the start, so the change screen is started by hand with the same
		// extras.
		MLYChangeUserNameActivity change = start(MLYChangeUserNameActivity.class, next.getExtras());
		type(change, R.id.user_name, "小雅");
		change.findViewById(R.id.button_save).performClick();
		runOn();

		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());
		assertEquals("小雅", Db.str(mUser, "nickname"));
		// The still-open profile shows the new name without being reopened.
		assertEquals("小雅", ((TextView) info.findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void pickedAvatarIsSentAsBase64() throws Exception {
		File picked = File.createTempFile("picked", ".png");
		// A real 240 by 240 PNG is written so the screen has an image to read and send; an empty
		// file would give it none.
		ImageIO.write(new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB), "png", picked);
		String before = Db.str(mUser, "avatar");
		MLYUserInfoActivity info = open();
		info.findViewById(R.id.button_logo).performClick();
		// The second item of the choice dialog leads to the gallery, as the ACTION_PICK check
		// below confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// the gallery answers with the picked image, then the crop with it cropped
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The same file answers both the pick and the crop, so the image sent is the one written
		// above.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		runOn();

		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		String avatar = Db.str(mUser, "avatar");
		// Only a change is checked, since the stored avatar value is whatever the server makes of
		// the upload.
		assertNotEquals(before, avatar);
		// The global user takes the server's new value, so other screens show the new avatar.
		assertEquals(avatar, Common.gUser.avatar);
	}

	/**
	 * Records whether any PPSignoutEvent passed on the bus; other events leave the flag as it is.
	 */
	public static class SignoutWatcher {
		boolean mSignedOut;

		public void onEvent(Object event) {
			// The or-assignment keeps the flag true once a signout event is seen, even if other
			// events follow.
			mSignedOut |= event instanceof PPSignoutEvent;
		}
	}

	@Test
	public void signoutUnbindsPushAndClearsTheUser() throws Exception {
		// as at the tab host's start: push started and bound for the signed-in user
		PushManager.startWork(RuntimeEnvironment.getApplication(), 0, "key");
		// runOn lets push finish starting and binding, which stores the channel id and registers
		// it with the server for user 1.
		runOn();
		String channel = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("channel_id", "");
		assertEquals("1", Db.str(Db.find("push", "channel_id", channel), "user_id"));
		SignoutWatcher watcher = new SignoutWatcher();
		// Registered before the click and unregistered after, so the watcher does not stay on the
		// shared bus for later tests.
		PPBusProvider.getInstance().register(watcher);

		MLYUserInfoActivity info = open();
		info.findViewById(R.id.button_signout).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出登录？", shadowOf(ask).getMessage().toString());
		// Nothing is signed out until the positive answer, and runOn then lets the server calls
		// finish.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runOn();
		PPBusProvider.getInstance().unregister(watcher);

		assertTrue(info.isFinishing());
		// No push row is left for the channel, so the server no longer links this device to user
		// 1.
		assertNull(Db.find("push", "channel_id", channel));
		assertEquals("", Db.str(mUser, "_token"));
		assertNull(Common.gUser);
		assertTrue(watcher.mSignedOut);
	}
}
