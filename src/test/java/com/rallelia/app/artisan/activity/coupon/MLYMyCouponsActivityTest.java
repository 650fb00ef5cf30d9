/*
 * Covers the coupon screen in three uses and the QR scanner that feeds it. These are browsing
 * coupons by state and exchanging a typed code, choosing a coupon for an unpaid order, and
 * exchanging a scanned code. It also covers the my page scanner opening the scene named in a
 * scanned link. The balance tests import the helpers signedIn, myPage and open from here. An image
 * is given to the scanner by writing a QR PNG and naming it in the stub.scan.image property. A
 * scan failure is seen by registering this test on PPBusProvider and counting MLYScanFailEvent in
 * mScanFails.
 */
package com.rallelia.app.artisan.activity.coupon;

import static com.rallelia.app.artisan.activity.mine.user.MLYSigninActivityTest.dialogMessage;
import static com.rallelia.app.artisan.activity.mine.user.MLYSigninActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.mine.MLYMyActivity;
import com.rallelia.app.artisan.activity.pay.MLYGoodsPayActivity;
import com.rallelia.app.artisan.bean.PPOrderBean;
import com.rallelia.app.artisan.bean.PPUserCoupon;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.events.MLYScanFailEvent;
import com.zbar.lib.PPScanActivity;
import com.zbar.lib.encode.EncodingHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;
import stubserver.StubServer;

public class MLYMyCouponsActivityTest extends AppTestCase {

	/**
	 * Counts scan-fail events received while this instance is registered on the bus; only the last
	 * test reads it.
	 */
	private int mScanFails;

	@Before
	public void freshData() throws Exception {
		StubServer.start(StubServer.port());
		// Each test starts with the server started and user 1 signed in.
		signedIn();
	}

	/** Signs in as user 1 with the user's info loaded, as the app has it after a sign-in. */
	public static void signedIn() throws InterruptedException {
		signIn();
		((NailApplication) RuntimeEnvironment.getApplication()).getUserInfo(null);
		// The user info arrives later, so runOn is repeated until is_pay_pwd is filled, at most
		// ten rounds; the loop can end with it still null.
		for (int i = 0; i < 10 && Common.gUser.is_pay_pwd == null; i++) {
			runOn();
		}
	}

	/** The "my" tab's page, as the tab host shows it. */
	public static MLYMyActivity myPage() throws InterruptedException {
		// Started with no extras.
		return start(MLYMyActivity.class, null);
	}

	public static <T extends Activity> T open(Intent intent, Class<T> cls) throws InterruptedException {
		// Fails fast if the intent targets another class, then builds and sets up the screen and
		// runs runOn once before returning it.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		runOn();
		return activity;
	}

