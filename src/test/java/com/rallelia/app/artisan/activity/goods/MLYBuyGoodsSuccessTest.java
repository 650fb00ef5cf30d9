/*
 * Opens the goods payment-result screen the way the payment screen does, with a serialized
 * MLYGoodsOrderBean that carries only an order id. Beforehand, order 1's record is given a paid
 * state, a pay type and a finish time. Since the bean holds nothing but the id, the status, total
 * and info rows the screen shows must come from that stored order. Back must then lead to the
 * messages screen.
 */
package com.rallelia.app.artisan.activity.goods;

import static com.rallelia.app.artisan.activity.balance.MLYBalanceActivityTest.rows;
import static com.rallelia.app.artisan.activity.coupon.MLYMyCouponsActivityTest.signedIn;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.mine.news.MLYMyNewsActivity;
import com.rallelia.app.artisan.bean.MLYGoodsOrderBean;

import java.util.Map;

import org.junit.Test;

import stubserver.Db;

public class MLYBuyGoodsSuccessTest extends AppTestCase {

	@Test
	public void thePaidGoodsOrderThenTheMessages() throws Exception {
		signedIn();
		// paid through Alipay, as the server has it after Alipay's notification (the stand-ins never pay)
		Map<String, Object> paid = Db.find("goods_order", "order_goods_id", "1");
		paid.put("order_goods_stat", "10");
		paid.put("pay_type_id", "1");
		paid.put("finished_ts", "2016-06-15 12:10:00");
		// as the goods pay screen opens it
		MLYGoodsOrderBean order = new MLYGoodsOrderBean();
		order.order_goods_id = "1";
		Bundle extras = new Bundle();
		extras.putSerializable("goods_order", order);
		MLYBuyGoodsSuccess activity = start(MLYBuyGoodsSuccess.class, extras);
		assertEquals("支付成功", ((TextView) activity.findViewById(R.id.pay_status)).getText().toString());
		assertEquals("￥96.00", ((TextView) activity.findViewById(R.id.total_price)).getText().toString());
		// Each inner pair is one row's label and value as rows(...) collects them, and the four
		// rows must come in this order.
		assertEquals("[[购买商品：, 护甲精华油套装], [支付时间：, 2016-06-15 12:10:00], [支付方式：, 支付宝支付], [订单编号：, 1]]",
				rows((ListView) activity.findViewById(R.id.pay_info)).toString());

		activity.onBackPressed();
		assertEquals(MLYMyNewsActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
