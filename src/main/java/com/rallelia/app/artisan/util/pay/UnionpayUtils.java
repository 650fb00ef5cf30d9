package com.rallelia.app.artisan.util.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.rallelia.app.artisan.util.Util;

import java.lang.reflect.Method;

/**
 * STAND-IN for the UnionPay payment plugin: UnionPay is real billing and can't be used here, so
 * nothing is ever paid. pay() answers the way the plugin answers when the user backs out: the
 * activity's onActivityResult gets request code 10, RESULT_OK and the extra pay_result =
 * "cancel", which the pay screens hand to PayCenter.handleEBankResponse (-> "cancelled").
 */
public class UnionpayUtils {

	/** requestCode the plugin answers with */
	private static final int REQUEST_CODE = 10;

	/**
	 * mode "00" is UnionPay's production environment, "01" its test environment.
	 */
	public static void pay(final Activity activity, String tn, String mode) {
		Util.log("银联支付(替身): tn=" + tn + " mode=" + mode);
		final Intent data = new Intent();
		data.putExtra("pay_result", "cancel");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					// onActivityResult is protected; the plugin's answer arrives through it.
					Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
							Intent.class);
					method.setAccessible(true);
					method.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
