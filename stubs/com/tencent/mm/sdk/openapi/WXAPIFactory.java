// Stand-in for the WeChat SDK (needs the WeChat app and its servers; none here). WeChat counts as installed
// only when System property stub.wechat.installed is "true"; every sendReq is recorded in sSentReqs; a payment
// is answered "cancelled by the user" (errCode -2) through the app's wxapi.WXPayEntryActivity, as WeChat would;
// a shared message is answered "sent" (errCode 0) through wxapi.WXEntryActivity (the stand-in has no user to cancel).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;

public class WXAPIFactory {

	/** Every request the app has sent, in order. */
	public static final ArrayList<BaseReq> sSentReqs = new ArrayList<BaseReq>();
	/** The app id last registered, null after unregisterApp. */
	public static String sRegisteredAppId;

	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final int TYPE_SHARE = 2;
	private static final int TYPE_PAY = 5;
	private static final int ERR_USER_CANCEL = -2;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {

		private final Context mContext;

		WXApi(Context context) {
			mContext = context;
		}

		@Override
		public boolean registerApp(String appId) {
			sRegisteredAppId = appId;
			return true;
		}

		@Override
		public void unregisterApp() {
			sRegisteredAppId = null;
		}

		@Override
		public boolean isWXAppInstalled() {
			return "true".equals(System.getProperty("stub.wechat.installed"));
		}

		@Override
		public boolean sendReq(BaseReq req) {
			sSentReqs.add(req);
			if (!isWXAppInstalled()) {
				return false;
			}
			if (req instanceof PayReq) {
				// The payment never goes through: WeChat comes back to the app's pay entry as cancelled.
				answer("WXPayEntryActivity", TYPE_PAY, ERR_USER_CANCEL);
			} else if (req instanceof SendMessageToWX.Req) {
				// The message counts as sent: WeChat comes back to the app's entry with success.
				answer("WXEntryActivity", TYPE_SHARE, 0);
			}
			return true;
		}

		/** Starts the app's wxapi.<entry> with WeChat's answer, as WeChat does. */
		private void answer(String entry, int type, int errCode) {
			String pkg = mContext.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".wxapi." + entry);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_TYPE, type);
			intent.putExtra(EXTRA_ERR_CODE, errCode);
			mContext.startActivity(intent);
		}

		/** Hands WeChat's answer carried by intent to handler; false when intent carries none. */
		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			final int type = intent.getIntExtra(EXTRA_TYPE, 0);
			BaseResp resp = new BaseResp() {
				@Override
				public int getType() {
					return type;
				}
			};
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
			handler.onResp(resp);
			return true;
		}
	}
}
