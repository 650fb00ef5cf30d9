/*
 * Opens the balance screen the way a signed-in user reaches it from the my page. It checks every
 * row the adapter draws, the balance header and four recharge offers. It then checks that tapping
 * position 2 starts the recharge screen with discount 2. The rows and balance helpers are shared
 * by the other balance tests.
 */
package com.rallelia.app.artisan.activity.balance;

import static com.rallelia.app.artisan.activity.coupon.MLYMyCouponsActivityTest.myPage;
import static com.rallelia.app.artisan.activity.coupon.MLYMyCouponsActivityTest.open;
import static com.rallelia.app.artisan.activity.coupon.MLYMyCouponsActivityTest.signedIn;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.PPDiscountBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MLYBalanceActivityTest extends AppTestCase {

	/** The texts of each row of the list, as its adapter draws them. */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Footer rows are left out of the count. Each row is built by the adapter with no recycled
		// view, passed to the inherited texts helper, and kept as a string.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)).toString());
		}
		return rows;
	}

	/** The balance screen as the "my" page opens it. */
	static MLYBalanceActivity balance() throws InterruptedException {
		// signedIn returns once the user's info has loaded or after ten runOn rounds.
		signedIn();
		myPage().findViewById(R.id.button_balance).performClick();
		// open fails if the intent targets another class, and only then builds the screen.
		return open(nextStarted(), MLYBalanceActivity.class);
	}

	@Test
	public void theBalanceAndTheRechargeOffers() throws Exception {
		MLYBalanceActivity activity = balance();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		assertEquals("[[账户余额（元）, 200.00, 明细], "
				+ "[普通会员, 充值200元, 充值200元，余额可用于支付全部服务], "
				+ "[银卡会员, 充500送50, 充值500元赠送50元，升级为银卡会员], "
				+ "[金卡会员, 充1000送150, 充值1000元赠送150元，升级为金卡会员], "
				+ "[钻石会员, 充3000送600, 充值3000元赠送600元，升级为钻石会员]]", rows(list).toString());

		// Position 2 counts the balance header as row 0, so it is the 500 offer, and its bean
		// carries discount_id 2.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent recharge = nextStarted();
		assertEquals(MLYBalanceRechargeAmountActivity.class.getName(), recharge.getComponent().getClassName());
		assertEquals("2", ((PPDiscountBean) recharge.getSerializableExtra("discountBean")).discount_id);
	}
}
