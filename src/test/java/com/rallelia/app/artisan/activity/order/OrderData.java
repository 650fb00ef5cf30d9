package com.rallelia.app.artisan.activity.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallelia.app.artisan.AppTestCase;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** For the order and pay tests: orders made on the server stand-in as the booking screens make them, and the dialogs shown. */
public abstract class OrderData extends AppTestCase {

	/** Runs the main looper on until done (the server's first answers can take a while to arrive). */
	public static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
			runOn();
		}
	}

	/** Posts form params to the server stand-in as HttpConnection does; returns the envelope. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> post(String path, String params) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(StubServer.url() + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(params.getBytes(StandardCharsets.UTF_8));
		}
		String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Gson().fromJson(body, Map.class);
	}

	/** A new unpaid order of user 1 for the product, with artisan 1 on 2030-01-day at hour; its id. */
	@SuppressWarnings("unchecked")
	public static String create(String productId, int day, int hour) throws IOException {
		Map<String, Object> result = post("order_create", "user_id=1&token=test-token-1&city=510000&artisan_id=1&product_id="
				+ productId + "&book_date=2030-01-" + (day < 10 ? "0" + day : day) + "&book_hour=" + hour);
		return (String) ((Map<String, Object>) result.get("data")).get("order_id");
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	public static String dialogMessage() {
		return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** Clicks the dialog's button (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE); the dialog calls back through the looper. */
	public static void answer(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void answerYes() {
		answer(DialogInterface.BUTTON_POSITIVE);
	}
}
