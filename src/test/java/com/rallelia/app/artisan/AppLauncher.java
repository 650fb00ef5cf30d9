package com.rallelia.app.artisan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.rallelia.app.artisan.activity.Lists;

import stubserver.StubServer;

/**
 * The start command (see README), not a test: surefire runs it only when named with -Dtest=AppLauncher.
 * Starts the server stand-in, launches the manifest's MAIN/LAUNCHER activity as Android does, and does the
 * host's part as a device would: it follows the screens started in the order started (each gets a parcelled
 * copy of its intent, FLAG_ACTIVITY_CLEAR_TOP finishes the screens it clears), pauses the screen underneath,
 * and hands a finished screen's result to the screen that asked for it. After each step it prints the screen
 * with the visible texts of its windows (dialogs and popups too), the toasts shown and a PNG of its window.
 * -Dclicks=step1,step2 then does those steps in turn, as a person and the phone would (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppLauncher.Starts.class)
public class AppLauncher {

	/** A screen started: who asked for it (null: a receiver or the device) and with which request code (-1: no result). */
	private static class Start {
		final Activity mCaller;
		final Intent mIntent;
		final int mRequestCode;
		ActivityController<? extends Activity> mController;

		Start(Activity caller, Intent intent, int requestCode) {
			mCaller = caller;
			mIntent = intent;
			mRequestCode = requestCode;
		}
	}

	/** Robolectric notes starts newest first and without their caller: this notes them in order, with it. */
	@Implements(Instrumentation.class)
	public static class Starts extends ShadowInstrumentation {
		static final List<Start> STARTED = new ArrayList<Start>();

		@Implementation
		@Override
		protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token,
				Activity target, Intent intent, int requestCode, Bundle options) {
			STARTED.add(new Start(target, intent, requestCode));
			return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start(Integer.getInteger("port", 0));
		System.setProperty("artisan.server", StubServer.url());
	}

	private final Application mApp = RuntimeEnvironment.getApplication();
	/** The app's screens, the one showing last. */
	private final List<Start> mScreens = new ArrayList<Start>();
	/** Requests for a result that wait for another app (gallery, camera, crop). */
	private final List<Start> mWaiting = new ArrayList<Start>();
	private final Intent mLaunch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
	private String mTypedMobile;
	private int mToastsShown;

	@Test
	public void start() throws Exception {
		follow(new Start(null, mLaunch, -1));
		runOn();
		show(0);
		int shot = 1;
		// steps are separated by commas, except those inside a {JSON} step
		for (String step : System.getProperty("clicks", "").split(",(?![^{]*})")) {
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("step: " + step + (doStep(step) ? "" : " (not on this screen)"));
			runOn();
			show(shot++);
		}
	}

	private boolean doStep(String step) throws Exception {
		String[] typed = step.split("=", 2);
		String value = typed.length == 2 ? typed[1] : null;
		ActivityController<? extends Activity> top = top().mController;
		switch (typed[0]) {
		case "back":
			// the key goes to the window in front: a dialog or popup closes, else the screen handles it
			View window = windows().get(0);
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			return true;
		case "home":
		case "front":
			// the app leaves for another one and comes back
			boolean front = step.equals("front");
			AppTestCase.inFront(front);
			if (front) {
				top.restart().resume();
			} else {
				top.pause().stop();
			}
			return true;
		case "relaunch":
			// the app is closed, then started again from its icon; what it stored stays
			top.pause().stop();
			for (Start screen : mScreens) {
				WindowManagerGlobal.getInstance().closeAll(screen.mController.get().getActivityToken(), null, null);
				screen.mController.destroy();
			}
			mScreens.clear();
			follow(new Start(null, mLaunch, -1));
			return true;
		case "unlock":
			mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			mApp.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
			return true;
		case "net":
			AppTestCase.connect(value.equals("on"));
			return true;
		case "push":
			// a tap on a pushed notification, as the push service broadcasts it
			AppTestCase.pushClicked(value);
			return true;
		case "pick":
			// the other app answers with the image: written where the request asks for it, its Uri as the data
			if (mWaiting.isEmpty()) {
				return false;
			}
			Start request = mWaiting.remove(mWaiting.size() - 1);
			File image = new File(value).getAbsoluteFile();
			Uri output = request.mIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (output != null && !image.equals(new File(output.getPath()))) {
				new File(output.getPath()).getParentFile().mkdirs();
				Files.copy(image.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			Intent answer = new Intent().setData(output != null ? output : Uri.fromFile(image));
			shadowOf(request.mCaller).callOnActivityResult(request.mRequestCode, Activity.RESULT_OK, Lists.parcelled(answer));
			return true;
		default:
			return doViewStep(typed[0], value);
		}
	}

	/** "@TEXT" taps the view or row showing TEXT; "id" taps, "id=text" types (on a rating bar: sets the stars), "id#n" taps item n. */
	private boolean doViewStep(String name, String value) {
		String[] item = name.split("#", 2);
		int id = mApp.getResources().getIdentifier(item[0], "id", mApp.getPackageName());
		if (id == 0) {
			// a dialog's own buttons: button1 (positive), button2 (negative)
			id = mApp.getResources().getIdentifier(item[0], "id", "android");
		}
		// what is on the screen first (not a pager's other pages), then what is shown further down
		View view = null;
		for (boolean onScreen : new boolean[] { true, false }) {
			for (View window : windows()) {
				view = view != null ? view : find(window, id, name.startsWith("@") ? name.substring(1) : null, onScreen);
			}
		}
		if (view == null) {
			return false;
		} else if (name.startsWith("@") && !view.getGlobalVisibleRect(new Rect())) {
			// scrolled away: the row or the view that takes the tap
			while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
				view = (View) view.getParent();
			}
			if (view.getParent() instanceof AdapterView) {
				tap((AdapterView<?>) view.getParent(), ((AdapterView<?>) view.getParent()).getPositionForView(view));
			} else {
				touch(view);
			}
		} else if (name.startsWith("@")) {
			touch(view);
		} else if (value != null && view instanceof RatingBar) {
			((RatingBar) view).setRating(Float.parseFloat(value));
		} else if (value != null) {
			if (value.equals("@sms")) {
				// the phone's part: the code that the server sent by SMS to the signed-in or typed number
				value = StubServer.lastSmsCode(Common.gUser != null ? Common.gUser.mobile : mTypedMobile);
			} else if (value.matches("1\\d{10}")) {
				mTypedMobile = value;
			}
			((TextView) view).setText(value);
		} else if (item.length == 2 && view instanceof AdapterView) {
			tap((AdapterView<?>) view, Integer.parseInt(item[1]));
		} else if (item.length == 2) {
			touch(((ViewGroup) view).getChildAt(Integer.parseInt(item[1])));
		} else if (view instanceof ViewPager) {
			((ViewPager) view).setCurrentItem(((ViewPager) view).getCurrentItem() + 1);
		} else {
			touch(view);
		}
		return true;
	}

	/** A finger's tap on the middle of the view, down then up: through its window where it is on the screen. */
	private static void touch(View view) {
		Rect shown = new Rect();
		boolean onScreen = view.getGlobalVisibleRect(shown);
		View target = onScreen ? view.getRootView() : view;
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(now, now, action, onScreen ? shown.exactCenterX() : view.getWidth() / 2f,
					onScreen ? shown.exactCenterY() : view.getHeight() / 2f, 0);
			target.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** Taps row position of a list or grid: on the screen as a finger does, else as the list's click. */
	private static void tap(AdapterView<?> list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row != null && row.getGlobalVisibleRect(new Rect())) {
			touch(row);
		} else {
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
	}

	/** The first shown view under view with that id, or showing that text; onScreen: not scrolled or paged away. */
	private static View find(View view, int id, String text, boolean onScreen) {
		if (!view.isShown() || onScreen && !view.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		if (text == null ? view.getId() == id
				: view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), id, text, onScreen);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The windows of the screen showing, top-most first: its dialogs and popups, then its own. */
	private List<View> windows() {
		List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
		View screen = top().mController.get().getWindow().getDecorView();
		List<View> windows = new ArrayList<View>();
		for (int i = all.size() - 1; i >= 0 && !windows.contains(screen); i--) {
			windows.add(all.get(i));
		}
		return windows;
	}

	/** The screen showing. */
	private Start top() {
		return mScreens.get(mScreens.size() - 1);
	}

	/** Opens a started screen over the one showing, or waits for the other app that a request names. */
	private void follow(Start start) throws Exception {
		if (start.mIntent.getComponent() == null
				|| !start.mIntent.getComponent().getPackageName().equals(mApp.getPackageName())) {
			System.out.println("another app: " + start.mIntent);
			if (start.mRequestCode >= 0) {
				mWaiting.add(start);
			}
			return;
		}
		String cls = start.mIntent.getComponent().getClassName();
		for (int i = 0; (start.mIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i < mScreens.size(); i++) {
			if (mScreens.get(i).mController.get().getClass().getName().equals(cls)) {
				for (Start cleared : mScreens.subList(i, mScreens.size())) {
					cleared.mController.get().finish();
				}
			}
		}
		Start under = mScreens.isEmpty() ? null : top();
		if (under != null) {
			under.mController.pause();
		}
		start.mController = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class),
				Lists.parcelled(start.mIntent)).setup();
		mScreens.add(start);
		if (under != null) {
			under.mController.stop();
		}
	}

	/** Closes a finished screen; the one under the top comes back with the result that it asked for. */
	private void close(Start screen) {
		boolean showing = screen == top();
		mScreens.remove(screen);
		ActivityController<? extends Activity> under = top().mController;
		if (showing) {
			screen.mController.pause();
			under.restart();
		}
		Activity activity = screen.mController.get();
		if (screen.mCaller != null && screen.mRequestCode >= 0 && !screen.mCaller.isFinishing()) {
			shadowOf(screen.mCaller).callOnActivityResult(screen.mRequestCode, shadowOf(activity).getResultCode(),
					Lists.parcelled(shadowOf(activity).getResultIntent()));
		}
		if (showing) {
			under.resume();
			screen.mController.stop();
		}
		// as Android does, the windows that the screen left open close with it
		WindowManagerGlobal.getInstance().closeAll(activity.getActivityToken(), null, null);
		screen.mController.destroy();
	}

	/**
	 * Lets the server's answers arrive and the screens' timers run, following each screen started or finished. The
	 * windows showing are drawn after each 50 ms as a phone draws its frames, so what scrolls on (a pager settling on
	 * its page) moves on with the time.
	 */
	private void runOn() throws Exception {
		// a step takes 1 s, as long on the screens' clock as for the server's answers
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (!top().mController.get().isFinishing()) {
				for (View window : windows()) {
					draw(window);
				}
			}
			while (!Starts.STARTED.isEmpty()) {
				follow(Starts.STARTED.remove(0));
			}
			for (Start screen : new ArrayList<Start>(mScreens)) {
				if (screen.mController.get().isFinishing() && mScreens.size() > 1) {
					close(screen);
				}
			}
		}
	}

	private void show(int step) throws Exception {
		Activity activity = top().mController.get();
		if (activity.isFinishing()) {
			System.out.println("screen: none, the app has closed");
			return;
		}
		System.out.println("screen: " + activity.getClass().getName());
		List<View> windows = windows();
		for (int i = windows.size() - 1; i >= 0; i--) {
			List<String> texts = AppTestCase.texts(windows.get(i));
			texts.removeAll(Collections.singleton(""));
			System.out.println((i == windows.size() - 1 ? "texts: " : "window: ") + texts);
		}
		List<Toast> toasts = shadowOf(mApp).getShownToasts();
		for (; mToastsShown < toasts.size(); mToastsShown++) {
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(mToastsShown)), "text"));
		}
		Bitmap bitmap = draw(activity.getWindow().getDecorView());
		String png = "target/screen-" + step + ".png";
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("png: " + png);
	}

	private static Bitmap draw(View window) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		return bitmap;
	}
}
