/*
 * Checks the saved-address screens and the map page that adds an address, against the stub server
 * and database. The helpers read a row's address text and selected mark, open a row's menu and
 * choose one of its entries, and fake a one-second press on the map. The tests cover two
 * overlapping reloads, adding an address found by search and then making it the default and
 * deleting the old default, picking a place by long press, an unknown place that can't be saved
 * along with an empty search, and an address picked for an order coming back to the form and the
 * booking tab. Screens the app starts are built by hand with open, and their results are handed
 * back with receiveResult.
 */
package com.rallelia.app.artisan.activity.address;

import static com.rallelia.app.artisan.activity.appointment.MLYAppointmentActivityTest.assertNext;
import static com.rallelia.app.artisan.activity.appointment.MLYAppointmentActivityTest.clickRow;
import static com.rallelia.app.artisan.activity.appointment.MLYAppointmentActivityTest.open;
import static com.rallelia.app.artisan.activity.appointment.MLYAppointmentActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYNailActivity;
import com.rallelia.app.artisan.activity.appointment.MLYAppointmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

public class MLYMyAddressesActivityTest extends AppTestCase {

	private static String address(ListView list, int position) {
		// getChildAt indexes only the rows that are laid out, so a position matches the list
		// position only while every row is visible.
		return ((TextView) list.getChildAt(position).findViewById(R.id.address)).getText().toString();
	}

	private static boolean marked(ListView list, int position) {
		return list.getChildAt(position).findViewById(R.id.image_selected).getVisibility() == View.VISIBLE;
	}

	/** Chooses an entry of the dialog that a tap on an address opens. */
	private static void choose(ListView list, int position, int item) throws InterruptedException {
		// The row tap opens a menu dialog; the tests use item 0 to make an address the default and
		// item 1 to delete it.
		clickRow(list, position);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(item);
		runOn();
	}

	/** Presses the map at an offset from its middle for a second, as a finger does. */
	private static void longPress(View map, float dx, float dy) throws InterruptedException {
		// The touches go to the first child of the map view, at its centre shifted by the given
		// pixel offset.
		View surface = ((ViewGroup) map).getChildAt(0);
		float x = surface.getWidth() / 2f + dx;
		float y = surface.getHeight() / 2f + dy;
		// Both events share the same down time and the up event is stamped later, so the pair
		// reads as one press.
		long down = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Running queued work between down and up is what lets the press count as long before the
		// finger lifts.
		runOn();
		surface.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		runOn();
	}

	@Test
	public void twoReloadsAtOnceListEachAddressOnce() throws Exception {
		signIn();
		final List<Object> answers = new ArrayList<Object>();
		// Only the one-argument onFinish collects answers; the other callbacks are left empty.
		NailApplication.OnRequestListener listener = new NailApplication.OnRequestListener() {
			public void onFinish(Object object) {
				answers.add(object);
			}

			public void onFinish(Object object, boolean forceReload) {
			}

			public void onFail(Object object, int code) {
			}
		};
		NailApplication app = (NailApplication) RuntimeEnvironment.getApplication();
		// Two forced reloads are started before either one has answered.
		app.requestFaverAddress(true, listener);
		app.requestFaverAddress(true, listener);
		runOn();
		// Both callers get an answer, and the second one holds exactly as many addresses as user 1
		// has in the database, with none listed twice.
		assertEquals(2, answers.size());
		assertEquals(Db.where("address", "user_id", "1").size(), ((List<?>) answers.get(1)).size());
	}

