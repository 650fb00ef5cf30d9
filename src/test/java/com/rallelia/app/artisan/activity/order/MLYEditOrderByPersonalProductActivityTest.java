/*
 * Books product 2 from its detail page through the personal product order form and checks the
 * order Db records. book opens the product page and clicks its button, then opens the form it
 * starts. It picks a slot in the picker that opens by itself, submits, and returns the next screen
 * started. The first test shows a priced order going to payment in state 0 and a free one going to
 * the status screen already in state 10. The second shows that an address cleared before the form
 * opens, and known again by submit time, is the one saved with the order.
 */
package com.rallelia.app.artisan.activity.order;

import static com.rallelia.app.artisan.activity.appointment.MLYAppointmentActivityTest.assertNext;
import static com.rallelia.app.artisan.activity.appointment.MLYAppointmentActivityTest.open;
import static com.rallelia.app.artisan.activity.appointment.MLYAppointmentActivityTest.pickTomorrowAt;
import static com.rallelia.app.artisan.activity.appointment.MLYAppointmentActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.pay.MLYOrderPayActivity;
import com.rallelia.app.artisan.activity.product.MLYProductDetailActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Db;

public class MLYEditOrderByPersonalProductActivityTest extends AppTestCase {

	/** From the product page, with the slot picked in the picker that opens by itself; the order is submitted. */
	private static Intent book(String productId, int hour) throws Exception {
		Bundle product = new Bundle();
		product.putString("product_id", productId);
		// Only the click is needed; the product page itself is not kept.
		start(MLYProductDetailActivity.class, product).findViewById(R.id.button_confirm).performClick();
		Intent next = nextStarted();
		assertNext(MLYEditOrderByPersonalProductActivity.class, next);
		Activity form = open(next);
		pickTomorrowAt(hour);
		assertEquals("日式猫眼光疗", text(form, R.id.product_name));
		form.findViewById(R.id.button_confirm).performClick();
		runOn();
		// The screen after submitting: payment or order status, depending on the price.
		return nextStarted();
	}

	/** The order is for the product at its price; one with nothing to pay is reserved at once and shows its status. */
	@Test
	public void aProductIsBookedAtItsPrice() throws Exception {
		signIn();
		Intent pay = book("2", 17);
		assertNext(MLYOrderPayActivity.class, pay);
		Map<String, Object> order = Db.find("order", "order_id", pay.getStringExtra("order_id"));
		// The three fields are joined so one check covers them: product 2, its price 198.00, and
		// state 0 before any payment.
		assertEquals("2 198.00 0", Db.str(order, "product_id") + " " + Db.str(order, "amount_rmb") + " " + Db.str(order, "order_stat"));

		// With the price set to 0.00 in Db, the next booking has nothing to pay.
		Db.find("product", "product_id", "2").put("price", "0.00");
		Intent status = book("2", 18);
		assertNext(MLYOrderStatusActivity.class, status);
		order = Db.find("order", "order_id", status.getStringExtra("order_id"));
		// The free order is already in state 10 with amount 0.00, with no payment step.
		assertEquals("2 0.00 10", Db.str(order, "product_id") + " " + Db.str(order, "amount_rmb") + " " + Db.str(order, "order_stat"));
	}

	/** With no address known when the form opens, the one located afterwards is the order's. */
	@Test
	public void anAddressLocatedAfterTheFormOpensIsBooked() throws Exception {
		signIn();
		Bundle product = new Bundle();
		product.putString("product_id", "2");
		start(MLYProductDetailActivity.class, product).findViewById(R.id.button_confirm).performClick();
		NailApplication app = (NailApplication) RuntimeEnvironment.getApplication();
		// The address is set to null with both flag values after the click and before the form
		// opens, so the form starts with none.
		app.setCurrentAddressDetailObject(null, false);
		app.setCurrentAddressDetailObject(null, true);
		Activity form = open(nextStarted());
		pickTomorrowAt(19);
		form.findViewById(R.id.button_confirm).performClick();
		runOn();
		Map<String, Object> order = Db.find("order", "order_id", nextStarted().getStringExtra("order_id"));
		// By submission the app holds an address again, and the order carries that address's
		// location.
		assertEquals(app.getCurrentAddressDetailObject().location, Db.str(order, "location"));
	}
}
