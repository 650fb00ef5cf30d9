/*
 * Walks the booking tab through artisan choice, the artisan page and the order form to the pay
 * screen. It also checks the slot rules, the prompts for a missing time or place, hair booked in a
 * shop, a slot booked twice, and booking for a friend picked from the phone's contacts. Its public
 * static helpers are used by other test classes too: text, open, assertNext, pickTomorrowAt,
 * clickRow and names. Results of picker screens are handed back with receiveResult. The @After
 * method resets the static shop list, which would otherwise carry one test's city into later
 * tests. Orders land in the stub database, and the tests check them there.
 */
package com.rallelia.app.artisan.activity.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.Lists;
import com.rallelia.app.artisan.activity.MLYNailActivity;
import com.rallelia.app.artisan.activity.address.MLYHaircutShopAddressActivity;
import com.rallelia.app.artisan.activity.artisan.MLYSelectArtisanActivity;
import com.rallelia.app.artisan.activity.order.MLYContactorEditActivity;
import com.rallelia.app.artisan.activity.order.MLYEditOrderByDirectActivity;
import com.rallelia.app.artisan.activity.pay.MLYOrderPayActivity;
import com.rallelia.app.artisan.bean.PPCity;
import com.rallelia.app.artisan.bean.PPNail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

public class MLYAppointmentActivityTest extends AppTestCase {

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Starts the screen the app asked for, as Android would. */
	public static Activity open(Intent intent) throws Exception {
		// asSubclass throws ClassCastException when the intent names a class that is not an
		// Activity, so a wrong intent fails right here.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Lets the new screen's queued work and server answers finish before the caller reads its
		// views.
		runOn();
		return activity;
	}

	public static void assertNext(Class<?> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	/** In the open slot picker: tomorrow, then the hour (the cells run from 10:00 to 21:00). */
	public static void pickTomorrowAt(int hour) {
		Dialog picker = ShadowDialog.getLatestDialog();
		// date2 is tomorrow's tab in the picker; the slot test uses date1 for today.
		picker.findViewById(R.id.date2).performClick();
		GridView slots = (GridView) picker.findViewById(R.id.gridView);
		// The cell index is the hour minus 10: 15:00 is cell 5 and 21:00 is cell 11.
		slots.performItemClick(slots.getChildAt(hour - 10), hour - 10, 0);
	}

	public static void clickRow(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	public static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Only PPNail items are named, so the result can be shorter than getCount.
			if (list.getItemAtPosition(i) instanceof PPNail) {
				names.add(((PPNail) list.getItemAtPosition(i)).nickname);
			}
		}
		return names;
	}

	/** Signed in, on the booking tab: a nail artisan for tomorrow at that hour; the artisan list that opens. */
	private static Intent nailArtisansForTomorrowAt(int hour) throws InterruptedException {
		signIn();
		// The tab starts on the stub location and on the default city's shops.
		MLYAppointmentActivity tab = start(MLYAppointmentActivity.class, null);
		tab.findViewById(R.id.button_nail).performClick();
		tab.findViewById(R.id.edit_select_time).performClick();
		pickTomorrowAt(hour);
		tab.findViewById(R.id.button_select_nail).performClick();
		// The artisan list's intent is returned without being opened, so a test can open it more
		// than once.
		return nextStarted();
	}

	/** The shops are kept for the app's life; a test that changes city leaves them unloaded again. */
	@After
	public void forgetTheShops() {
		Common.gCurrentCityShopList = null;
	}

