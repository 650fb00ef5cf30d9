/*
 * Drives the messages screen from list to detail to the screen a message links to. In the first
 * test a signed-in user opens the first personal message, sees it marked read, and follows its
 * button to the goods order it names. The same test then switches to the system tab, where one
 * message opens the web view and another has no button at all. The second test starts the detail
 * screen with only extras and no sign-in, and expects its button to start nothing. The helpers
 * keep no state, but open clicks by position, so it needs a list that list found with items in it.
 */
package com.rallelia.app.artisan.activity.mine.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYWebviewActivity;
import com.rallelia.app.artisan.activity.pay.MLYGoodsPayActivity;
import com.rallelia.app.artisan.bean.PPMessage;
import com.rallelia.app.artisan.util.HttpConnection;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MLYMyNewsActivityTest extends AppTestCase {

	/** The list of the pager's page that holds messages of that msg_type ("0" personal, "1" system). */
	private static ListView list(MLYMyNewsActivity news, String type) {
		// Every page in the pager holds a list with the same id, so the message type is told apart
		// by the msg_type of each list's first item.
		ViewGroup pager = (ViewGroup) news.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.loadmore_listview);
			// An empty page is skipped because it has no first item to check, so when the wanted
			// tab has no messages the result is null.
			if (list.getCount() > 0 && type.equals(((PPMessage) list.getItemAtPosition(0)).msg_type)) {
				return list;
			}
		}
		return null;
	}

	/** Taps the message at that position and gives its detail screen. */
	private static MLYNewsDetailActivity open(ListView list, int position) throws InterruptedException {
		// The view argument is null and the id repeats the position, since only the position is
		// needed to reach the item listener.
		list.performItemClick(null, position, position);
		Intent intent = nextStarted();
		assertEquals(MLYNewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The click only records the start, so the intent is replayed by hand; setup runs the
		// lifecycle, and runOn then lets the detail's loads finish.
		MLYNewsDetailActivity detail = Robolectric.buildActivity(MLYNewsDetailActivity.class, intent).setup().get();
		runOn();
		return detail;
	}

	private static String text(MLYNewsDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void readMessagesAndFollowTheirLinks() throws Exception {
		signIn();
		MLYMyNewsActivity news = start(MLYMyNewsActivity.class, null);
		ListView personal = list(news, "0");
		// The message starts unread, so reading "1" after the detail opens shows that opening it
		// changed the state.
		assertEquals("0", ((PPMessage) personal.getItemAtPosition(0)).is_read);
		MLYNewsDetailActivity detail = open(personal, 0);
		assertEquals("您有一个待支付的商品订单", text(detail, R.id.title));
		assertEquals("您购买的护甲精华油套装尚未支付，点击查看详情并支付。", text(detail, R.id.content));
		assertEquals("2016-06-15 12:01:00", text(detail, R.id.time));
		// marked read on the server: the list, reloaded, shows it read
		assertEquals("1", ((PPMessage) personal.getItemAtPosition(0)).is_read);
		// its jump link opens the goods order it names
		detail.findViewById(R.id.button_show_detail).performClick();
		Intent goods = nextStarted();
		assertEquals(MLYGoodsPayActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("1", goods.getStringExtra("order_goods_id"));

		// Switching tabs loads the system page, and runOn lets it fill before list looks for it by
		// its first item.
		news.findViewById(R.id.button_system_msg).performClick();
		runOn();
		ListView system = list(news, "1");
		detail = open(system, 0);
		assertEquals("用户服务协议更新", text(detail, R.id.title));
		// a web link opens in the web view with the message's title and text
		detail.findViewById(R.id.button_show_detail).performClick();
		Intent web = nextStarted();
		assertEquals(MLYWebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(HttpConnection.SERVER_URL + "agreement", web.getStringExtra("url"));
		assertEquals("用户服务协议更新", web.getStringExtra("title"));
		assertEquals("《用户服务协议》已更新，点击查看详情。", web.getStringExtra("description"));
		// a message without a link has no button
		detail = open(system, 1);
		assertEquals("端午节活动", text(detail, R.id.title));
		// The button is hidden entirely rather than disabled when the message carries no link.
		assertEquals(View.GONE, detail.findViewById(R.id.button_show_detail).getVisibility());
	}

	@Test
	public void aJumpLinkWithoutASceneOpensNothing() throws Exception {
		Bundle extras = new Bundle();
		extras.putString("title", "端午节活动");
		// The link in param has no scene the detail screen acts on.
		extras.putString("param", "http://jump.example?code=NEW2026");
		MLYNewsDetailActivity detail = start(MLYNewsDetailActivity.class, extras);
		detail.findViewById(R.id.button_show_detail).performClick();
		// nextStarted gives null when no activity was started, so the click opened no screen at
		// all.
		assertNull(nextStarted());
	}
}
