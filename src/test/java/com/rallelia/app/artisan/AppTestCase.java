package com.rallelia.app.artisan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.rallelia.app.artisan.bean.PPUser;
import com.rallelia.app.artisan.util.HttpConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/**
 * Base of the job tests: the server stand-in behind HttpConnection (fresh seed data for each test class, on the
 * port that SERVER_URL was first pointed at), and helpers that start screens and run the main looper on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	private static int sPort;

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start(sPort);
		sPort = StubServer.port();
		System.setProperty("artisan.server", StubServer.url());
		// HttpConnection may have read the setting already, in an earlier test class of this sandbox.
		HttpConnection.SERVER_URL = StubServer.url();
	}

	@Before
	public void signedOut() {
		Common.gUser = null;
	}

	/** Answers and images still on their way reach this test's screens, not the start of the next test. */
	@After
	public void letLateWorkArrive() throws InterruptedException {
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
	}

	/** Lets the server's answers arrive and the screens' timers run. */
	protected static void runOn() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(30);
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Bundle extras) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		runOn();
		return activity;
	}

	/** The phone puts the app's process in front of the user or behind other apps. */
	public static void inFront(boolean front) {
		ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
			process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					: ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		}
	}

	/** The phone's connection switches, with the broadcast Android sends then. */
	public static void connect(boolean connected) {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** A tap on a pushed notification, as the push service broadcasts it. */
	public static void pushClicked(String customContent) {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName())
				.putExtra("custom_content", customContent));
	}

	/** Taps the photo slot at index and picks a gallery image (the gallery, then its crop, answer with the image). */
	protected static void pickPhoto(Activity activity, int index) throws InterruptedException {
		((LinearLayout) activity.findViewById(R.id.photo_container)).getChildAt(index).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/" + index));
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, picked);
		runOn();
	}

	/** The visible texts under view, in order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				texts.add(((TextView) view).getText().toString());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return texts;
	}

	/** The next screen that the app started, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Signs in as the seeded user 1 (13800000001), as a saved sign-in does at start. */
	protected static void signIn() {
		PPUser user = new PPUser();
		user.user_id = "1";
		user.token = "test-token-1";
		user.mobile = "13800000001";
		user.nickname = "小美";
		Common.gUser = user;
	}
}