	@Test
	public void bookANailArtisanFromTheTab() throws Exception {
		signIn();
		MLYAppointmentActivity tab = start(MLYAppointmentActivity.class, null);
		tab.findViewById(R.id.button_nail).performClick();
		assertEquals("广东省广州市天河区天河路208号", text(tab, R.id.edit_location));
		tab.findViewById(R.id.edit_select_time).performClick();
		pickTomorrowAt(15);
		String time = text(tab, R.id.edit_select_time);
		// The time text is also the assert message, so a failure shows what the field held.
		assertTrue(time, time.endsWith(" 15:00"));
		tab.findViewById(R.id.button_select_nail).performClick();

		Intent next = nextStarted();
		assertNext(MLYSelectArtisanActivity.class, next);
		ListView artisans = (ListView) open(next).findViewById(R.id.listview);
		// The names come in the list's default order for this slot.
		assertEquals("[美甲师Lily, 美甲师Coco, 美甲师Amy]", names(artisans).toString());
		clickRow(artisans, 0);
		next = nextStarted();
		assertNext(MLYNailActivity.class, next);
		open(next).findViewById(R.id.button_order).performClick();
		next = nextStarted();
		assertNext(MLYEditOrderByDirectActivity.class, next);
		Activity form = open(next);
		assertEquals("美甲师Lily", text(form, R.id.artisan_name));
		assertEquals("美甲直约", text(form, R.id.product_name));
		assertEquals("￥68.00", text(form, R.id.product_price));
		assertEquals(time, text(form, R.id.order_time));
		assertEquals("广东省广州市天河区天河路208号", text(form, R.id.order_location));
		assertEquals("13800000001", text(form, R.id.order_phone));

		form.findViewById(R.id.suggest_button).performClick();
		Intent edit = nextStarted();
		assertNext(MLYContactorEditActivity.class, edit);
		Activity contact = open(edit);
		((EditText) contact.findViewById(R.id.order_phone)).setText("13912345678");
		contact.findViewById(R.id.button_confirm).performClick();
		// The contact editor's result is handed back to the form; the new number shows in the
		// suggest field.
		shadowOf(form).receiveResult(edit, shadowOf(contact).getResultCode(), shadowOf(contact).getResultIntent());
		assertEquals("13912345678", text(form, R.id.suggest_phone));

		form.findViewById(R.id.button_confirm).performClick();
		runOn();
		next = nextStarted();
		assertNext(MLYOrderPayActivity.class, next);
		Map<String, Object> order = Db.find("order", "order_id", next.getStringExtra("order_id"));
		assertEquals("1", Db.str(order, "artisan_id"));
		// The first ten characters of the shown time are compared with the date the order stores
		// in book_date, with the hour kept apart in book_hour.
		assertEquals(time.substring(0, 10) + " 15", Db.str(order, "book_date") + " " + Db.str(order, "book_hour"));
		assertEquals("68.00", Db.str(order, "amount_rmb"));
		assertEquals("0", Db.str(order, "order_stat"));
		assertEquals("广东省广州市天河区天河路208号", Db.str(order, "location"));
	}

	@Test
	public void theArtisansToBookSortByTheChosenOrder() throws Exception {
		// Giving artisan 3 the highest order count makes the most-orders sort put that artisan
		// first.
		Db.find("artisan", "artisan_id", "3").put("order_num", "999");
		Activity artisans = open(nailArtisansForTomorrowAt(13));
		// The label of the chosen sort entry is checked, then the order it gives the list.
		assertEquals("接单最多", Lists.choose(artisans, R.id.expandtab_top_view, 0, 2).get(2));
		assertEquals("[美甲师Amy, 美甲师Lily, 美甲师Coco]", Lists.names(artisans, R.id.listview).toString());
	}

