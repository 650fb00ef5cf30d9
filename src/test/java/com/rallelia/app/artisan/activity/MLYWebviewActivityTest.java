/*
 * Checks the in-app web screen: it loads the url from its extras, and its WebViewClient sorts the
 * links the page follows. A tel link goes to the dialer and the client returns true. A jump link
 * opens the screen that its scene_id names, and scene 0 closes the screen. Any other link loads in
 * the same WebView, and a coupon exchange scene sends a signed-out user to sign-in. The tests call
 * shouldOverrideUrlLoading directly on the client that Robolectric's shadow recorded.
 */
package com.rallelia.app.artisan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.mine.user.MLYSigninActivity;
import com.rallelia.app.artisan.activity.product.MLYProductDetailActivity;
import com.rallelia.app.artisan.util.HttpConnection;

import org.junit.Test;

public class MLYWebviewActivityTest extends AppTestCase {

	@Test
	public void showsAPageAndFollowsItsLinks() throws Exception {
		// as a message's link opens it
		Bundle extras = new Bundle();
		extras.putString("url", HttpConnection.SERVER_URL + "agreement");
		extras.putString("title", "用户服务协议更新");
		MLYWebviewActivity web = start(MLYWebviewActivity.class, extras);
		WebView page = (WebView) web.findViewById(R.id.webview);
		// The shadow remembers the last url passed to loadUrl, so this shows the page requested on
		// open.
		assertEquals(HttpConnection.SERVER_URL + "agreement", shadowOf(page).getLastLoadedUrl());
		WebViewClient client = shadowOf(page).getWebViewClient();

		// a phone number opens the dialer with it
		assertTrue(client.shouldOverrideUrlLoading(page, "tel:4008001234"));
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
		// a jump link opens the scene it names
		client.shouldOverrideUrlLoading(page, "http://jump.beauty-app.example?scene_id=104&product_id=3");
		Intent product = nextStarted();
		assertEquals(MLYProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("3", product.getStringExtra("product_id"));
		// any other link loads in the page
		client.shouldOverrideUrlLoading(page, "http://hd.app.example/event.html");
		// An ordinary link is loaded in the same WebView, not in a new screen.
		assertEquals("http://hd.app.example/event.html", shadowOf(page).getLastLoadedUrl());
		// scene 0 closes the screen
		client.shouldOverrideUrlLoading(page, "http://jump.beauty-app.example?scene_id=0");
		assertTrue(web.isFinishing());
	}

	@Test
	public void aCouponExchangeLinkAsksASignedOutUserToSignIn() throws Exception {
		Bundle extras = new Bundle();
		extras.putString("url", HttpConnection.SERVER_URL + "agreement");
		// No title extra here; the screen still opens on the given url.
		MLYWebviewActivity web = start(MLYWebviewActivity.class, extras);
		WebView page = (WebView) web.findViewById(R.id.webview);
		// Scene 105 carries a code; this test never signs in, so the link leads to sign-in rather
		// than the exchange.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://jump.beauty-app.example?scene_id=105&code=NEW2026");
		assertEquals(MLYSigninActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
