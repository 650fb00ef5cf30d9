/*
 * Static navigation helpers that open app screens from three sources: sign-in prompts, push
 * payloads and scanned QR-code URLs. Every route ends in a showIntent overload. The Activity
 * overloads start the screen from the caller and apply a zoom-in/fade-out transition. The Context
 * overloads start it from the application context with FLAG_ACTIVITY_NEW_TASK and no transition.
 * pushRedirectTo and redirectTo choose the destination from an integer scene id and pass order,
 * coupon or URL query values as Bundle string extras, reading login state from Common.gUser and
 * screen flags from NailApplication.
 */
package com.rallelia.app.artisan;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.rallelia.app.artisan.activity.MLYNailActivity;
import com.rallelia.app.artisan.activity.MLYWelcomePageActivity;
import com.rallelia.app.artisan.activity.artisan.MLYUrlArtisanActivity;
import com.rallelia.app.artisan.activity.balance.MLYBalanceActivity;
import com.rallelia.app.artisan.activity.coupon.MLYMyCouponsActivity;
import com.rallelia.app.artisan.activity.mine.user.MLYSigninActivity;
import com.rallelia.app.artisan.activity.mine.user.MLYSignupActivity;
import com.rallelia.app.artisan.activity.order.MLYOrderStatusActivity;
import com.rallelia.app.artisan.activity.pay.MLYGoodsPayActivity;
import com.rallelia.app.artisan.activity.pay.MLYOrderPayActivity;
import com.rallelia.app.artisan.activity.product.MLYProductDetailActivity;
import com.rallelia.app.artisan.activity.product.MLYUrlProductActivity;
import com.rallelia.app.artisan.ui.MLYLoadingDialog;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.MLYScanFailEvent;

import java.util.HashMap;

/***
 * 管理跳转页面方法，包括各个页面快速跳转，交易切换跳转
 */
public class PPActivityManager {
	/***
	 * 如果没有登录则展示注册登录页面
	 * @param parentActivity 当前Activity
	 * @param from 登录来源
	 */
	public static void showSigninActivity(Activity parentActivity, String from) {
		Util.log("Login from:" + from);
		SharedPreferences.Editor editor = ((NailApplication) parentActivity.getApplication())
				.getSharedPreferences().edit();
		// The flag defaults to true when it has never been written, so a fresh install opens
		// MLYSignupActivity and every later call opens MLYSigninActivity.
		boolean isFirstRegister = ((NailApplication) parentActivity.getApplication())
				.getSharedPreferences().getBoolean(Common.PREFERENCE_KEY_SHOW_SIGNUP_ONCE, true);
		Bundle bundle = new Bundle();
		// The "from" value goes to whichever of the two screens opens.
		bundle.putString("from", from);
		if (isFirstRegister) {
			showIntent(parentActivity, MLYSignupActivity.class, bundle);
			// The flag is cleared only after sign-up has been launched, so sign-up is shown once;
			// commit writes it synchronously.
			editor.putBoolean(Common.PREFERENCE_KEY_SHOW_SIGNUP_ONCE, false);
			editor.commit();
		} else {
			showIntent(parentActivity, MLYSigninActivity.class, bundle);
		}
	}

	/**
	 * 跳转到页面 
	 * @param activity 当前页面
	 * @param cls 要跳转到的页面
	 */
	public static void showIntent(Activity activity, Class<?> cls) {
		Intent intent = new Intent(activity, cls);
		activity.startActivity(intent);
		// When this activity is embedded in a parent activity, the transition is set on the
		// parent, which owns the window.
		if (activity.getParent() != null) {
			activity.getParent().overridePendingTransition(R.anim.zoom_in,R.anim.fade_out);
		} else {
			activity.overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
		}
	}

	/**
	 * 跳转到页面带参数
	 * @param activity 当前页面
	 * @param cls 要跳转到的页面
	 * @param bundle 传递参数
	 */
	public static void showIntent(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		if (activity.getParent() != null) {
			activity.getParent().overridePendingTransition(R.anim.zoom_in,R.anim.fade_out);
		} else {
			activity.overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
		}
	}

