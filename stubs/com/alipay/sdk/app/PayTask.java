// Stand-in for the Alipay SDK (a billing service; none here): every payment comes back "cancelled by the user",
// resultStatus 6000, the status the app's PayCenter reads as cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6000};memo={用户中途取消};result={}";
	}
}
