/*
 * Runs an Alipay PayTask payment off the calling thread through BackgroundThread. It hands the raw
 * result string back to the caller's Handler as a Message with what set to SDK_PAY_FLAG and obj
 * holding the result.
 */
package com.rallelia.app.artisan.util.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.rallelia.app.artisan.util.BackgroundThread;

public class AliPayUtil {
    
    private Activity mActivity = null;
    private String mPayInfo = null;
    
    public static final int SDK_PAY_FLAG = 1;
    
	/**
	 * The runnable reads mActivity and mPayInfo only when it runs, so a second call before then
	 * replaces both.
	 */
	public void payByAli(Activity activity,String payInfo,final Handler handler){
		mActivity = activity;
		mPayInfo = payInfo;
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(mActivity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(mPayInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		// 在后台线程执行
		BackgroundThread.post(payRunnable);
	}

}
