/*
 * Checks that the order screen shows the no-network text while the connection is down, and loads
 * the orders once it comes back. StubServer is stopped so that no request can succeed. connect()
 * changes the connection state that Common.gNetworkStatus follows, and runOn lets posted work run.
 */
package com.rallelia.app.artisan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.activity.order.MLYOrderGroupActivity;

import java.util.List;

import org.junit.Test;

import stubserver.StubServer;

public class PPNetworkReceiverTest extends AppTestCase {

	@Test
	public void ordersShowNoNetworkAndLoadWhenTheConnectionComesBack() throws Exception {
		signIn();
		// without a connection the server can't be reached
		int port = StubServer.port();
		StubServer.stop();
		connect(false);
		runOn();
		assertEquals(Common.NETWORK_DISCONNECT, Common.gNetworkStatus);
		MLYOrderGroupActivity group = start(MLYOrderGroupActivity.class, null);
		runOn();
		List<String> shown = texts(group.getWindow().getDecorView());
		assertTrue(shown.contains("网络不给力，请检查网络设置"));
		assertFalse(shown.contains("美甲师Lily"));

		StubServer.start(port);
		connect(true);
		runOn();
		assertEquals(Common.NETWORK_OK, Common.gNetworkStatus);
		// Loading after the reconnect can take several turns, so up to 10 runOn passes are made
		// until Lily's order shows.
		for (int i = 0; i < 10 && !texts(group.getWindow().getDecorView()).contains("美甲师Lily"); i++) {
			runOn();
		}
		shown = texts(group.getWindow().getDecorView());
		assertFalse(shown.contains("网络不给力，请检查网络设置"));
		assertTrue(shown.contains("美甲师Lily"));
	}
}