	/** The coupon titles of the rows of the list, as its adapter draws them. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Rows are drawn fresh from the adapter with footers left out, and only each row's
		// coupon_title text is kept.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.coupon_title)).getText().toString());
		}
		return titles;
	}

	/** The list of the tab page chosen. */
	static ListView shownList(MLYMyCouponsActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page in view is the child whose left edge equals the current item times the
			// pager width; for item 1 in a 480-wide pager that is left 480.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return (ListView) pager.getChildAt(i).findViewById(R.id.listview);
			}
		}
		// Thrown when no child sits at the expected offset.
		throw new AssertionError("no page in view");
	}

	static void exchange(MLYMyCouponsActivity activity, String code) throws InterruptedException {
		// The code is typed into edit_coupon and exchange is clicked, then runOn lets the answer
		// arrive before any assertion.
		type(activity, R.id.edit_coupon, code);
		activity.findViewById(R.id.exchange).performClick();
		runOn();
	}

	/** Lets the scanner's camera see a QR code of text (the stand-in reads the image that stub.scan.image names). */
	static void showTheCamera(String text) throws Exception {
		File file = File.createTempFile("scan", ".png");
		// The temp file is removed when the JVM exits, and the property keeps pointing at it until
		// it is set again.
		file.deleteOnExit();
		// 240 is the size argument passed to EncodingHandler.createQRCode.
		Bitmap bitmap = EncodingHandler.createQRCode(text, 240);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.setProperty("stub.scan.image", file.getPath());
	}

	private static List<String> cdkeys() {
		// The _cdkey of every coupon row held by user 1, used to tell whether an exchange stored a
		// code.
		List<String> keys = new ArrayList<String>();
		for (Map<String, Object> coupon : Db.where("coupon", "user_id", "1")) {
			keys.add(Db.str(coupon, "_cdkey"));
		}
		return keys;
	}

	@Test
	public void couponsByStateAndExchangeACode() throws Exception {
		myPage().findViewById(R.id.button_my_coupon).performClick();
		MLYMyCouponsActivity activity = open(nextStarted(), MLYMyCouponsActivity.class);
		assertEquals("[美甲8.5折券, 10元现金券]", titles(shownList(activity)).toString());
		// button_call_other switches to the second state's tab, so shownList reads a different
		// page.
		activity.findViewById(R.id.button_call_other).performClick();
		runOn();
		assertEquals("[满100减15, 20元现金券]", titles(shownList(activity)).toString());

		// WELCOME20 is a valid code. After a success the field is cleared and the new coupon heads
		// the first tab's list.
		exchange(activity, "WELCOME20");
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) activity.findViewById(R.id.edit_coupon)).getText().toString());
		activity.findViewById(R.id.button_call_self).performClick();
		runOn();
		assertEquals("[新人礼券, 美甲8.5折券, 10元现金券]", titles(shownList(activity)).toString());
	}

	@Test
	public void anEmptyOrUnknownCodeIsRefused() throws Exception {
		MLYMyCouponsActivity activity = start(MLYMyCouponsActivity.class, null);
		// An empty code is refused with a dialog, and an unknown code with a toast.
		exchange(activity, "");
		assertEquals("请输入合法兑换码", dialogMessage());
		exchange(activity, "NOSUCHCODE");
		assertEquals("兑换失败:兑换码无效", ShadowToast.getTextOfLatestToast());
		// Still 2 titles, so neither attempt added a coupon.
		assertEquals(2, titles(shownList(activity)).size());
	}

	@Test
	public void pickACouponForAnOrderOrNone() throws Exception {
		// an unpaid order of 168.00 for a nail service
		Map<String, Object> unpaid = Db.copy(Db.find("order", "order_id", "1"));
		// A copy of order 1 becomes order 2 with pay_stat and order_stat set to 0, giving the
		// screen an unpaid 168.00 order to match coupons against.
		unpaid.put("order_id", "2");
		unpaid.put("pay_stat", "0");
		unpaid.put("order_stat", "0");
		Db.list("order").add(unpaid);
		Bundle extras = new Bundle();
		PPOrderBean order = new PPOrderBean();
		// The bean carries only order_id.
		order.order_id = "2";
		extras.putSerializable("order", order);
		MLYMyCouponsActivity activity = start(MLYMyCouponsActivity.class, extras);
		// With an order passed, the screen is in choose mode: the all-coupons layout is hidden and
		// the don't-use mark is shown.
		assertEquals(View.GONE, activity.findViewById(R.id.all_coupon_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.donot_use_coupon_choose).getVisibility());
		ListView list = (ListView) activity.findViewById(R.id.listview_coupon);
		// the largest saving first: 15% of 168.00, then 10.00
		assertEquals("[美甲8.5折券, 10元现金券]", titles(list).toString());
		long time = SystemClock.uptimeMillis();
		// Only an ACTION_UP is sent to row 0. The screen takes it as the pick, sets RESULT_OK with
		// that coupon and finishes.
		list.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		PPUserCoupon coupon = (PPUserCoupon) shadow.getResultIntent().getSerializableExtra("coupon");
		// Coupon 2 is the discount coupon, worth 25.20 here (168.00 × 0.15), against 10.00 for the
		// cash coupon.
		assertEquals("2", coupon.coupon_id);
		assertTrue(activity.isFinishing());

		// with a coupon chosen before, "don't use" is not marked; choosing it gives no coupon back
		extras.putSerializable("current_coupon", coupon);
		// The same extras now include current_coupon, so the don't-use mark is hidden. Clicking
		// don't-use still returns RESULT_OK, but with no coupon extra.
		activity = start(MLYMyCouponsActivity.class, extras);
		assertEquals(View.GONE, activity.findViewById(R.id.donot_use_coupon_choose).getVisibility());
		activity.findViewById(R.id.donot_use_coupon).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent().getSerializableExtra("coupon"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void scanACodeToExchangeIt() throws Exception {
		MLYMyCouponsActivity activity = start(MLYMyCouponsActivity.class, null);
		activity.findViewById(R.id.button_scan).performClick();
		// The scanner is started for a result, with from set to MLYMyCouponsActivity.
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("MLYMyCouponsActivity", scan.intent.getStringExtra("from"));
		showTheCamera("NAIL50");
		ActivityController<PPScanActivity> scanner = Robolectric.buildActivity(PPScanActivity.class, scan.intent);
		// The calling activity must be set before setup, because the scanner reads the code and
		// finishes during setup.
		shadowOf(scanner.get()).setCallingActivity(new ComponentName(activity, MLYMyCouponsActivity.class));
		scanner.setup();
		assertTrue(scanner.get().isFinishing());
		// Robolectric does not deliver results between activities, so the scanner's result code
		// and intent are handed back by hand.
		shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner.get()).getResultCode(),
				shadowOf(scanner.get()).getResultIntent());
		runOn();
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		// NAIL50 adds the 50-off coupon, which is listed first.
		assertEquals("[美甲满200减50, 美甲8.5折券, 10元现金券]", titles(shownList(activity)).toString());
	}

	@Test
	public void scanAtMyPageOpensTheSceneOfTheCode() throws Exception {
		// A link with scene_id 105 and a code makes the my page scanner exchange the code itself,
		// with no coupon screen opened.
		showTheCamera("http://jump.example?scene_id=105&code=WELCOME20");
		myPage().findViewById(R.id.button_qrcode).performClick();
		PPScanActivity scanner = open(nextStarted(), PPScanActivity.class);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		// Checked against user 1's stored coupons, not against a screen.
		assertTrue(cdkeys().contains("WELCOME20"));
		assertTrue(scanner.isFinishing());

		// Scene 109 starts the goods payment screen with order_goods_id taken from the link.
		showTheCamera("http://jump.example?scene_id=109&order_goods_id=1");
		myPage().findViewById(R.id.button_qrcode).performClick();
		open(nextStarted(), PPScanActivity.class);
		Intent goods = nextStarted();
		assertEquals(MLYGoodsPayActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("1", goods.getStringExtra("order_goods_id"));
	}

	/**
	 * Receives the fail event while this instance is registered on PPBusProvider.
	 */
	public void onEvent(MLYScanFailEvent event) {
		mScanFails++;
	}

	@Test
	public void aCodeNamingNoSceneCantBeRead() throws Exception {
		// A bare code with no scene cannot be handled by the my page scanner, which shows an error
		// dialog and stays open.
		showTheCamera("NAIL50");
		myPage().findViewById(R.id.button_qrcode).performClick();
		PPScanActivity scanner = open(nextStarted(), PPScanActivity.class);
		assertEquals("无法解码此图片", dialogMessage());
		assertFalse(scanner.isFinishing());
		assertNull(nextStarted());
		// Registered only around the dialog click and unregistered in finally, so a failed
		// assertion cannot leave this test on the shared bus.
		PPBusProvider.getInstance().register(this);
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			runOn();
		} finally {
			PPBusProvider.getInstance().unregister(this);
		}
		// Exactly one fail event follows the OK click, and NAIL50 was not exchanged.
		assertEquals(1, mScanFails);
		assertFalse(cdkeys().contains("NAIL50"));
	}
}
