/*
 * Follows the balance screen's header row to the account log. It checks that the log shows the
 * current balance first and then each entry newest first, with minus for spending and plus for
 * credits.
 */
package com.rallelia.app.artisan.activity.balance;

import static com.rallelia.app.artisan.activity.balance.MLYBalanceActivityTest.balance;
import static com.rallelia.app.artisan.activity.balance.MLYBalanceActivityTest.rows;
import static com.rallelia.app.artisan.activity.coupon.MLYMyCouponsActivityTest.open;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.R;

import org.junit.Test;

public class MLYBalanceAmountDetailActivityTest extends AppTestCase {

	@Test
	public void theAccountLogLatestFirst() throws Exception {
		ListView list = (ListView) balance().findViewById(R.id.listview);
		// Row 0 is the balance header, and its click opens the detail log.
		list.performItemClick(list.getChildAt(0), 0, 0);
		MLYBalanceAmountDetailActivity activity = open(nextStarted(), MLYBalanceAmountDetailActivity.class);
		assertEquals("[[当前余额（元）, 200.00], [订单支付, 2016-06-17 20:01:00, -168.00], "
				+ "[充值赠送, 2016-06-01 10:20:00, +68.00], [余额充值, 2016-06-01 10:20:00, +300.00]]",
				rows((ListView) activity.findViewById(R.id.listview)).toString());
	}
}
