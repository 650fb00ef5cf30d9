/*
 * Tests HttpConnection.postData against an HttpServer running on a loopback port in the same
 * process. The handler turns each path into a response body. Paths listed in DATA get an envelope
 * with error_code 0 wrapping that JSON as data. Paths starting with "error" get that code and a
 * message. Any other path gets a body that is not JSON. post() sends the request and then pumps
 * the main looper until a listener callback fills mGot. The server is shared by all tests and
 * stopped after the class.
 */
package com.rallelia.app.artisan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rallelia.app.artisan.util.events.PPSigninExpriedEvent;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The envelope rules that every caller of HttpConnection rests on, against a loopback server that answers each path with its body. */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {

	/**
	 * Each row pairs a path with the raw JSON placed under "data". The last four rows are the
	 * empty value of each JSON kind.
	 */
	private static final String[][] DATA = { { "numbers", "{\"is_more\":1,\"price\":\"50.00\",\"rate\":4.5,\"gone\":null,\"list\":[{\"id\":\"7\"}]}" },
			{ "object", "{}" }, { "array", "[]" }, { "null", "null" }, { "string", "\"\"" } };
	private static HttpServer sServer;
	private static String sLastBody;
	private Object[] mGot;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which post() reads back from getAddress.
		sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		sServer.createContext("/", exchange -> {
			// The request body is kept so a test can check which params were sent.
			sLastBody = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			String path = exchange.getRequestURI().getPath().substring(1);
			// This body is not JSON. It is the reply for every path that is not listed, such as
			// "garbage".
			byte[] body = "<html>".getBytes("UTF-8");
			for (String[] data : DATA) {
				if (data[0].equals(path)) {
					body = ("{\"error_code\":0,\"error_msg\":\"\",\"data\":" + data[1] + "}").getBytes("UTF-8");
				}
			}
			// For "error405", substring(5) drops the word "error", so the reply carries error_code
			// 405.
			if (path.startsWith("error")) {
				body = ("{\"error_code\":" + path.substring(5) + ",\"error_msg\":\"出错了\"}").getBytes("UTF-8");
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		sServer.start();
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop(0);
	}

	private Object[] post(String path, HashMap<String, String> params) throws Exception {
		mGot = null;
		// A full URL is used as given, so a test can aim at a port where nothing listens.
		String url = path.startsWith("http") ? path : "http://127.0.0.1:" + sServer.getAddress().getPort() + "/" + path;
		// onSucceed stores a one-element array holding the result. onFail stores two elements, the
		// message and then the code.
		HttpConnection.postData(url, params, RuntimeEnvironment.getApplication(), new HttpConnection.OnConnectionListener() {
			@Override
			public void onSucceed(Object result) {
				mGot = new Object[] { result };
			}

			@Override
			public void onFail(String errorMsg, int errorCode) {
				mGot = new Object[] { errorMsg, errorCode };
			}
		});
		// The loop runs up to 200 rounds of 20 ms real sleep plus 20 ms of looper time, about 4
		// seconds in real time. assertNotNull fails if no callback came.
		for (int i = 0; i < 200 && mGot == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		assertNotNull(mGot);
		return mGot;
	}

	@Test
	public void dataArrivesAsMapsListsIntegersAndStrings() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		// A param with a null value is left out of the request, so the body must hold only
		// city=510000, with any '&' removed before the comparison.
		params.put("keyword", null);
		params.put("city", "510000");
		Object[] got = post("numbers", params);
		HashMap<String, Object> data = (HashMap<String, Object>) got[0];
		// A whole JSON number arrives as an Integer, a decimal as a Double, and a quoted number as
		// a String. A null member is missing from the map altogether.
		assertEquals(Integer.valueOf(1), data.get("is_more"));
		assertEquals("50.00", data.get("price"));
		assertEquals(Double.valueOf(4.5), data.get("rate"));
		assertFalse(data.containsKey("gone"));
		assertEquals("7", ((HashMap<String, Object>) ((ArrayList<Object>) data.get("list")).get(0)).get("id"));
		assertEquals("city=510000", sLastBody.replace("&", ""));
	}

	@Test
	public void emptyDataArrivesAsTheEmptyLiteral() throws Exception {
		// Empty data of any kind ({}, [], null or "") reaches onSucceed as the empty string.
		for (String empty : new String[] { "object", "array", "null", "string" }) {
			assertSame(empty, "", post(empty, new HashMap<String, String>())[0]);
		}
	}

	@Test
	public void failuresReachOnFailWithTheirCodes() throws Exception {
		ExpiredCounter subscriber = new ExpiredCounter();
		PPBusProvider.getInstance().register(subscriber);
		try {
			Object[] got = post("error405", new HashMap<String, String>());
			assertEquals("出错了", got[0]);
			assertEquals(405, got[1]);
			// Code 405 posts no PPSigninExpriedEvent, while code 99 posts one. Both still reach
			// onFail.
			assertEquals(0, subscriber.mCount);
			assertEquals(99, post("error99", new HashMap<String, String>())[1]);
			assertEquals(1, subscriber.mCount);
		} finally {
			PPBusProvider.getInstance().unregister(subscriber);
		}
		// A reply that cannot be parsed fails with code 0.
		assertEquals(0, post("garbage", new HashMap<String, String>())[1]);
		// Nothing listens on loopback port 1, so the connection fails with a non-empty message and
		// code 0.
		Object[] got = post("http://127.0.0.1:1/signin", new HashMap<String, String>());
		assertTrue(((String) got[0]).length() > 0);
		assertEquals(0, got[1]);
	}

	/**
	 * Counts each PPSigninExpriedEvent that the bus delivers to onEvent while this object is
	 * registered.
	 */
	public static class ExpiredCounter {
		int mCount;

		public void onEvent(PPSigninExpriedEvent event) {
			mCount++;
		}
	}
}