	/** The slots of the time picker: today's close as the clock goes on, 21:00 is never open. */
	@Test
	public void todaysSlotsCloseAheadOfTheClock() throws Exception {
		signIn();
		MLYAppointmentActivity tab = start(MLYAppointmentActivity.class, null);
		for (int button : new int[] { R.id.button_nail, R.id.button_haircut }) {
			tab.findViewById(button).performClick();
			runOn();
			// The clock is read just before the picker opens, so the expected slots match what the
			// picker saw unless the hour turns in between.
			Calendar now = Calendar.getInstance();
			tab.findViewById(R.id.edit_select_time).performClick();
			Dialog picker = ShadowDialog.getLatestDialog();
			picker.findViewById(R.id.date1).performClick();
			ListAdapter slots = ((GridView) picker.findViewById(R.id.gridView)).getAdapter();
			int hour = now.get(Calendar.HOUR_OF_DAY);
			for (int i = 10; i <= 21; i++) {
				// home services need two hours (booked by 20 past the hour before), a shop only the next hour
				boolean open = (button == R.id.button_haircut) ? i > hour
						: i - 2 > hour || i - 2 == hour && now.get(Calendar.MINUTE) < 20;
				// 21:00 is off on any day; the hour label is the assert message.
				assertEquals(i + ":00", i < 21 && open, slots.isEnabled(i - 10));
			}
			picker.findViewById(R.id.date2).performClick();
			// Tomorrow the first slot, 10:00, is open, while 21:00 stays closed.
			assertTrue(slots.isEnabled(0));
			assertFalse(slots.isEnabled(11));
			// Dismissing the picker makes the next service's picker the latest dialog.
			picker.dismiss();
		}
	}

