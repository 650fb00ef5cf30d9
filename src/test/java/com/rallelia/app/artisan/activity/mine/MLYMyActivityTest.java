/*
 * Checks the profile screen's summary and its twelve entries. A saved sign-in with an empty
 * nickname must still show the name and point label from the server's profile, plus the silver VIP
 * badge. Each entry button must start the activity paired with it in the table.
 */
package com.rallelia.app.artisan.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.address.MLYMyAddressesActivity;
import com.rallelia.app.artisan.activity.balance.MLYBalanceActivity;
import com.rallelia.app.artisan.activity.coupon.MLYMyCouponsActivity;
import com.rallelia.app.artisan.activity.discovery.MLYCheckinActivity;
import com.rallelia.app.artisan.activity.mine.news.MLYMyNewsActivity;
import com.rallelia.app.artisan.activity.mine.user.MLYUserInfoActivity;
import com.rallelia.app.artisan.activity.order.MLYOrderGroupActivity;
import com.zbar.lib.PPScanActivity;

import org.junit.Test;

public class MLYMyActivityTest extends AppTestCase {

	@Test
	public void showsTheUserAndOpensEachEntry() throws Exception {
		// a saved sign-in without a nickname yet: the server's profile fills the summary in
		signIn();
		Common.gUser.nickname = "";
		MLYMyActivity my = start(MLYMyActivity.class, null);
		assertEquals("小美", ((TextView) my.findViewById(R.id.user_name)).getText().toString());
		assertEquals("积分：120", ((TextView) my.findViewById(R.id.user_score)).getText().toString());
		ImageView vip = (ImageView) my.findViewById(R.id.user_vip);
		assertEquals(View.VISIBLE, vip.getVisibility());
		// getCreatedFromResId tells which drawable resource the badge came from, so the silver
		// card icon itself is checked, not only the visibility.
		assertEquals(R.drawable.icon_user_vip_silvery_card, shadowOf(vip.getDrawable()).getCreatedFromResId());

		// Each pair is a button id and the activity it must open; the qrcode entry opens the
		// scanner and registration opens check-in.
		Object[][] entries = {
				{ R.id.button_setting, MLYSettingActivity.class },
				{ R.id.button_userinfo, MLYUserInfoActivity.class },
				{ R.id.button_my_orders, MLYOrderGroupActivity.class },
				{ R.id.button_my_news, MLYMyNewsActivity.class },
				{ R.id.button_balance, MLYBalanceActivity.class },
				{ R.id.button_my_coupon, MLYMyCouponsActivity.class },
				{ R.id.button_invite, MLYInviteActivity.class },
				{ R.id.button_feedback, MLYFeedbackActivity.class },
				{ R.id.button_qrcode, PPScanActivity.class },
				{ R.id.button_registration, MLYCheckinActivity.class },
				{ R.id.button_address, MLYMyAddressesActivity.class },
				{ R.id.button_collection, MLYMyCollectionActivity.class } };
		for (Object[] entry : entries) {
			my.findViewById((Integer) entry[0]).performClick();
			// Each click is compared with the next started intent right away, so entries are
			// matched in table order, one started screen per click.
			assertEquals(((Class<?>) entry[1]).getName(), nextStarted().getComponent().getClassName());
		}
	}
}
