/*
 * Base for this app's screens. Once a layout is set, it wires any pull-to-refresh frame, load-more
 * grid or list, and back button it finds, and adds a network check and a screen-unlock listener.
 * Paging moves between the subclass's requestData(offset) and the finishLoading family, which stop
 * the spinners and update mOffset and mHasNoMore; the load-more listeners read both fields. The
 * navigation helpers start screens with zoom animations. Session code clears an expired user and,
 * after a restart from background or an unlock, looks for an unpaid order and opens its pay
 * screen. Fields read in setContentView must be set before it is called.
 */
package com.rallelia.app.artisan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.mine.user.MLYSigninActivity;
import com.rallelia.app.artisan.activity.pay.MLYOrderPayActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.MLYUnPaidOrder;
import com.rallelia.app.artisan.ui.LoadMoreGridView;
import com.rallelia.app.artisan.ui.LoadMoreListView;
import com.rallelia.app.artisan.ui.MLYLoadingDialog;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.NetworkHelper;
import com.rallelia.app.artisan.util.PPBaiduPushHelper;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.ScreenStatusUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPSignoutEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses must supply the adapter and the page loader. They may add a header view, and they set
 * flags such as mHaveFooterView, mFooterView and mIsNeedCheckNetwork before calling
 * setContentView.
 */
public abstract class MLYBaseActivity extends Activity {

    /**
     * Callback that fills in extras or flags on the Intent just before it starts. The overloads
     * that take it call it without a null check, so a null setter throws NullPointerException.
     */
    public interface IntentSetter {
        void setIntent(Intent intent);
    }

    protected NailApplication mApplication = null;
    protected View mButtonBack = null;
    protected ListView mListView = null;
    protected LoadMoreGridView mGridView = null;
    protected PtrClassicFrameLayout mPullToUpdate = null;
    protected PPBaseAdapter mAdapter = null;
    /**
     * Added to the list only when mHaveFooterView is also true at the moment setContentView runs.
     */
    protected View mFooterView = null;
    /**
     * mHaveFooterView 用于标记是否有footerview
     */
    protected boolean mHaveFooterView = false;
    /**
     * Set true by the empty and error finishers. While it is true, the list's load-more listener
     * stops requesting pages. loadAgain clears it.
     */
    protected boolean mHasNoMore = false;

    protected boolean wantLoad = true;

    /**
     * Offset of the next page passed to requestData. It is reset to 0 on reload, and finishLoading
     * sets it to the adapter's item count, e.g. 20 after one page of 20 and 40 after two.
     */
    protected int mOffset = 0;

    protected MLYLoadingDialog mLoadingDialog = null;
    /**
     * 是否需要在页面初始化过程中检查网络情况
     */
    protected boolean mIsNeedCheckNetwork = true;
    /**
     * 是否需要屏幕唤醒监听
     */
    protected boolean mIsNeedCheckScreenStatus = true;

    protected static int ONE_PAGE_SIZE = 20;

    /**
     * True from onResume until onStop or onDestroy. checkUnPaidOrder uses it as one of its two
     * gates.
     */
    protected boolean mIsActive = true;

