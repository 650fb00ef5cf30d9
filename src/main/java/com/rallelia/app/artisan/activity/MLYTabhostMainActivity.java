/*
 * Hosts the app's four main screens as child activities of a TabHost and switches between them
 * with four custom tab buttons instead of the TabHost's own indicators. Every tab change goes
 * through setTab, which keeps the selected button (mCurrentTab) and the requested button
 * (mClickedTab) in step with the TabHost's current tag. The "my" tab waits for sign-in, and
 * onEvent finishes the switch once a PPSigninEvent arrives. On start it registers with
 * PPBusProvider, starts Baidu push, routes push extras to a detail screen and runs a silent
 * version check. A back press needs a second press within three seconds to exit.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.rallelia.app.artisan.activity.mine.MLYMyActivity;
import com.rallelia.app.artisan.activity.mine.user.MLYSigninActivity;
import com.rallelia.app.artisan.activity.order.MLYOrderGroupActivity;
import com.rallelia.app.artisan.activity.product.MLYRecommendProductActivity;
import com.rallelia.app.artisan.bean.PPUser;
import com.rallelia.app.artisan.ui.MLYLoadingDialog;
import com.rallelia.app.artisan.ui.PPSelectableButton;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.PPBaiduPushHelper;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.PPVersionHelper;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.MLYMainToGiftsEvent;
import com.rallelia.app.artisan.util.events.PPOrderDataChangeEvent;
import com.rallelia.app.artisan.util.events.PPReloadUserInfoEvent;
import com.rallelia.app.artisan.util.events.PPReloadUserPointEvent;
import com.rallelia.app.artisan.util.events.PPSigninEvent;
import com.rallelia.app.artisan.util.events.PPSigninExpriedEvent;
import com.rallelia.app.artisan.util.events.PPSignoutEvent;

import java.util.HashMap;

public class MLYTabhostMainActivity extends ActivityGroup {

    /**
     * The button whose tab is shown now; setTab toggles its selected state off before replacing
     * it.
     */
    private PPSelectableButton mCurrentTab = null;
    /**
     * The button the user last asked for, which can differ from mCurrentTab while sign-in for the
     * "my" tab is pending; its view tag holds the TabHost tag to switch to.
     */
    private PPSelectableButton mClickedTab = null;
    
    TabHost mTabHost;
    PPSelectableButton mTabHome;
    PPSelectableButton mTabArtist;
    PPSelectableButton mTabMY;
    PPSelectableButton mTabNail;

    /**
     * Retry budget for resetSignInState failures, shared by every call; it is only decremented
     * here, so at most three retries happen per activity instance.
     */
    private int mRetryTimes = 3;
    /**
     * Maps each tab button id to the TabHost tag added in initTabHost and logs a statistics event
     * for the switch.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the tab that is already selected does nothing; mCurrentTab is non-null here
            // because initTabHost calls goHome before any click can arrive.
            if (mCurrentTab.getId() != v.getId()) {
                String tag = "";
                switch (v.getId()) {
                    case R.id.main_tab_home:
                        tag = "home";
                        EventStatistics.setStatService(MLYTabhostMainActivity.this , EventStatistics.MAINTAB_HOMEPAGE, null);
                        break;
                    case R.id.main_tab_nail:
                        tag = "nail";
                        EventStatistics.setStatService(MLYTabhostMainActivity.this , EventStatistics.MAINTAB_DISCOVER, null);
                        break;
                    case R.id.main_tab_artist:
                        tag = "artist";
                        EventStatistics.setStatService(MLYTabhostMainActivity.this , EventStatistics.MAINTAB_APPINTMENT, null);
                        break;
                    case R.id.main_tab_my:
                        // With no signed-in user the tab is not switched; the button and its "my"
                        // tag are stored so the PPSigninEvent branch of onEvent can open it after
                        // sign-in.
                        if (Common.gUser == null) {
                            mClickedTab = (PPSelectableButton) v;
                            mClickedTab.setTag("my");
                            PPActivityManager.showSigninActivity(MLYTabhostMainActivity.this,
                                    getLocalClassName());
                            return;
                        }
                        tag = "my";
                        EventStatistics.setStatService(MLYTabhostMainActivity.this , EventStatistics.MAINTAB_ME, null);
                        break;
                }
                setTab((PPSelectableButton) v, tag);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tabhost_main);
        // initView must run first because afterViews uses the button fields it looks up.
        initView();
        afterViews();
    }
    
    private void initView() {
        mTabHost = (TabHost)findViewById(R.id.tabhost);
        mTabHome = (PPSelectableButton)findViewById(R.id.main_tab_home);
        mTabArtist = (PPSelectableButton)findViewById(R.id.main_tab_artist);
        mTabMY = (PPSelectableButton)findViewById(R.id.main_tab_my);
        mTabNail = (PPSelectableButton)findViewById(R.id.main_tab_nail);
        mTabHome.setOnClickListener(clickListener);
        mTabArtist.setOnClickListener(clickListener);
        mTabMY.setOnClickListener(clickListener);
        mTabNail.setOnClickListener(clickListener);
    }
    
    private void afterViews() {
        // Each button gets a default icon, a highlight icon and a label; toggleSelectedState in
        // setTab presumably switches between the two icons.
        mTabHome.setImageResID(R.drawable.icon_tabhost_home_default,
                R.drawable.icon_tabhost_home_highlight, getResources().getString(R.string.tab_home));
        mTabArtist.setImageResID(R.drawable.icon_tabhost_time_default,
                R.drawable.icon_tabhost_time_highlight,
                getResources().getString(R.string.tab_appartment));
        mTabNail.setImageResID(R.drawable.icon_tabhost_find_default,
                R.drawable.icon_tabhost_find_highlight, getResources().getString(R.string.tab_discovery));
        mTabMY.setImageResID(R.drawable.icon_tabhost_mine_default,
                R.drawable.icon_tabhost_mine_highlight, getResources().getString(R.string.tab_my));
        initTabHost();
        // Registration is paired with the unregister call in onDestroy.
        PPBusProvider.getInstance().register(this);
        
        PushSettings.enableDebugMode(this, Util.DEBUG);
        // The push API key is read by Util.getMetaValue under the name "api_key".
        PushManager.startWork(getApplicationContext(), 0,
                Util.getMetaValue(this, "api_key"));
        
        // 添加百度推送的打开页面的逻辑
        mExtra = getIntent().getExtras();
        // Extras on the launching intent come from an opened push notification. They are copied
        // into a new Bundle so the added "from" and "title_name" keys do not change mExtra. Type
        // "link" opens the web view only when "url" is non-empty; "product" and "artisan" open
        // their screens; any other type, or none, opens nothing.
        if (mExtra != null) {
            Bundle bundle = new Bundle();
            bundle.putAll(mExtra);
            
            if ("link".equals(mExtra.getString("type"))) {
                String url = mExtra.getString("url");
                if (!TextUtils.isEmpty(url)) {
                    showIntent(MLYWebviewActivity.class, bundle);
                }
            } else if ("product".equals(mExtra.getString("type"))) {
                // The "from" value names the welcome page class, not this one, even though this
                // activity starts the screen.
                bundle.putString("from", MLYWelcomePageActivity.class.getSimpleName());
                bundle.putString("title_name", mExtra.getString("title"));
                showIntent(MLYRecommendProductActivity.class, bundle);
            } else if ("artisan".equals(mExtra.getString("type"))) {
                bundle.putString("from", MLYWelcomePageActivity.class.getSimpleName());
                bundle.putString("title_name", mExtra.getString("title"));
                showIntent(MLYInviteArtisanActivity.class, bundle);
            }
        }
    }

    private void initTabHost() {
        mTabHost = (TabHost)findViewById(R.id.tabhost);
        // setup(LocalActivityManager) is what allows tab content given as an Intent, which all
        // four tabs use here.
        mTabHost.setup();
        mTabHost.setup(getLocalActivityManager());
        // These tag strings must match the ones used by the click listener, goHome and onEvent,
        // because setCurrentTabByTag selects tabs by them.
        mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator("home")
                .setContent(new Intent(this, MLYMainActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec("artist").setIndicator("artist")
                .setContent(new Intent(this, MLYAppointmentActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec("nail").setIndicator("nail")
                .setContent(new Intent(this, MLYDiscoverActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec("my").setIndicator("my")
                .setContent(new Intent(this, MLYMyActivity.class)));

        // Selecting home here makes mCurrentTab and mClickedTab non-null before any click or event
        // handler reads them.
        goHome();

        // The version check runs one second later on the main thread, with fromHome true so that
        // nothing is shown unless an update exists.
        ThreadUtil.runInMainThread(this, new Runnable() {
            @Override
            public void run() {
                checkVersion(MLYTabhostMainActivity.this, true);
            }
        }, 1000L);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onDestroy() {
        PPBusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Static so any activity can trigger the update check. fromHome true suppresses the loading
     * dialog, the "already latest" dialog and the failure toast, leaving only the update dialogs.
     * A "stat" of 1 offers an optional upgrade, 2 shows a dialog whose second button leaves the
     * app, and any other value means the running version is current.
     */
    public static void checkVersion(final Activity activity, final boolean fromHome) {
        final MLYLoadingDialog mlyLoadingDialog = new MLYLoadingDialog(activity);
        if (!fromHome) {
            mlyLoadingDialog.display();
        }
        // The installed version name is sent to the server and also shown in the "already latest"
        // dialog.
        final String version = (((NailApplication)activity.getApplication()).getVersionName());
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("category", "user");
        param.put("type", "android");
        param.put("version", version);
        param.put("source", "android");
        param.put("lisence", "android_customer_rallelia");
        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.APP_UPDATE_URL, param,
                activity, new HttpConnection.OnConnectionListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSucceed(Object result) {
                        if (!fromHome) {
                            mlyLoadingDialog.dismiss();
                        }
                        final HashMap<String, Object> map = (HashMap<String, Object>)result;
                        int stat = (Integer)map.get("stat");
                        // Optional update: the second button only closes the dialog, and the first
                        // downloads the APK from the returned "url".
                        if (stat == 1) {
                            Util.displayDialog("发现新版本!", (String)map.get("des"), "现在升级", "暂不升级", activity,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            PPVersionHelper apkHelper = new PPVersionHelper(
                                                    activity, (String)map.get("url"), true);
                                            apkHelper.downloadApk();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        } else if (stat == 2) {
                            Util.displayDialog("发现新版本!", (String)map.get("des"), "升级", "退出", activity,
                                    false, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            PPVersionHelper apkHelper = new PPVersionHelper(
                                                    activity, (String)map.get("url"), false);
                                            apkHelper.downloadApk();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // When the caller is a tab child, its parent is this
                                            // tab host, so finishing the parent closes the whole
                                            // main screen rather than one tab.
                                            if (activity.getParent() != null) {
                                                activity.getParent().finish();
                                            } else {
                                                activity.finish();
                                            }
                                        }
                                    });
                        } else {
                            if (!fromHome) {
                                Util.displayDialog("提示", String.format("当前版本%s,已经是最新版本", version),
                                        activity);
                            }
                        }
                    }

                    @Override
                    public void onFail(String msg, int code) {
                        if (!fromHome) {
                            mlyLoadingDialog.dismiss();
                            Util.displayToastShort(activity, msg + ":" + code);
                        }
                    }
                });
    }

    /**
     * Signs in again with the stored mobile and password. On success it builds a fresh PPUser from
     * the response, keeps the old sign_password, replaces and persists Common.gUser, and re-sends
     * the Baidu push binding if one exists. Fields the response does not set, such as invite_code,
     * start out empty in the new object.
     */
    public void resetSignInState() {
        if (Common.gUser != null) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("mobile", Common.gUser.mobile);
            param.put("password", Common.gUser.sign_password);
            HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.SIGNIN_URL, param,
                    this, new HttpConnection.OnConnectionListener() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onSucceed(Object result) {
                            HashMap<String, String> map = (HashMap<String, String>)result;
                            PPUser user = new PPUser();
                            user.avatar = map.get("avatar");
                            user.user_id = map.get("user_id");
                            user.mobile = map.get("mobile");
                            user.is_exp = map.get("is_exp");
                            user.nickname = map.get("nickname");
                            user.token = map.get("token");
                            user.user_point = map.get("user_point");
                            // The user may have signed out while the request was in flight; in
                            // that case the response is dropped instead of signing the user back
                            // in.
                            if (Common.gUser != null) {
                                user.sign_password = Common.gUser.sign_password;
                                Common.gUser = user;
                                NailApplication app = (NailApplication)getApplication();
                                app.saveUser(Common.gUser);
                                
                                if (Util.hasBind(getApplicationContext())) {
                                    SharedPreferences sharedPref = PreferenceManager
                                            .getDefaultSharedPreferences(getApplicationContext());
                                    // Channel and user ids default to empty strings when the
                                    // preferences were never written.
                                    String channelId = sharedPref.getString("channel_id", "");
                                    String uid = sharedPref.getString("user_id", "");
                                    // 百度推送给后台重新发送一次绑定请求
                                    PPBaiduPushHelper.setPush(getApplicationContext(), uid, channelId);
                                }
                            }
                        }

                        @Override
                        public void onFail(String msg, int code) {
                            // Each failure issues a new request and then spends one retry; with
                            // the starting value of 3, a fourth consecutive failure stops
                            // retrying.
                            if (mRetryTimes > 0) {
                                if (Common.gUser != null) {
                                    resetSignInState();
                                    mRetryTimes--;
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Starts the activity without extras and uses the same zoom-in and fade-out transition as the
     * bundle variant.
     */
    private void showIntent(Class<?> clazz) {
        Intent loginIntent = new Intent(this, clazz);
        startActivity(loginIntent);
        overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
    }
    
    private void showIntent(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
    }

    /**
     * Deselects the old button, then records and selects the new one. Storing the tag on the
     * button lets onEvent later recover which TabHost tag mClickedTab belongs to. When v is
     * already current, such as goHome while on home, the button is toggled off and back on, so it
     * stays selected.
     */
    private void setTab(PPSelectableButton v, String tag) {
        if (mCurrentTab != null) {
            mCurrentTab.toggleSelectedState();
        }
        mCurrentTab = v;
        mClickedTab = v;
        mClickedTab.setTag(tag);
        mTabHost.setCurrentTabByTag(tag);
        mCurrentTab.toggleSelectedState();
    }

    public void goHome() {
        setTab(mTabHome, "home");
    }
    
    /**
     * Extras of the intent that started this activity, read once in afterViews.
     */
    private Bundle mExtra = null;

    /**
     * Requires a signed-in user, because Common.gUser's id and token are read without a null
     * check. On a non-empty result it updates the point balance and invite code, persists the user
     * and posts PPReloadUserInfoEvent so that other screens can refresh. Failures are ignored.
     */
    public void reloadUserPoint() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("user_id", Common.gUser.user_id);
        param.put("token", Common.gUser.token);
        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.GET_USER_INFO_URL, param,
                this, new HttpConnection.OnConnectionListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSucceed(Object result) {
                        if (result != null && !"".equals(result)) {
                            HashMap<String, String> map = (HashMap<String, String>)result;
                            Common.gUser.user_point = map.get("user_point");
                            Common.gUser.invite_code = map.get("invite_code");
                            NailApplication app = (NailApplication)getApplication();
                            app.saveUser(Common.gUser);
                            PPBusProvider.getInstance().post(new PPReloadUserInfoEvent());
                        }
                    }

                    @Override
                    public void onFail(String msg, int code) {
                    }
                });
    }

    /**
     * Dispatches on the event's runtime type; events of any other type are ignored.
     */
    @SuppressWarnings("unused")
    public void onEvent(final Object event) {
        // After sign-out the app returns to the home tab, since the "my" tab needs a user.
        if (event instanceof PPSignoutEvent) {
            setTab(mTabHome, "home");
        } else if (event instanceof PPSigninEvent) {
            // Completes a tab switch that the click listener held back for sign-in. For example,
            // tapping "my" while signed out stores mClickedTab with tag "my"; after sign-in the
            // current tag is still "home", so setTab moves to "my".
            if (!mTabHost.getCurrentTabTag().equals(mClickedTab.getTag())) {
                setTab(mClickedTab, (String)mClickedTab.getTag());
            }
            NailApplication app = (NailApplication)getApplication();
            app.requestFaverAddress(true, null);
        } else if (event instanceof PPSigninExpriedEvent) {
            // refresh window
            Intent intent = new Intent(this, MLYTabhostMainActivity.class);
            // CLEAR_TOP brings this existing activity back to the front and closes any activities
            // opened above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            // cancel bind
            if (Util.hasBind(getApplicationContext())) {
                SharedPreferences sharedPref = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());
                String channelId = sharedPref.getString("channel_id", "");
                String uid = sharedPref.getString("user_id", "");
                PPBaiduPushHelper.deletePush(getApplicationContext(), uid, channelId);
                PushManager.stopWork(getApplicationContext());
            }

            // clear user info
            Common.gUser = null;
            NailApplication app = (NailApplication)getApplication();
            app.saveUser(null);

            PPSignoutEvent signoutEvent = new PPSignoutEvent();
            // The event carries this activity as mUserdata, which lets receivers tell where it
            // came from.
            signoutEvent.mUserdata = this;
            PPBusProvider.getInstance().post(signoutEvent);

            // The sign-in screen is opened directly rather than through PPActivityManager, so no
            // caller name is passed.
            showIntent(MLYSigninActivity.class);

            Toast.makeText(this, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
        } else if (event instanceof PPOrderDataChangeEvent) {
            // Switches to the "my" tab only if needed, then opens the order list above it; nothing
            // happens when mOpenOrderPage is false.
            if (((PPOrderDataChangeEvent)event).mOpenOrderPage) {
                if (!mTabHost.getCurrentTabTag().equals("my")) {
                    setTab(mTabMY, "my");
                }
                Intent intent = new Intent(this, MLYOrderGroupActivity.class);
                startActivity(intent);
            }
        } else if (event instanceof PPReloadUserPointEvent) {
            reloadUserPoint();
        } else if (event instanceof MLYMainToGiftsEvent) {
            // Switches to the discovery tab, whose tag is "nail", unless it is already shown.
            if (!mTabHost.getCurrentTabTag().equals("nail")) {
                setTab(mTabNail, "nail");
            }
            Log.d(MLYOrderGroupActivity.class.getSimpleName(), "事件判断" + mTabHost.getCurrentTabTag().equals("nail"));
        }
    }

    /**
     * True for three seconds after a first back press; during that time a second press exits.
     */
    private Boolean exit = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key event returns true, including key-up and repeats, so the superclass never
        // handles back.
        boolean res = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                // For example, a press at 0 s arms the flag and a press at 2 s exits. A press at 4
                // s finds the flag reset and shows the toast again.
                if (exit) {
                    System.exit(0);
                } else {
                    Toast.makeText(this, "再按一次退出程序.", Toast.LENGTH_SHORT).show();
                    exit = true;
                    // The Handler is created on the UI thread that delivers key events, so the
                    // reset runs there too and needs no locking.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exit = false;
                        }
                    }, 3000L);
                }
            }
        } else {
            // Keys other than back are passed on to ActivityGroup as usual.
            res = super.dispatchKeyEvent(event);
        }
        return res;
    }
}