	@Test
	public void missingTimeOrPlaceStopsTheBooking() throws Exception {
		signIn();
		MLYAppointmentActivity tab = start(MLYAppointmentActivity.class, null);
		// Three taps with no time chosen: each one has to stop at the prompt and start nothing.
		for (int i = 0; i < 3; i++) {
			tab.findViewById(R.id.button_select_nail).performClick();
		}
		assertEquals("请选择预约时间", text(tab, R.id.edit_select_time));
		assertEquals("请先选择预约时间，再提交预约", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(nextStarted());

		// a city without shops: no place for a haircut
		PPCity shanghai = new PPCity();
		shanghai.code = "200000";
		shanghai.name = "上海市";
		Common.gCurrentCity = shanghai;
		// Cleared so that the tab loads shops for the new city instead of reusing the old city's
		// list.
		Common.gCurrentCityShopList = null;
		tab = start(MLYAppointmentActivity.class, null);
		tab.findViewById(R.id.button_haircut).performClick();
		runOn();
		// With no shop in this city, the place stays at the locating text.
		assertEquals("定位中", text(tab, R.id.edit_location));
		tab.findViewById(R.id.edit_select_time).performClick();
		pickTomorrowAt(15);
		for (int i = 0; i < 3; i++) {
			tab.findViewById(R.id.button_select_nail).performClick();
		}
		assertEquals("请先填写服务地址，手艺人将按此地址上门服务", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(nextStarted());
	}

	/** Hair is done in a shop: the place is one of the city's shops and the list holds that shop's artisans. */
	@Test
	public void hairIsBookedInAChosenShop() throws Exception {
		signIn();
		MLYAppointmentActivity tab = start(MLYAppointmentActivity.class, null);
		tab.findViewById(R.id.button_haircut).performClick();
		runOn();
		assertEquals("天河体育中心店", text(tab, R.id.edit_location));
		tab.findViewById(R.id.edit_location).performClick();
		Intent shops = nextStarted();
		assertNext(MLYHaircutShopAddressActivity.class, shops);
		Activity picker = open(shops);
		// Row 2 of the shop list is shop 3, as the shop_id extra below shows.
		clickRow((ListView) picker.findViewById(R.id.listview), 2);
		shadowOf(tab).receiveResult(shops, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("珠江新城店", text(tab, R.id.edit_location));

		tab.findViewById(R.id.edit_select_time).performClick();
		pickTomorrowAt(11);
		tab.findViewById(R.id.button_select_nail).performClick();
		Intent next = nextStarted();
		// The artisan list gets the chosen shop's id, and lists only that shop's artisans.
		assertEquals("3", next.getStringExtra("shop_id"));
		ListView list = (ListView) open(next).findViewById(R.id.listview);
		assertEquals("[发型师Kevin]", names(list).toString());
		// Kevin works in shops 1 and 3: the order form keeps the chosen one.
		clickRow(list, 0);
		open(nextStarted()).findViewById(R.id.button_order).performClick();
		Activity form = open(nextStarted());
		assertEquals("珠江新城店", text(form, R.id.order_location));
		form.findViewById(R.id.button_confirm).performClick();
		runOn();
		// The last order in the database is the one just made; concatenating with "" makes a
		// number and a string compare the same.
		assertEquals("3", "" + Db.list("order").get(Db.list("order").size() - 1).get("shop_id"));
	}

	/** An artisan booked at a slot is no longer offered then, and the slot can't be booked twice. */
	@Test
	public void aBookedSlotIsTaken() throws Exception {
		// The list intent is kept so the list can be opened again after the booking.
		Intent list = nailArtisansForTomorrowAt(18);
		clickRow((ListView) open(list).findViewById(R.id.listview), 1);
		open(nextStarted()).findViewById(R.id.button_order).performClick();
		Intent order = nextStarted();
		open(order).findViewById(R.id.button_confirm).performClick();
		runOn();
		assertNext(MLYOrderPayActivity.class, nextStarted());

		// Opening the same intent again queries afresh: the booked artisan is gone from the 18:00
		// list.
		assertEquals("[美甲师Lily, 美甲师Amy]", names((ListView) open(list).findViewById(R.id.listview)).toString());
		// Opening the saved form intent again submits the same slot a second time; the server
		// refuses with code 9 and the form stays open.
		Activity again = open(order);
		again.findViewById(R.id.button_confirm).performClick();
		runOn();
		assertEquals("提交订单失败:该美容师此时段已有预约，请选择其他时间(9)", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	/** The phone's contacts, as the contacts app answers the pick. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Phone URIs answer with one number; any other URI, such as the picked contact,
			// answers with contact 7, who has a phone number.
			if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
				MatrixCursor phones = new MatrixCursor(new String[] { Phone.NUMBER });
				phones.addRow(new Object[] { "13912345678" });
				return phones;
			}
			MatrixCursor contacts = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER });
			contacts.addRow(new Object[] { "7", "王小美", "1" });
			return contacts;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** "为他人预约" opens the tab for a friend; on the order form the friend is picked from the contacts. */
	@Test
	public void bookForAFriendFromTheContacts() throws Exception {
		signIn();
		// Registered under the contacts authority, so the form's contact queries reach this
		// provider.
		Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
		MLYAppointmentActivity tab = start(MLYAppointmentActivity.class, null);
		tab.findViewById(R.id.button_call_other).performClick();
		Intent other = nextStarted();
		// Booking for someone else starts another instance of the tab, with its own title and a
		// back button.
		assertNext(MLYAppointmentActivity.class, other);
		Activity friend = open(other);
		assertEquals("帮别人预约", text(friend, R.id.textview_title));
		assertEquals(View.VISIBLE, friend.findViewById(R.id.button_back).getVisibility());
		friend.findViewById(R.id.button_nail).performClick();
		friend.findViewById(R.id.edit_select_time).performClick();
		pickTomorrowAt(12);
		friend.findViewById(R.id.button_select_nail).performClick();
		clickRow((ListView) open(nextStarted()).findViewById(R.id.listview), 2);
		open(nextStarted()).findViewById(R.id.button_order).performClick();
		Activity form = open(nextStarted());

		form.findViewById(R.id.mail_list).performClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick answer points at contact 7, the id the provider serves.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "7")));
		assertEquals("王小美", text(form, R.id.order_name));
		// The number comes from the provider's phone rows, not from the signed-in user.
		assertEquals("13912345678", text(form, R.id.order_phone));
		form.findViewById(R.id.button_confirm).performClick();
		runOn();
		Map<String, Object> order = Db.find("order", "order_id", nextStarted().getStringExtra("order_id"));
		assertEquals("3", Db.str(order, "artisan_id"));
		// A booking made for a friend is stored with book_type 2 and the friend's name and phone.
		assertEquals("2", Db.str(order, "book_type"));
		assertEquals("王小美 13912345678", Db.str(order, "book_name") + " " + Db.str(order, "book_phone"));
	}
}