	/**
	 * 跳转到页面（快速跳转）
	 * @param context 当前环境变量
	 * @param cls 要跳转到的页面
	 */
	public static void showIntent(Context context, Class<?> cls) {
		// Going through the application context lets callers without an Activity navigate; a
		// non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, and no
		// transition is applied.
		Intent intent = new Intent(context.getApplicationContext(), cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}

	/**
	 * 跳转到页面（快速跳转，带参数）
	 * @param context 当前环境变量
	 * @param cls 要跳转到的页面
	 * @param bundle 传递参数
	 */
	public static void showIntent(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context.getApplicationContext(), cls);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}

	/**
	 * 通过push推送的数据，跳转到相应的activity
	 * 
	 * @param context 当前环境变量
	 * @param scene_id 决定跳转到哪个界面
	 * @param order_id 为订单参数
	 * @param coupon_id 为优惠券参数
	 */
	public static void pushRedirectTo(Context context, int scene_id,String order_id,String coupon_id) {		
		// 如果有order_id但是没登录用户，跳转到主页
		if(order_id!=null && Common.gUser==null){
			// Forcing scene 0 sends a logged-out user to the welcome page. This only happens when
			// order_id is present, so scene 102 with a null order_id still opens coupons for a
			// logged-out user.
			scene_id=0;
		}		
		// 没有order_id或已登录用户
		if (scene_id == 100) {
			// 订单状态页面
			Bundle bundle = new Bundle();
			bundle.putString("order_id", order_id);			
			// Scenes 100 and 104 open the same order status screen with the same extra.
			showIntent(context, MLYOrderStatusActivity.class, bundle);
		} else if (scene_id == 101) {
			// 支付未支付订单
			if (((NailApplication) context.getApplicationContext()).mIsGoodsPayActivityRun) {
				((NailApplication) context.getApplicationContext()).mNeedPayOrderId = order_id;
			} else if (order_id != null && ((NailApplication) context.getApplicationContext()).mCurrentOrderId == null) {
				// 分享、评价、商品支付页面都不在运行时才跳转支付页面
				if (!((NailApplication) context.getApplicationContext()).gIsOnShareActivity 
						&& !((NailApplication) context.getApplicationContext()).gIsOnCommentActivity
						&& !((NailApplication) context.getApplicationContext()).mIsGoodsPayActivityRun) {
					((NailApplication) context.getApplicationContext()).mCurrentOrderId = order_id;
					Bundle bundle = new Bundle();
					bundle.putString("order_id", order_id);
					showIntent(context, MLYOrderPayActivity.class, bundle);
				}
			}
		} else if (scene_id == 102) {
			// 代金券页面
			Bundle bundle = new Bundle();
			bundle.putString("coupon_id", coupon_id);
			showIntent(context, MLYMyCouponsActivity.class, bundle);
		} else if (scene_id == 104) {
			// 评价
			Bundle bundle = new Bundle();
			bundle.putString("order_id", order_id);
			showIntent(context, MLYOrderStatusActivity.class, bundle);
		} else if(scene_id == 105){
		    // 优惠券
            Bundle bundle = new Bundle();
            bundle.putString("coupon_id", coupon_id);
            showIntent(context, MLYMyCouponsActivity.class, bundle);
		} else {
			// Any other scene id, including the 0 forced above, opens the welcome page.
			showIntent(context, MLYWelcomePageActivity.class);
		}
	}

