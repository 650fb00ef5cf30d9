/*
 * Hosts the app's four bottom tabs as child activities inside a TabHost, run by this
 * ActivityGroup's local activity manager, and acts as the central receiver of app-wide bus events.
 * After view injection, the tab buttons get their icons, the tab host is built and opened on home,
 * the bus registration and push service start, and a launch bundle whose "type" extra names link,
 * product or artisan opens that screen on top. mCurrentTab and mClickedTab track the selected
 * button and the tab that a pending sign-in should return to; sign-in, sign-out, expiry and order
 * events read and update them. It also provides a static update check, a re-sign-in with limited
 * retries and a double-press back exit.
 */
package com.rallelia.app.artisan.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.baidu.mobstat.StatService;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.PPActivityManager;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.appointment.MLYAppointmentActivity;
import com.rallelia.app.artisan.activity.artisan.MLYInviteArtisanActivity;
import com.rallelia.app.artisan.activity.discovery.MLYDiscoverActivity;
import com.rallelia.app.artisan.activity.mine.PPMyActivity_;
import com.rallelia.app.artisan.activity.mine.user.MLYSigninActivity;
import com.rallelia.app.artisan.activity.order.MLYOrderGroupActivity;
import com.rallelia.app.artisan.activity.product.MLYRecommendProductActivity;
import com.rallelia.app.artisan.bean.PPUser;
import com.rallelia.app.artisan.ui.MLYLoadingDialog;
import com.rallelia.app.artisan.ui.PPSelectableButton;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.PPBaiduPushHelper;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.PPVersionHelper;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPOrderDataChangeEvent;
import com.rallelia.app.artisan.util.events.PPReloadUserInfoEvent;
import com.rallelia.app.artisan.util.events.PPReloadUserPointEvent;
import com.rallelia.app.artisan.util.events.PPSigninEvent;
import com.rallelia.app.artisan.util.events.PPSigninExpriedEvent;
import com.rallelia.app.artisan.util.events.PPSignoutEvent;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

/**
 * AndroidAnnotations generates the PPTabhostMainActivity_ subclass that injects the views and
 * click handlers below, which is why the expiry handler starts that generated class.
 */
