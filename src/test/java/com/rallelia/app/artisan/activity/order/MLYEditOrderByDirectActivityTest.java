/*
 * Checks the direct booking form for hair artisans, reached from the first book button in the
 * artisan list. The form opens with no time, so the slot picker shows at once. The first test
 * closes the picker and shows the form refuses to submit without a time or with a seven-digit
 * phone. The contact editor refuses that phone too, and the order count in Db does not change. The
 * second test adds a booked order for the same artisan tomorrow at 16 and checks that the picker
 * closes that hour but leaves 15 open. open, pickTomorrowAt and text come from the appointment
 * tests.
 */
package com.rallelia.app.artisan.activity.order;

import static com.rallelia.app.artisan.activity.appointment.MLYAppointmentActivityTest.open;
import static com.rallelia.app.artisan.activity.appointment.MLYAppointmentActivityTest.pickTomorrowAt;
import static com.rallelia.app.artisan.activity.appointment.MLYAppointmentActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.artisan.MLYMeiFaArtisanActivity;
import com.rallelia.app.artisan.bean.PPNail;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

public class MLYEditOrderByDirectActivityTest extends AppTestCase {

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The hair artisan list's first book button: the order form it starts. */
	private static Intent bookFirstHairArtisan() throws Exception {
		Bundle category = new Bundle();
		category.putString("from", "category");
		// These extras open the artisan list as the category entry does.
		category.putString("type", "6");
		Activity list = start(MLYMeiFaArtisanActivity.class, category);
		((ListView) list.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.btn_reservation).performClick();
		// The intent is returned unopened, so a test can read its extras before the form starts.
		return nextStarted();
	}

	/**
	 * Opened by a hair artisan's book button in the list: no time yet, so the slot picker opens at once.
	 * Without a time or with a wrong phone nothing is ordered; the contact editor takes no wrong phone either.
	 */
	@Test
	public void missingTimeOrPhoneIsRefused() throws Exception {
		signIn();
		Intent next = bookFirstHairArtisan();
		assertEquals(MLYEditOrderByDirectActivity.class.getName(), next.getComponent().getClassName());
		Activity form = open(next);
		assertEquals("美发直约", text(form, R.id.product_name));
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		picker.dismiss();

		// Orders counted before any attempt; the same count at the end shows nothing was ordered.
		int orders = Db.list("order").size();
		// Three clicks in a row must all be refused; the count at the end shows none of them made
		// an order.
		for (int i = 0; i < 3; i++) {
			form.findViewById(R.id.button_confirm).performClick();
		}
		// Closing the picker chose no slot, so the time field is still empty.
		assertEquals("", text(form, R.id.order_time));
		assertEquals("请先选择预约时间，再提交预约", dialogMessage());

		form.findViewById(R.id.order_time).performClick();
		runOn();
		// The time field reopens the picker, and tomorrow at 16 is chosen in it.
		pickTomorrowAt(16);
		((EditText) form.findViewById(R.id.order_phone)).setText("1391234");
		// Seven digits fails the phone check, which is reached now that a time is set.
		for (int i = 0; i < 3; i++) {
			form.findViewById(R.id.button_confirm).performClick();
		}
		assertEquals("请填写正确的联系人手机号码", dialogMessage());

		form.findViewById(R.id.suggest_button).performClick();
		// The suggest button starts the contact editor, and open replays that intent.
		Activity contact = open(nextStarted());
		((EditText) contact.findViewById(R.id.order_phone)).setText("1391234");
		contact.findViewById(R.id.button_confirm).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertFalse(contact.isFinishing());
		// runOn lets any late request land before the order count is compared.
		runOn();
		assertEquals(orders, Db.list("order").size());
		assertFalse(form.isFinishing());
	}

	/** The slot picker shows the artisan's own free hours from the server: an hour she is booked is closed. */
	@Test
	public void theArtisansBookedHourIsClosed() throws Exception {
		signIn();
		Intent next = bookFirstHairArtisan();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// A booked order, state 10, for this artisan tomorrow at 16, added straight to Db so the
		// server counts it when asked for free hours.
		Map<String, Object> order = new HashMap<String, Object>();
		order.put("order_id", "900");
		// The artisan id comes from the intent's PPNail, so the busy hour belongs to the artisan
		// this form books.
		order.put("artisan_id", ((PPNail) next.getSerializableExtra("artisan")).artisan_id);
		order.put("book_date", new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()));
		order.put("book_hour", "16");
		order.put("order_stat", 10);
		Db.list("order").add(order);

		open(next);
		Dialog picker = ShadowDialog.getLatestDialog();
		// date2 is tomorrow, the day the added order sits on.
		picker.findViewById(R.id.date2).performClick();
		ListAdapter slots = ((GridView) picker.findViewById(R.id.gridView)).getAdapter();
		// Grid position is the hour minus 10, so position 5 is 15:00 and 6 is 16:00: the hour
		// before stays open and the booked one is closed.
		assertTrue(slots.isEnabled(15 - 10));
		assertFalse(slots.isEnabled(16 - 10));
	}
}