	@Test
	public void addAnAddressFoundBySearchMakeItDefaultAndDeleteTheOld() throws Exception {
		signIn();
		MLYMyAddressesActivity addresses = start(MLYMyAddressesActivity.class, null);
		ListView list = (ListView) addresses.findViewById(R.id.listview);
		assertEquals("[默认地址] 广州市天河区天河路385号太古汇", address(list, 0));
		// The count before adding; the new address is expected at this index, at the end of the
		// list.
		int count = list.getCount();

		addresses.findViewById(R.id.add).performClick();
		Intent add = nextStarted();
		assertNext(MLYAddAddressActivity.class, add);
		Activity map = open(add);
		// The map page opens on the address of the stub location.
		assertEquals("广州市天河区天河路208号", text(map, R.id.edit_location));
		map.findViewById(R.id.edit_location).performClick();
		Intent search = nextStarted();
		assertNext(MLYSearchAddressActivity.class, search);
		Activity searching = open(search);
		((EditText) searching.findViewById(R.id.edit_search)).setText("北京路");
		runOn();
		ListView found = (ListView) searching.findViewById(R.id.search_listview);
		assertEquals(1, found.getCount());
		clickRow(found, 0);
		// The search screen's result is handed to the map page by hand, as Android would when the
		// search screen finishes.
		shadowOf(map).receiveResult(search, shadowOf(searching).getResultCode(), shadowOf(searching).getResultIntent());
		assertEquals("广州市越秀区北京路", text(map, R.id.edit_location));
		assertEquals("北京路步行街", text(map, R.id.edit_address));
		map.findViewById(R.id.button_ok).performClick();
		runOn();
		// Confirming on the map page saves the address on the server before the list hears of it.
		assertEquals("添加地址成功", ShadowToast.getTextOfLatestToast());
		// The map page's result goes back to the address list the same way, and the list then
		// reloads.
		shadowOf(addresses).receiveResult(add, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		runOn();
		// the new address is the last one, and the one the app now uses
		assertEquals(count + 1, list.getCount());
		// The row shows the location and the street address joined with no space between them.
		assertEquals("广州市越秀区北京路北京路步行街", address(list, count));
		assertTrue(marked(list, count));
		Map<String, Object> added = Db.find("address", "address", "北京路步行街");
		// The coordinates are those of the place the search found.
		assertEquals("23.1316 113.2761", Db.str(added, "latitude") + " " + Db.str(added, "longitude"));

		// Making the new row the default moves the default prefix to it and takes it off row 0.
		choose(list, count, 0);
		assertEquals("设置默认地址成功", ShadowToast.getTextOfLatestToast());
		assertEquals("广州市天河区天河路385号太古汇", address(list, 0));
		assertEquals("[默认地址] 广州市越秀区北京路北京路步行街", address(list, count));

		// Deleting row 0 removes the old address, which is address_id 1 in the database, so the
		// count drops back.
		choose(list, 0, 1);
		assertEquals(count, list.getCount());
		assertNull(Db.find("address", "address_id", "1"));
	}

	/** A long press on the map names the place pressed, and that place is saved. */
	@Test
	public void aLongPressOnTheMapPicksThePlace() throws Exception {
		signIn();
		Activity map = start(MLYAddAddressActivity.class, null);
		// On opening, the map page shows a hint about long-pressing.
		assertEquals("长按可以选中目标地点", ShadowToast.getTextOfLatestToast());
		assertEquals("广州市天河区天河路208号", text(map, R.id.edit_location));
		// 8 m a pixel at zoom 15: some 700 m north and 150 m east of 天河城 is 天河体育中心
		longPress(map.findViewById(R.id.mapview), 19, -88);
		assertEquals("广州市天河区天河路299号", text(map, R.id.edit_location));
		map.findViewById(R.id.button_ok).performClick();
		runOn();
		Map<String, Object> added = Db.find("address", "location", "广州市天河区天河路299号");
		// The saved coordinates are those of the pressed point, not of the starting location.
		assertEquals("23.1448 113.3308", Db.str(added, "latitude") + " " + Db.str(added, "longitude"));
	}

	/** Where the map search knows no place there is nothing to save, and a search for nothing lists nothing. */
	@Test
	public void anUnknownPlaceIsNotSaved() throws Exception {
		signIn();
		// This latitude is a place the stub map search has nothing for. The page reads it only
		// while starting, so it is cleared in finally even if the start fails.
		System.setProperty("stub.location.lat", "30.0");
		Activity map;
		try {
			map = start(MLYAddAddressActivity.class, null);
		} finally {
			System.clearProperty("stub.location.lat");
		}
		// The failed lookup is reported as soon as the page opens.
		assertEquals("抱歉，未能找到结果", ShadowToast.getTextOfLatestToast());
		int addresses = Db.list("address").size();
		// With no place found, OK saves nothing and shows the incomplete-address toast; the number
		// of rows stays the same.
		map.findViewById(R.id.button_ok).performClick();
		runOn();
		assertEquals("地址信息不完整,请重新获取并保存", ShadowToast.getTextOfLatestToast());
		assertEquals(addresses, Db.list("address").size());

		map.findViewById(R.id.edit_location).performClick();
		Activity searching = open(nextStarted());
		((EditText) searching.findViewById(R.id.edit_search)).setText("不存在的地方");
		runOn();
		// A search that matches nothing shows the empty-result toast and leaves the list empty.
		assertEquals("检索结果为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) searching.findViewById(R.id.search_listview)).getCount());
	}

	/** An address picked for the order comes back to it, and the booking tab hears of it too. */
	@Test
	public void aPickedAddressComesBackToTheBooking() throws Exception {
		signIn();
		MLYAppointmentActivity tab = start(MLYAppointmentActivity.class, null);
		// Nail service is chosen on the tab before the artisan page is opened from it.
		tab.findViewById(R.id.button_nail).performClick();
		runOn();
		tab.findViewById(R.id.nail).performClick();
		Intent page = nextStarted();
		assertNext(MLYNailActivity.class, page);
		open(page).findViewById(R.id.button_order).performClick();
		Activity form = open(nextStarted());
		form.findViewById(R.id.order_location).performClick();
		Intent pick = nextStarted();
		// justSelect puts the address list in pick mode: a row tap returns the address and
		// finishes the list instead of opening the menu.
		assertTrue(pick.getBooleanExtra("justSelect", false));
		Activity addresses = open(pick);
		clickRow((ListView) addresses.findViewById(R.id.listview), 0);
		assertTrue(addresses.isFinishing());
		shadowOf(form).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("广州市天河区天河路385号太古汇", text(form, R.id.order_location));
		// The tab's location field changed too, though no result was handed to the tab.
		assertEquals("广州市天河区天河路385号太古汇", text(tab, R.id.edit_location));
	}
}