	/**
	 * 根据二维码URL来跳转到相应的界面
	 * @param activity 当前页面
	 * @param scene_id 决定跳转到哪个界面
	 * @param uri
	 * @param back 为true时跳转后关闭当前页面
	 */
	public static void redirectTo(final Activity activity, int scene_id,
			Uri uri, boolean back) {

		// A negative scene id does nothing, and the activity is not finished even when back is
		// true.
		if (scene_id >= 0) {
			if (scene_id == 100) {
				// 登录
				showIntent(activity, MLYSigninActivity.class);
			} else if (scene_id == 101) {
				// getQueryParameter returns null for an absent key, and that null is put into the
				// bundle unchanged.
				String tag_id = uri.getQueryParameter("tag_id");
				String title = uri.getQueryParameter("title");
				Bundle bundle = new Bundle();
				// "from" tells the target screen which id key to read, here tag_id; scene 102 uses
				// label_id the same way.
				bundle.putString("from", "tag_id");
				bundle.putString("tag_id", tag_id);
				bundle.putString("title_name", title);
				showIntent(activity, MLYUrlArtisanActivity.class, bundle);
			} else if (scene_id == 102) {
				String label_id = uri.getQueryParameter("label_id");
				String title = uri.getQueryParameter("title");
				Bundle bundle = new Bundle();
				bundle.putString("from", "label_id");
				bundle.putString("label_id", label_id);
				bundle.putString("title_name", title);
				showIntent(activity, MLYUrlProductActivity.class, bundle);
			} else if (scene_id == 103) {
				String artisan_id = uri.getQueryParameter("artisan_id");
				Bundle bundle = new Bundle();
				bundle.putString("artisan_id", artisan_id);
				showIntent(activity, MLYNailActivity.class, bundle);
			} else if (scene_id == 104) {
				String product_id = uri.getQueryParameter("product_id");
				Bundle bundle = new Bundle();
				bundle.putString("product_id", product_id);
				showIntent(activity, MLYProductDetailActivity.class, bundle);
			} else if (scene_id == 105 && Common.gUser == null) {
				// 兑换需要登录
				showIntent(activity, MLYSigninActivity.class);
			} else if (scene_id == 105) {
				// This branch is reached only with a logged-in user, which exchange needs because
				// it reads user_id and token from Common.gUser.
				String code = uri.getQueryParameter("code");
				exchange(code,activity);				
			} else if (scene_id == 106) {
				String order_id = uri.getQueryParameter("order_id");
				Bundle bundle = new Bundle();
				bundle.putString("from", "order");
				bundle.putString("order_id", order_id);
				showIntent(activity, MLYOrderStatusActivity.class, bundle);
			} else if (scene_id == 107) {
				showIntent(activity, MLYMyCouponsActivity.class);
			} else if (scene_id == 108) {
				// The balance screen needs login; otherwise sign-in opens with the balance
				// activity's class name as its "from" value.
				if (Common.gUser != null) {
					showIntent(activity, MLYBalanceActivity.class);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("from", MLYBalanceActivity.class.getName());
					showIntent(activity, MLYSigninActivity.class,bundle);
				}
			} else if (scene_id == 109) {
				String order_goods_id = uri.getQueryParameter("order_goods_id");
				Bundle bundle = new Bundle();
				bundle.putString("order_goods_id", order_goods_id);
				showIntent(activity, MLYGoodsPayActivity.class, bundle);
			} else {
				// Unknown scene ids show an error dialog whose button posts MLYScanFailEvent on
				// the event bus.
				Util.displayDialog("提示", "无法解码此图片", activity, false,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 发送扫码失败消息
								PPBusProvider.getInstance().post(
										new MLYScanFailEvent());
							}
						}, null);
				// Clearing back keeps the caller open behind the error dialog.
				back = false;
			}

			// With back true, the caller finishes right after the target starts; for scene 105
			// this is before the redeem request returns.
			if (back) {
				activity.finish();
			}
		}
	}
	
	/**
	 * 兑换优惠券
	 * @param code
	 * @param context
	 */
	public static void exchange(String code,final Activity context){
		// The loading dialog can be cancelled by the user and is dismissed in both callbacks.
		final MLYLoadingDialog loadingDialog = new MLYLoadingDialog(context);
		loadingDialog.setCancelabled(true);
		loadingDialog.display();
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// Common.gUser must be non-null here; redirectTo checks login before calling.
		paramMap.put("user_id", Common.gUser.user_id);
		paramMap.put("token", Common.gUser.token);
		paramMap.put("cdkey", code);
		HttpConnection.postData(HttpConnection.SERVER_URL
				+ HttpConnection.GET_EXCHANGE_URL, paramMap, context,
				new HttpConnection.OnConnectionListener() {
					@Override
					public void onSucceed(Object result) {
						loadingDialog.dismiss();
						Toast toast = Toast
								.makeText(context, "兑换成功", Toast.LENGTH_SHORT);
						toast.show();
						// Success finishes the calling activity after the toast.
						context.finish();
					}

					@Override
					public void onFail(String errorMsg, int errorCode) {
						loadingDialog.dismiss();
						// Error code 99 only closes the dialog, with no failure toast.
						if (errorCode != 99) {
							Toast toast = Toast.makeText(context,
									"兑换失败:" + errorMsg, Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				});
	}
}
