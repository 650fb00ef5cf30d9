package com.rallelia.app.artisan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The start command (see README), not a test: surefire runs it only when named with -Dtest=AppLauncher.
 * Starts the server stand-in, launches the manifest's MAIN/LAUNCHER activity as Android does, runs the
 * main looper on, follows each screen that the showing one starts, and prints the screen with its
 * visible texts and a PNG of its window. -Dclicks=step1,step2 then does those steps in turn, as a person would,
 * each on the screen then showing: "id" clicks the view with that R.id name (on a ViewPager: turns to the next
 * page), "id=text" types text into it, "id#n" taps row n of that list or grid, "back" presses back. Views of
 * the dialog showing come first; button1 and button2 are a dialog's positive and negative buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start(Integer.getInteger("port", 0));
		System.setProperty("artisan.server", StubServer.url());
	}

	private Activity mActivity;
	private final List<Activity> mOpened = new ArrayList<Activity>();

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		mActivity = open(launch);
		runOn();
		show(0);
		String clicks = System.getProperty("clicks", "");
		int shot = 1;
		for (String step : clicks.split(",")) {
			if (step.isEmpty()) {
				continue;
			}
			// "back" presses back, "id=text" types text into a field, "id#n" taps row n of a list or grid, "id" clicks the view
			if (step.equals("back")) {
				mActivity.onBackPressed();
				runOn();
				show(shot++);
				continue;
			}
			String[] typed = step.split("=", 2);
			String[] row = typed[0].split("#", 2);
			String name = row[0];
			int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
			if (id == 0) {
				// a dialog's own buttons: button1 (positive), button2 (negative)
				id = app.getResources().getIdentifier(name, "id", "android");
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
			if (view == null) {
				view = mActivity.getWindow().getDecorView().findViewById(id);
			}
			if (view == null && mActivity instanceof ActivityGroup) {
				view = ((ActivityGroup) mActivity).getLocalActivityManager().getCurrentActivity().findViewById(id);
			}
			System.out.println("step: " + step + (view == null ? " (not on this screen)" : ""));
			if (view == null) {
				continue;
			} else if (typed.length == 2) {
				((TextView) view).setText(typed[1]);
			} else if (row.length == 2) {
				AdapterView<?> list = (AdapterView<?>) view;
				int position = Integer.parseInt(row[1]);
				list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
						list.getItemIdAtPosition(position));
			} else if (view instanceof ViewPager) {
				((ViewPager) view).setCurrentItem(((ViewPager) view).getCurrentItem() + 1);
			} else {
				view.performClick();
			}
			runOn();
			show(shot++);
		}
	}

	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		mOpened.add(activity);
		return activity;
	}

	/** Lets the server's answers arrive and the screens' timers run, following each screen started. */
	private void runOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				mActivity = open(next);
			}
			// a screen that finished goes back to the one under it
			while (mActivity.isFinishing() && mOpened.size() > 1) {
				mOpened.remove(mActivity);
				mActivity = mOpened.get(mOpened.size() - 1);
			}
		}
	}

	private void show(int step) throws Exception {
		View root = mActivity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("screen: " + mActivity.getClass().getName());
		System.out.println("texts: " + texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			List<String> dialogTexts = new ArrayList<String>();
			collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
			System.out.println("dialog: " + dialogTexts);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String png = "target/screen-" + step + ".png";
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("png: " + png);
	}

	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