    protected boolean mIsNeedLoadingAgainWithHeader = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and before any content view exists, so the
        // window is created with it.
        this.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        mApplication = (NailApplication) getApplication();
        // Created here because the dialog needs this activity as its context.
        mLoadingDialog = new MLYLoadingDialog(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing until setContentView has found a pull-to-refresh frame. It only ever switches
     * the frame to its no-network state and never turns that state back on.
     */
    public void checkNetwork() {
        if (mPullToUpdate != null) {
            if (!NetworkHelper.isNetConnected(this)) {
                mPullToUpdate.setHasNetwork(false);
            }
        }
    }

    /**
     * Returns false and opens the sign-in screen when no user is held globally, so callers should
     * stop what they were doing.
     */
    public boolean checkSignStatus() {
        if(Common.gUser == null) {
            showIntent(MLYSigninActivity.class);
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActive = true;
        // Takes the unlock listener back from a screen that was opened above this one.
        if (mIsNeedCheckScreenStatus) {
            ((NailApplication) getApplication()).setOnScreenStatusListener(screenStateListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this screen's unlock listener from the application.
        mIsActive = false;
        ((NailApplication) getApplication()).removeOnScreenStatusListener(screenStateListener);
    }

    /**
     * Full reload from offset 0. The refresh handler's onRefreshBegin calls it. It calls resetView
     * on mPullToUpdate unconditionally, so it needs a layout that contains the pulltorefresh view.
     */
    protected void loadAgain() {
        mHasNoMore = false;
        mOffset = 0;
        mPullToUpdate.resetView();
        if (mGridView != null) {
            mGridView.setHasMore(true);
        }
        if (mListView != null && mListView instanceof LoadMoreListView) {
            ((LoadMoreListView) mListView).setHasMore(true);
        }
        requestData(mOffset);
    }

    /**
     * Same reset, but no request is made here. autoRefresh runs the frame's refresh, whose handler
     * calls loadAgain, so requestData(0) comes from there with the header animation shown.
     */
    protected void loadAgainFromPullToRefresh() {
        mHasNoMore = false;
        mOffset = 0;
        mPullToUpdate.resetView();
        if (mGridView != null) {
            mGridView.setHasMore(true);
        }
        if (mListView != null && mListView instanceof LoadMoreListView) {
            ((LoadMoreListView) mListView).setHasMore(true);
        }
        mPullToUpdate.autoRefresh();
    }

    /**
     * After inflating, looks up each shared view by a fixed id and wires only those that exist.
     * Any flag or footer it reads must be set before a subclass calls this.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mPullToUpdate = (PtrClassicFrameLayout) findViewById(R.id.pulltorefresh);
        if (mPullToUpdate != null) {
            // Touch events are consumed while a refresh is running.
            mPullToUpdate.setInterceptEventWhileWorking(true);
            mPullToUpdate.setLastUpdateTimeRelateObject(MLYBaseActivity.this);
            mPullToUpdate.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(final PtrFrameLayout frame) {
                    loadAgain();
                }

                @Override
                public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                    // Pulling is allowed only when the content is scrolled to its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }
            });
        }
        mGridView = (LoadMoreGridView) findViewById(R.id.gridView);
        if (mGridView != null) {
            // Headers are added before setAdapter, which a ListView needs on older Android
            // versions. getHeader is called separately for the grid and for the list.
            View header = getHeader();
            if (header != null) {
                mGridView.addHeaderView(header);
            }
            // If a layout has both a grid and a list, getAdapter runs twice and mAdapter ends up
            // holding the list's adapter.
            mAdapter = getAdapter();
            // Image loading pauses while the user scrolls and flings.
            mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
            mGridView.setAdapter(mAdapter);
            mGridView.setOnLoadMoreListener(new LoadMoreGridView.OnLoadMoreListener() {

                @Override
                public void onLoadMore() {
                    // The grid stops only when no more pages exist and it is not expanded. When
                    // expanded, it still calls requestData even after mHasNoMore is set.
                    if (mHasNoMore && !mGridView.isExpanded()) {
                        mGridView.setHasMore(false);
                        mGridView.onLoadMoreComplete();
                        return;
                    }
                    requestData(mOffset);
                }
            });
        }
        mListView = (ListView) findViewById(R.id.listview);
        if (mListView != null) {
            View header = getHeader();
            if (header != null) {
                mListView.addHeaderView(header);
            }
            mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
            if (mHaveFooterView && mFooterView != null) {
                mListView.addFooterView(mFooterView);
            }
            mAdapter = getAdapter();
            mListView.setAdapter(mAdapter);
            // Only a LoadMoreListView gets paging. A plain ListView shows just what the adapter
            // holds.
            if (mListView instanceof LoadMoreListView) {
                ((LoadMoreListView) mListView).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // Once no more pages exist, the list marks itself finished and ends its
                        // spinner without making a request.
                        if (mHasNoMore) {
                            ((LoadMoreListView) mListView).setHasMore(false);
                            ((LoadMoreListView) mListView).onLoadMoreComplete();
                            return;
                        }
                        requestData(mOffset);
                    }
                });
            }
        }
        mButtonBack = findViewById(R.id.button_back);
        if (mButtonBack != null) {
            mButtonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // 页面级别网络情况监听
        if (mIsNeedCheckNetwork) {
            checkNetwork();
        }
        // The listener is set on the application, so the latest activity that calls setContentView
        // or resumes replaces the previous listener.
        if (mIsNeedCheckScreenStatus) {
            ((NailApplication) getApplication()).setOnScreenStatusListener(screenStateListener);
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before finishing, and the exit uses the zoom_out animation.
        Util.hideInput(this);
        finish();
        overridePendingTransition(0, R.anim.zoom_out);
    }

    /**
     * Stops the refresh and load-more spinners on whichever widgets exist. Paging state is left
     * unchanged.
     */
    protected void resetLoadingViews() {
        if (mPullToUpdate != null) {
            mPullToUpdate.refreshComplete();
        }
        if (mListView != null && mListView instanceof LoadMoreListView) {
            ((LoadMoreListView) mListView).onLoadMoreComplete();
        }
        if (mGridView != null) {
            mGridView.onLoadMoreComplete();
        }
    }

    /**
     * Same as resetLoadingViews, but pull-to-refresh stays disabled afterwards until something
     * enables it again.
     */
    protected void resetLoadingViewsAndDisenabled() {
        if (mPullToUpdate != null) {
            mPullToUpdate.refreshComplete();
            mPullToUpdate.setEnabled(false);
        }
        if (mListView != null && mListView instanceof LoadMoreListView) {
            ((LoadMoreListView) mListView).onLoadMoreComplete();
        }
        if (mGridView != null) {
            mGridView.onLoadMoreComplete();
        }
    }

    /**
     * Call after a page is added to the adapter. The next offset becomes the total item count, or
     * 0 if the adapter has no list. mHasNoMore is left for the subclass to set.
     */
    protected void finishLoading() {
        resetLoadingViews();
        if (mAdapter != null) {
            ArrayList arr = mAdapter.getItems();
            if (arr != null) {
                mOffset = mAdapter.getItems().size();
            } else {
                mOffset = 0;
            }

        }
    }

    /**
     * Empty result: stops paging, resets the offset and shows the default empty icon and text on
     * the frame.
     */
    protected void finishLoadingWithEmpty() {
        mHasNoMore = true;
        mOffset = 0;
        resetLoadingViews();
        if (mPullToUpdate != null) {
            mPullToUpdate.setIsEmpty(true, R.drawable.icon_loadding_default, R.string.tips_default);
        }
    }

    /**
     * Same as the no-argument version, with a caller-chosen drawable and string resource.
     */
    protected void finishLoadingWithEmpty(int resid, int stringId) {
        mHasNoMore = true;
        mOffset = 0;
        resetLoadingViews();
        if (mPullToUpdate != null) {
            mPullToUpdate.setIsEmpty(true, resid, stringId);
        }
    }

    /**
     * A failed load shows the frame's no-network state and stops further load-more requests until
     * a reload.
     */
    protected void finishLoadingWithError() {
        mOffset = 0;
        mHasNoMore = true;
        if (mPullToUpdate != null) {
            mPullToUpdate.setHasNetwork(false);
        }
        resetLoadingViews();
    }

    /** RESULT_OK for the screen that started this one, set on the parent when this runs inside one. */
    protected void setResultOk() {
        (getParent() == null ? this : getParent()).setResult(RESULT_OK);
    }

    /**
     * Uses request code 1. Like every overload below, it applies the zoom_in and fade_out
     * transition on the parent activity when hosted in one, otherwise on this one.
     */
    protected void showIntentForResult(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, 1);
        if (getParent() != null) {
            getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        } else {
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }
    }

    protected void showIntentForResult(Class<?> cls, int requestcode) {
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, requestcode);
        if (getParent() != null) {
            getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        } else {
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }
    }

    protected void showIntentForResult(Class<?> cls, int requestcode, Bundle extra) {
        Intent intent = new Intent(this, cls);
        if (extra != null) {
            intent.putExtras(extra);
        }
        startActivityForResult(intent, requestcode);
        if (getParent() != null) {
            getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        } else {
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }
    }

    /**
     * The setter runs before the start, so anything it puts on the Intent reaches the started
     * screen.
     */
    protected void showIntentForResult(Class<?> cls, int requestcode, IntentSetter setter) {
        Intent intent = new Intent(this, cls);
        setter.setIntent(intent);
        startActivityForResult(intent, requestcode);
        if (getParent() != null) {
            getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        } else {
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }
    }

    /**
     * The extra is added only when both the object and the key are non-null. Otherwise the screen
     * starts with no extra.
     */
    protected void showIntentForResult(Class<?> cls, int requestcode, Serializable putExtrasObj, String key) {
        Intent intent = new Intent(this, cls);
        if (putExtrasObj != null && key != null) {
            intent.putExtra(key, putExtrasObj);
        }
        startActivityForResult(intent, requestcode);
        if (getParent() != null) {
            getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        } else {
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }
    }

    protected void showIntent(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        if (getParent() != null) {
            getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        } else {
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }
    }

    protected void showIntent(Class<?> cls, IntentSetter setter) {
        Intent intent = new Intent(this, cls);
        setter.setIntent(intent);
        startActivity(intent);
        if (getParent() != null) {
            getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        } else {
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }
    }

    protected void showIntent(Class<?> cls, Serializable putExtrasObj, String key) {
        Intent intent = new Intent(this, cls);
        if (putExtrasObj != null && key != null) {
            intent.putExtra(key, putExtrasObj);
        }
        startActivity(intent);
        if (getParent() != null) {
            getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        } else {
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }
    }

    protected void showIntent(Class<?> cls, Bundle extra) {
        Intent intent = new Intent(this, cls);
        if (extra != null) {
            intent.putExtras(extra);
        }
        startActivity(intent);
        if (getParent() != null) {
            getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        } else {
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }
    }

    /**
     * Returns a new Bundle holding the current intent's extras, or an empty one. Adding keys to it
     * does not change this intent's own extras.
     */
    protected Bundle getBundleFromExist() {
        Bundle newExtra = new Bundle();
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            newExtra.putAll(extra);
        }
        return newExtra;
    }

    /**
     * Runs in this order: unbind push with the stored user and channel ids if bound, clear and
     * persist the global user, show a toast that the login has expired, open sign-in for result,
     * post the sign-out event, then finish if this is a top-level screen.
     */
    protected void signoutBecauseExpried() {
        if (Util.hasBind(getApplicationContext())) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String channelId = preferences.getString("channel_id", "");
            String uid = preferences.getString("user_id", "");
            PPBaiduPushHelper.deletePush(getApplicationContext(), uid, channelId);
            PushManager.stopWork(getApplicationContext());
        }
        Common.gUser = null;
        ((NailApplication) getApplication()).saveUser(Common.gUser);
        Toast.makeText(this, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
        showIntentForResult(MLYSigninActivity.class, Common.REQUEST_CODE_REQUEST_SIGN_IN);
        PPBusProvider.getInstance().post(new PPSignoutEvent());

        // When hosted inside a parent activity, this screen is left open.
        if (getParent() == null) {
            onBackPressed();
        }
    }

    /**
     * Reads the flag that onStop's thread stored. If the app was in the background at the last
     * stop and a user is signed in, returning checks for unpaid orders.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean isForeground = preferences.getBoolean("isCurrentRunningForeground", false);
        if (!isForeground && Common.gUser != null) {
            checkUnPaidOrder();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsActive = false;
        // Blocks the main thread for 500 ms. A background thread then samples whether the app is
        // in the foreground and stores the result for onRestart.
        try {
            Thread.sleep(500);
            new Thread() {
                @Override
                public void run() {
                    boolean isCurrentRunningForeground = Util.isAppOnForeground(MLYBaseActivity.this);
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isCurrentRunningForeground", isCurrentRunningForeground);
                    editor.apply();
                }
            }.start();

        } catch (Exception e) {
            Log.e(MLYBaseActivity.class.getSimpleName(), e.toString());
        }
    }

    /**
     * Returns this activity, the same value MLYBaseActivity.this gives inside anonymous classes.
     */
    protected MLYBaseActivity getMySelf() {
        return MLYBaseActivity.this;
    }

    /**
     * Only onUserPresent acts. On unlock it checks for unpaid orders when the app is in the
     * foreground and a user is signed in.
     */
    protected ScreenStatusUtil.ScreenStateListener screenStateListener = new ScreenStatusUtil.ScreenStateListener() {
        @Override
        public void onScreenOn() {
        }

        @Override
        public void onScreenOff() {
        }

        @Override
        public void onUserPresent() {
            if (Util.isAppOnForeground(MLYBaseActivity.this) && Common.gUser != null) {
                Log.d(MLYBaseActivity.class.getSimpleName(), "解锁屏幕-----------");
                checkUnPaidOrder();
            }
        }
    };

    protected String mFrom = MLYBaseActivity.class.getName();

    protected void setFrom(String from) {
        mFrom = from;
    }

    /**
     * ORed with mIsActive in checkUnPaidOrder, so while this is true the check runs even on an
     * inactive screen.
     */
    protected boolean mNeedCheckUnPaidOrder = true;

    /**
     * Posts the user id and token. On success it converts the returned list and opens the pay
     * screen for the first order, but only if no order is being tracked and none of the share,
     * comment or goods-pay screens is flagged as running. Failures are ignored.
     */
    protected void checkUnPaidOrder() {
        if (Common.gUser != null && (mNeedCheckUnPaidOrder || mIsActive)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", Common.gUser.user_id);
            params.put("token", Common.gUser.token);
            HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.ORDER_GET_UNPAID_ORDER, params, this, new HttpConnection.OnConnectionListener() {

                @Override
                public void onSucceed(Object result) {
                    // Expects the result to be a map with a "list" entry. If the entry is missing
                    // or empty, nothing happens.
                    ArrayList<Object> objects = (ArrayList<Object>) ((HashMap) result).get("list");
                    ArrayList<MLYUnPaidOrder> unPaidOrders = new ArrayList<MLYUnPaidOrder>();
                    Gson gson = new Gson();
                    if (objects != null && objects.size() > 0) {
                        for (Object itemObject : objects) {
                            // Each item arrives as a generic object, so it is written back to JSON
                            // and parsed as MLYUnPaidOrder.
                            String json = gson.toJson(itemObject);
                            MLYUnPaidOrder unPaidOrder = gson.fromJson(json, MLYUnPaidOrder.class);
                            unPaidOrders.add(unPaidOrder);
                        }
                        Bundle extra = new Bundle();
                        if (unPaidOrders.size() > 0 && ((NailApplication) getApplication()).mCurrentOrderId == null && !((NailApplication) getApplication()).gIsOnShareActivity && !((NailApplication) getApplication()).gIsOnCommentActivity && !((NailApplication) getApplication()).mIsGoodsPayActivityRun) {
                            ((NailApplication) getApplication()).mCurrentOrderId = unPaidOrders.get(0).order_id;
                            extra.putString("order_id", unPaidOrders.get(0).order_id);
                            extra.putString("from", Common.FROM_ORDER_PAY_ACTIVITY);
                            showIntent(MLYOrderPayActivity.class, extra);
                        }
                    }
                }

                @Override
                public void onFail(String errorMsg, int errorCode) {

                }
            });
        }
    }

    /**
     * Called from setContentView once for each grid or list found. Its getItems list sets mOffset
     * in finishLoading.
     */
    protected abstract PPBaseAdapter getAdapter();

    /**
     * Loads the page that starts at offset, which is 0 after a reload. It should end with
     * finishLoading or one of its variants, since those are the only calls that stop the spinners.
     */
    protected abstract void requestData(int offset);

    /**
     * The default adds no header. Override it to return a view for the grid or list. It is called
     * once for each.
     */
    protected View getHeader() {
        return null;
    }
}