@EActivity(R.layout.layout_tabhost_main)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class PPTabhostMainActivity extends ActivityGroup {
	@ViewById(R.id.tabhost)
	TabHost mTabHost;
	@ViewById(R.id.main_tab_home)
	PPSelectableButton mTabHome;
	@ViewById(R.id.main_tab_artist)
	PPSelectableButton mTabArtist;
	@ViewById(R.id.main_tab_nail)
	PPSelectableButton mTabNail;
	@ViewById(R.id.main_tab_my)
	PPSelectableButton mTabMY;

	/**
	 * Button whose tab is showing; it is null only until the first setTab call, which goHome makes
	 * during afterViews.
	 */
	private PPSelectableButton mCurrentTab = null;
	/**
	 * Tab the user last tried to open; a signed-out tap on the my tab stores that button here, and
	 * a later PPSigninEvent switches to it using the tag kept on the view.
	 */
	private PPSelectableButton mClickedTab = null;
	/**
	 * Retries that resetSignInState may still make after failures; the count is shared across all
	 * calls for this activity instance and is never restored.
	 */
	private int mRetryTimes = 3;
	private Bundle mExtra = null;

	/**
	 * Set by the first back press and cleared 3000 ms later; a second back press while it is true
	 * ends the process.
	 */
	private Boolean exit = false;

	@AfterViews
	void afterViews() {
		mTabHome.setImageResID(R.drawable.icon_tabhost_home_default,
				R.drawable.icon_tabhost_home_highlight, getResources()
						.getString(R.string.tab_home));
		mTabArtist.setImageResID(R.drawable.icon_tabhost_time_default,
				R.drawable.icon_tabhost_time_highlight, getResources()
						.getString(R.string.tab_appartment));
		mTabNail.setImageResID(R.drawable.icon_tabhost_find_default,
				R.drawable.icon_tabhost_find_highlight, getResources()
						.getString(R.string.tab_discovery));
		mTabMY.setImageResID(R.drawable.icon_tabhost_mine_default,
				R.drawable.icon_tabhost_mine_highlight, getResources()
						.getString(R.string.tab_my));
		initTabHost();

		// Registered for the activity's lifetime and released in onDestroy; bus events arrive in
		// onEvent.
		PPBusProvider.getInstance().register(this);

		// 百度推送
		// Push: 启用Push服务的log
		PushSettings.enableDebugMode(this, Util.DEBUG);
		// Push: 以api_key方式启动百度推送
		PushManager.startWork(this.getApplicationContext(),
				0, Util.getMetaValue(this,
						"api_key"));

		// Launch extras decide whether a content screen opens above the tabs at once; the bundle
		// is copied so the added from and title_name keys go only to the child screen's intent.
		mExtra = getIntent().getExtras();
		if (null != mExtra) {
			Bundle extra = new Bundle();
			extra.putAll(mExtra);

			String type = mExtra.getString("type");
			// A link opens only when its url is non-empty; an unknown or missing type opens
			// nothing extra.
			if ("link".equals(type)) {
				String url = mExtra.getString("url");
				if (!TextUtils.isEmpty(url)) {
					showIntent(PPWebviewActivity_.class, extra);
				}
			} else if ("product".equals(type)) {
				extra.putString("from", "PPWelcomePageActivity");
				extra.putString("title_name", mExtra.getString("title"));
				showIntent(MLYRecommendProductActivity.class, extra);
			} else if ("artisan".equals(type)) {
				extra.putString("from", "PPWelcomePageActivity");
				extra.putString("title_name", mExtra.getString("title"));
				showIntent(MLYInviteArtisanActivity.class, extra);
			}
		}
	}

	/**
	 * Builds the four tabs, each an embedded activity under the tag that setTab and onEvent later
	 * pass to setCurrentTabByTag, then selects home.
	 */
	private void initTabHost() {
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		mTabHost.setup();
		// The local activity manager lets the TabHost start each tab intent as a child activity of
		// this group.
		mTabHost.setup(this.getLocalActivityManager());

		mTabHost.addTab(mTabHost
				.newTabSpec("home")
				.setIndicator("home")
				.setContent(new Intent(this, PPMainActivity_.class)));

		mTabHost.addTab(mTabHost
				.newTabSpec("artist")
				.setIndicator("artist")
				.setContent(new Intent(this, MLYAppointmentActivity.class)));

		mTabHost.addTab(mTabHost
				.newTabSpec("nail")
				.setIndicator("nail")
				.setContent(new Intent(this, MLYDiscoverActivity.class)));

		mTabHost.addTab(mTabHost.newTabSpec("my")
				.setIndicator("my")
				.setContent(new Intent(this, PPMyActivity_.class)));

		// Selecting home here sets mCurrentTab, which the click handler reads without a null
		// check.
		goHome();

		// 检查版本更新
		ThreadUtil.runInMainThread(this, new Runnable() {
			@Override
			public void run() {
				checkVersion(PPTabhostMainActivity.this, true);
			}
		}, 1000L);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The StatService onResume and onPause calls are paired so usage statistics can measure
		// time on this screen.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy so no later bus event is delivered to this activity.
		PPBusProvider.getInstance().unregister(this);
		super.onDestroy();
	}

	/**
	 * Posts the installed version name to the update endpoint and acts on the stat field: 1 offers
	 * an optional update, 2 forces one whose second button closes the app, and any other value
	 * reports "up to date" only when fromHome is false. With fromHome false, a loading dialog is
	 * shown and failures are toasted as message:code. The method is static and takes the activity
	 * as a parameter, so it can be called from any activity.
	 */
	public static void checkVersion(final Activity activity,
			final boolean fromHome) {
		final MLYLoadingDialog loadingDialog = new MLYLoadingDialog(activity);
		if (!fromHome) {
			loadingDialog.display();
		}

		final String version = ((NailApplication) (activity.getApplication()))
				.getVersionName();

		final HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("category", "user");
		paramMap.put("type", "android");
		paramMap.put("version", version);
		paramMap.put("source", "android");
		paramMap.put("lisence", "android_customer_example");

		HttpConnection.postData(HttpConnection.SERVER_URL
				+ HttpConnection.APP_UPDATE_URL, paramMap, activity,
				new HttpConnection.OnConnectionListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSucceed(Object result) {
						if (!fromHome) {
							loadingDialog.dismiss();
						}
						final HashMap<String, Object> data = (HashMap<String, Object>) result;

						final int stat = (Integer) data.get("stat");
						if (stat == 1) {// 普通升级
							Util.displayDialog("发现新版本!", (String) data.get("des"),
									"现在升级", "暂不升级", activity,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// The last argument is true here and false in the
											// forced branch; this is the only difference between
											// the two download calls.
											final PPVersionHelper versionHelper = new PPVersionHelper(
													activity,
													(String) data.get("url"),
													true);
											versionHelper.downloadApk();
										}
									},
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
						} else if (stat == 2) { // 强制升级
							Util.displayDialog("发现新版本!", (String) data.get("des"),
									"升级", "退出", activity, false,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											PPVersionHelper versionHelper = new PPVersionHelper(
													activity,
													(String) data.get("url"),
													false);
											versionHelper.downloadApk();
										}
									},
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Inside a tab the activity is a child of the
											// ActivityGroup, so finishing the parent closes the
											// whole tab host rather than just the embedded screen.
											if (activity.getParent() != null) {
												activity.getParent().finish();
											} else {
												activity.finish();
											}
										}
									});
						} else if (!fromHome) {
							Util.displayDialog("提示", String.format(
									"当前版本%s,已经是最新版本", version), activity);
						}
					}

					@Override
					public void onFail(String errorMsg, int errorCode) {
						if (!fromHome) {
							loadingDialog.dismiss();
							Util.displayToastShort(activity, errorMsg + ":"
									+ errorCode);
						}
					}
				});
	}

	/**
	 * Signs in again with the stored mobile and password and replaces Common.gUser with a new
	 * PPUser built from the response; nothing is sent when no user is stored. Each failure retries
	 * while mRetryTimes is positive. Because the counter starts at 3 and is never reset, a first
	 * call that keeps failing sends four requests in all, and the activity never makes more than
	 * three retries.
	 */
	public void resetSignInState() {
		if (null != Common.gUser) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("mobile", Common.gUser.mobile);
			paramMap.put("password", Common.gUser.sign_password);

			HttpConnection.postData(HttpConnection.SERVER_URL
					+ HttpConnection.SIGNIN_URL, paramMap, this,
					new HttpConnection.OnConnectionListener() {

						@SuppressWarnings("unchecked")
						@Override
						public void onSucceed(Object result) {
							HashMap<String, String> user = (HashMap<String, String>) result;
							PPUser userObj = new PPUser();
							userObj.avatar = user.get("avatar");
							userObj.user_id = user.get("user_id");
							userObj.mobile = user.get("mobile");
							userObj.is_exp = user.get("is_exp");
							userObj.nickname = user.get("nickname");
							userObj.token = user.get("token");
							userObj.user_point = user.get("user_point");

							// Checked again so that, if the user signed out while the request was
							// pending, the response is dropped instead of restoring the session.
							if (null != Common.gUser) {

								// sign_password is not read from the response, so the stored one
								// is carried into the new object for the next re-sign-in.
								userObj.sign_password = Common.gUser.sign_password;
								Common.gUser = userObj;
								NailApplication application = (NailApplication) getApplication();
								application.saveUser(Common.gUser);

								// Runs only when a push binding exists; the stored channel_id and
								// user_id preferences, which default to empty strings, are passed
								// to PPBaiduPushHelper.setPush.
								if (Util.hasBind(getApplicationContext())) {
									SharedPreferences sharedPreferences = PreferenceManager
											.getDefaultSharedPreferences(getApplicationContext());
									String channelId = sharedPreferences
											.getString("channel_id",
													"");
									String uid = sharedPreferences.getString(
											"user_id", "");
									PPBaiduPushHelper.setPush(
											getApplicationContext(), uid,
											channelId);
								}
							}
						}

						@Override
						public void onFail(String errorMsg, int errorCode) {
							if (mRetryTimes > 0 && null != Common.gUser) {
								resetSignInState();
								mRetryTimes--;
							}

						}

					});
		}
	}

	/**
	 * Starts a standalone activity above the tab host with a zoom-in, fade-out transition; the
	 * Bundle overload below adds all the extras to the intent.
	 */
	private void showIntent(Class<?> activityCls) {
		Intent intent = new Intent(this, activityCls);
		startActivity(intent);
		overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
	}

	private void showIntent(Class<?> activityCls, Bundle extra) {
		Intent intent = new Intent(this, activityCls);
		intent.putExtras(extra);
		startActivity(intent);
		overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
	}

	/**
	 * Moves the selection: the previous button is toggled off and the new one on, both tracking
	 * fields point at the new button, and its tag is stored on the view for PPSigninEvent. Passing
	 * the current button toggles it off and then on, so it ends up selected.
	 */
	private void setTab(PPSelectableButton tab, String tabTag) {
		if (null != mCurrentTab) {
			mCurrentTab.toggleSelectedState();
		}

		mCurrentTab = tab;
		mClickedTab = mCurrentTab;
		mClickedTab.setTag(tabTag);

		mTabHost.setCurrentTabByTag(tabTag);

		mCurrentTab.toggleSelectedState();
	}

	public void goHome() {
		setTab(mTabHome, "home");
	}

	@Click({ R.id.main_tab_home, R.id.main_tab_artist, R.id.main_tab_nail,
			R.id.main_tab_my })
	void onButtonClickListener(View view) {
		// A tap on the tab that is already selected is ignored.
		if (mCurrentTab.getId() != view.getId()) {
			String tabTag = "";
			switch (view.getId()) {
			case R.id.main_tab_home:
				tabTag = "home";
				break;
			case R.id.main_tab_artist:
				tabTag = "artist";
				break;
			case R.id.main_tab_nail:
				tabTag = "nail";
				break;
			case R.id.main_tab_my:
				// The my tab needs a signed-in user; when signed out, the tap is remembered and
				// the sign-in screen opens, and the visible tab stays unchanged until a
				// PPSigninEvent arrives.
				if (null == Common.gUser) {
					mClickedTab = (PPSelectableButton) view;
					mClickedTab.setTag("my");
					PPActivityManager.showSigninActivity(this, getLocalClassName());
					return;
				}
				tabTag = "my";
				break;
			}
			setTab((PPSelectableButton) view, tabTag);
		}
	}

	// 重新加载用户豆豆数
	public void reloadUserPoint() {
		// Common.gUser must be set here, because its user_id and token are read directly.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("user_id", Common.gUser.user_id);
		paramMap.put("token", Common.gUser.token);

		HttpConnection.postData(HttpConnection.SERVER_URL
				+ HttpConnection.GET_USER_INFO_URL, paramMap, this,
				new HttpConnection.OnConnectionListener() {

					@Override
					public void onSucceed(Object result) {
						// Only the point and invite code fields change; the user is then saved and
						// PPReloadUserInfoEvent is posted so screens showing user info can
						// refresh.
						if (null != result && result != "") {
							@SuppressWarnings("unchecked")
							HashMap<String, String> user = (HashMap<String, String>) result;
							Common.gUser.user_point = user.get("user_point");
							Common.gUser.invite_code = user.get("invite_code");
							((NailApplication) getApplication())
									.saveUser(Common.gUser);
							PPBusProvider.getInstance().post(
									new PPReloadUserInfoEvent());
						}
					}

					// A failure leaves the stored user unchanged and posts nothing.
					@Override
					public void onFail(String errorMsg, int errorCode) {

					}
				});
	}

	/**
	 * The single bus entry point, dispatching on the event's runtime type; events of any other
	 * type are ignored.
	 */
	public void onEvent(Object event) {

		if (event instanceof PPSignoutEvent) {
			setTab(mTabHome, "home");
		} else if (event instanceof PPSigninEvent) {
			// Returns to the tab the user tried to open before signing in, such as the my tab,
			// unless it is already showing; the favourite address request runs on every sign-in.
			if (!mTabHost.getCurrentTabTag().equals(mClickedTab.getTag())) {
				setTab(mClickedTab, (String) mClickedTab.getTag());
			}
			((NailApplication) getApplication()).requestFaverAddress(true, null);
		} else if (event instanceof PPSigninExpriedEvent) {
			// CLEAR_TOP brings this tab host forward and clears activities above it before the
			// session is dropped and the sign-in screen opens.
			Intent intent = new Intent(this, PPTabhostMainActivity_.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			// Push registration is deleted and the push service stopped only when a binding
			// exists, using the same stored ids as resetSignInState.
			if (Util.hasBind(getApplicationContext())) {

				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String channelId = sharedPreferences.getString(
						"channel_id", "");
				String uid = sharedPreferences.getString(
						"user_id", "");
				PPBaiduPushHelper.deletePush(getApplicationContext(), uid,
						channelId);
				PushManager.stopWork(getApplicationContext());
			}

			// The user is cleared in memory and in storage before the sign-out event is posted, so
			// its receivers see no user; the event carries this activity as mUserdata.
			Common.gUser = null;
			((NailApplication) getApplication()).saveUser(null);
			PPSignoutEvent signoutEvnet = new PPSignoutEvent();
			signoutEvnet.mUserdata = this;
			PPBusProvider.getInstance().post(signoutEvnet);

			showIntent(MLYSigninActivity.class);

			Toast.makeText(this, "登录已失效，请重新登录", 0).show();
		} else if (event instanceof PPOrderDataChangeEvent) {
			PPOrderDataChangeEvent orderChangeEvent = (PPOrderDataChangeEvent) event;
			// Only events asking for the order page act: the my tab is selected if needed and the
			// order list opens on top.
			if (orderChangeEvent.mOpenOrderPage) {
				if (!mTabHost.getCurrentTabTag().equals("my"))
					setTab(mTabMY, "my");
				Intent intent = new Intent(this, MLYOrderGroupActivity.class);
				startActivity(intent);
			}
		} else if (event instanceof PPReloadUserPointEvent) {
			reloadUserPoint();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handle = true;
		// Back is consumed for every action; only the first down event counts, so holding the key
		// cannot trigger the exit, and other keys go to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			final int action = event.getAction();
			if (action == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				// Two presses within 3000 ms end the whole process instead of finishing
				// activities; one press only shows a hint.
				if (exit == true) {
					System.exit(0);
				} else {
					Toast.makeText(this, "再按一次退出程序.", Toast.LENGTH_SHORT)
							.show();
					exit = true;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							exit = false;

						}
					}, 3000);
				}
			}
		} else {
			handle = super.dispatchKeyEvent(event);
		}
		return handle;
	}

}
