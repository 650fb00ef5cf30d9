/*
 * Base activity that turns a layout into a paged, pull-to-refresh list or grid screen and offers
 * shared navigation and sign-out helpers. When a subclass calls setContentView, the views with
 * known ids are looked up and wired: the pull-to-refresh frame, a load-more grid, a list and a
 * back button. Refresh and scroll-to-end call the subclass's requestData with mOffset. After each
 * response the subclass must call finishLoading, finishLoadingWithEmpty or finishLoadingWithError.
 * These stop the indicators and update mOffset and mHasNoMore for the next request. The showIntent
 * family starts other screens with a shared zoom-in animation.
 */
package com.rallelia.app.artisan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.mine.user.MLYSigninActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.ui.LoadMoreGridView;
import com.rallelia.app.artisan.ui.LoadMoreListView;
import com.rallelia.app.artisan.ui.MLYLoadingDialog;
import com.rallelia.app.artisan.util.NetworkHelper;
import com.rallelia.app.artisan.util.PPBaiduPushHelper;
import com.rallelia.app.artisan.util.PPBusProvider;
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

public abstract class PPBaseActivity extends Activity {

    protected static int ONE_PAGE_SIZE = 20;

    protected NailApplication mApplication = null;

    protected View mButtonBack = null;

    protected ListView mListView = null;

    protected LoadMoreGridView mGridView = null;

    protected PtrClassicFrameLayout mPullToUpdate = null;

    protected PPBaseAdapter mAdapter = null;

    protected View mFooterView = null;

    /**
     * Read only inside setContentView, so it and mFooterView must be set before that call for the
     * list footer to be added.
     */
    protected boolean mHaveFooterView = false;

    /**
     * Set by the empty and error finishers and cleared by both reload methods; while true, the
     * load-more listeners stop instead of requesting.
     */
    protected boolean mHasNoMore = false;

    protected boolean wantLoad = true;

    /**
     * Offset passed to requestData. finishLoading sets it to the adapter's item count, so after
     * two full pages of 20 the next request asks for offset 40; reloads and empty or error results
     * reset it to 0.
     */
    protected int mOffset = 0;

    protected MLYLoadingDialog mLoadingDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and before any content view is inflated, so
        // it takes effect for this window.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        mApplication = ((NailApplication) getApplication());

        mLoadingDialog = new MLYLoadingDialog(this);

        super.onCreate(savedInstanceState);

    }

    /**
     * Only ever switches the pull frame into its no-network state; nothing here switches it back
     * when the connection returns.
     */
    public void checkNetwork() {
        if (mPullToUpdate != null && !NetworkHelper.isNetConnected( this )) {
            mPullToUpdate.setHasNetwork(false);
        }
    }

    /**
     * Returns false and opens the sign-in screen when no user is held globally; callers are
     * expected to abandon their action on false.
     */
    public boolean checkSignStatus() {
        boolean isSignin = true;
        if (Common.gUser == null) {
            showIntent(MLYSigninActivity.class);
            isSignin = false;
        }
        return isSignin;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Restarts paging from the first page: clears the end flag, re-enables load-more on the list
     * and grid, and requests offset 0 directly. Used as the pull frame's refresh handler, and it
     * dereferences mPullToUpdate without a null check.
     */
    protected void loadAgain() {
        mHasNoMore = false;
        mOffset = 0;
        mPullToUpdate.resetView();

        if (mGridView != null)
            mGridView.setHasMore(true);

        if (mListView != null && mListView instanceof LoadMoreListView)
            ((LoadMoreListView)mListView).setHasMore(true);

        requestData( mOffset );
    }

    /**
     * Same reset as loadAgain, but instead of requesting directly it starts the frame's auto
     * refresh. That shows the refresh header and reaches loadAgain through the handler's
     * onRefreshBegin.
     */
    protected void loadAgainFromPullToRefresh() {
        mHasNoMore = false;
        mOffset = 0;
        mPullToUpdate.resetView();

        if (mGridView != null)
            mGridView.setHasMore(true);

        if (mListView != null && mListView instanceof LoadMoreListView)
            ((LoadMoreListView)mListView).setHasMore(true);

        mPullToUpdate.autoRefresh();
    }

    /**
     * After inflating, each optional view is found by fixed id and wired only if present.
     * getHeader and getAdapter are called from here, so whatever they rely on must be ready before
     * a subclass calls setContentView. If both a grid and a list exist, the list's adapter is the
     * one left in mAdapter.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        mPullToUpdate = (PtrClassicFrameLayout) findViewById(R.id.pulltorefresh);

        if (mPullToUpdate != null) {
            // Content stops receiving touches while a refresh is running.
            mPullToUpdate.setInterceptEventWhileWorking(true);
            mPullToUpdate.setLastUpdateTimeRelateObject(this);
            mPullToUpdate.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    loadAgain();
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // A pull starts a refresh only when the content is scrolled to its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }
            });

        }

        mGridView = (LoadMoreGridView) findViewById(R.id.gridView);
        if (mGridView != null) {

            // The header is added before setAdapter, the order the platform's list views require
            // on older releases.
            View header = getHeader();

            if (header != null) {
                mGridView.addHeaderView(header);
            }

            mAdapter = getAdapter();

            // Image loading pauses while the grid scrolls or flings, and resumes when it stops.
            mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true,true));

            mGridView.setAdapter(mAdapter);

            mGridView.setOnLoadMoreListener(new LoadMoreGridView.OnLoadMoreListener() {

                @Override
                public void onLoadMore() {

                    // At the end of the data, load-more is switched off only while the grid is not
                    // expanded; an expanded grid still requests another page.
                    if (mHasNoMore) {
                        if (!mGridView.isExpanded()) {
                            mGridView.setHasMore(false);
                            mGridView.onLoadMoreComplete();
                            return;
                        }
                    }

                    requestData( mOffset );
                }
            });
        }

        mListView = (ListView) findViewById(R.id.listview);
        if (mListView != null) {

            View header = getHeader();

            if (header != null) {
                mListView.addHeaderView(header);
            }
            mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true,true));

            if (mHaveFooterView && mFooterView != null) {
                mListView.addFooterView(mFooterView);
            }

            mAdapter = getAdapter();

            mListView.setAdapter(mAdapter);

            if (mListView instanceof LoadMoreListView) {
                ((LoadMoreListView)mListView).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

                    @Override
                    public void onLoadMore() {

                        // Once the end is reached, the footer is hidden and the pending load-more
                        // is closed without a request.
                        if (mHasNoMore) {
                            ((LoadMoreListView)mListView).setHasMore(false);
                            ((LoadMoreListView)mListView).onLoadMoreComplete();
                            return;
                        }

                        requestData( mOffset );
                    }
                });
            }
        }

        mButtonBack = findViewById(R.id.button_back);
        if (mButtonBack != null) {
            mButtonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        // Runs once, after all views are wired, so the no-network state is applied to the frame
        // just found.
        checkNetwork();
    }

    /**
     * Hides the soft keyboard before finishing, and plays a zoom-out exit animation instead of the
     * default.
     */
    @Override
    public void onBackPressed() {
        Util.hideInput( this );
        finish();
        overridePendingTransition(0, R.anim.zoom_out);
    }

    /**
     * Stops every loading indicator present, whichever of pull-to-refresh or load-more started the
     * request.
     */
    protected void resetLoadingViews() {

        if ( mPullToUpdate != null ) {
            mPullToUpdate.refreshComplete();
        }

        if (mListView != null && mListView instanceof LoadMoreListView)
            ((LoadMoreListView)mListView).onLoadMoreComplete();

        if (mGridView != null) {
            mGridView.onLoadMoreComplete();
        }
    }

    /**
     * Call after a page has been added to the adapter. The new offset is the adapter's total item
     * count, or 0 if it holds no list.
     */
    protected void finishLoading() {
        resetLoadingViews();

        ArrayList<?> list = mAdapter.getItems();
        if ( list != null ) {
            mOffset = mAdapter.getItems().size();
        } else {
            mOffset = 0;
        }
    }

    /**
     * Shows the default empty image and text. Setting the end flag stops further load-more
     * attempts until a reload.
     */
    protected void finishLoadingWithEmpty() {
        mHasNoMore = true;
        mOffset = 0;

        resetLoadingViews();

        if (mPullToUpdate != null) {
            mPullToUpdate.setIsEmpty(true, R.drawable.icon_loadding_default, R.string.tips_default);
        }
    }

    protected void finishLoadingWithEmpty(int resid, int stringId) {
        mHasNoMore = true;
        mOffset = 0;

        resetLoadingViews();

        if (mPullToUpdate != null) {
            mPullToUpdate.setIsEmpty(true, resid, stringId);
        }
    }

    /**
     * A failed load shows the no-network state and also blocks load-more until a reload clears the
     * flag.
     */
    protected void finishLoadingWithError() {
        mOffset = 0;
        mHasNoMore = true;

        if (mPullToUpdate != null) {
            mPullToUpdate.setHasNetwork(false);
        }

        resetLoadingViews();
    }

    /**
     * Always uses request code 1.
     */
    protected void showIntentForResult(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, 1);
        // When this activity is embedded in a parent activity, the transition is applied on the
        // parent, which owns the window.
        if(getParent()!= null){
            getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }else{
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }
    }

    protected void showIntentForResult(Class<?> cls,int requestcode) {
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, requestcode);
        if(getParent()!= null){
            getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }else{
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }
    }

    protected void showIntentForResult(Class<?> cls,int requestcode, Bundle extra) {
        Intent intent = new Intent(this, cls);
        if(extra!=null){
            intent.putExtras(extra);
        }
        startActivityForResult(intent, requestcode);
        if(getParent()!= null){
            getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }else{
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }
    }

    /**
     * Lets the caller fill in the intent before it is started.
     */
    public interface IntentSetter {
        public void setIntent(Intent intent);
    }

    protected void showIntentForResult(Class<?> cls,int requestcode, IntentSetter setter) {
        Intent intent = new Intent(this, cls);
        setter.setIntent(intent);
        startActivityForResult(intent, requestcode);
        if(getParent()!= null){
            getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }else{
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }
    }

    /**
     * The extra is added only when both the object and the key are non-null.
     */
    protected void showIntentForResult(Class<?> cls,int requestcode, Serializable putExtrasObj, String key) {
        Intent intent = new Intent(this, cls);
        if(putExtrasObj!= null && key != null){
            intent.putExtra(key, putExtrasObj);
        }
        startActivityForResult(intent, requestcode);
        if(getParent()!= null){
            getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }else{
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }
    }

    protected void showIntent(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        if(getParent()!= null){
            getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }else{
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }
    }

    protected void showIntent(Class<?> cls, IntentSetter setter) {
        Intent intent = new Intent(this, cls);
        setter.setIntent(intent);
        startActivity(intent);
        if(getParent()!= null){
            getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }else{
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }
    }

    protected void showIntent(Class<?> cls,Serializable putExtrasObj, String key) {
        Intent intent = new Intent(this, cls);
        if(putExtrasObj!= null && key != null){
            intent.putExtra(key,putExtrasObj);
        }
        startActivity(intent);
        if(getParent() != null){
            getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }else{
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }
    }

    protected void showIntent(Class<?> cls, Bundle extra) {
        Intent intent = new Intent(this, cls);
        if(extra!=null){
            intent.putExtras(extra);
        }
        startActivity(intent);
        if(getParent() != null){
            getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }else{
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }
    }

    /**
     * Returns a new bundle holding this screen's incoming extras, or an empty one. Adding or
     * removing keys on it leaves the original unchanged, although the values themselves are
     * shared.
     */
    protected Bundle getBundleFromExist(){
        Bundle newExtra = new Bundle();
        Bundle extra = getIntent().getExtras();
        if(extra!=null){
            newExtra.putAll(extra);
        }
        return newExtra;
    }

    /**
     * Ends an expired session. If push is bound, the binding is removed using the stored channel
     * and user ids and the push service is stopped. The global user is then cleared and saved, the
     * sign-in screen is opened for a result, and a sign-out event is posted on the bus. The
     * activity finishes itself only when it is not embedded in a parent.
     */
    protected void signoutBecauseExpried() {
        String channelId;
        if(Util.hasBind(getApplicationContext())){
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            channelId = sp.getString("channel_id", "");
            String uid = sp.getString("user_id", "");
            PPBaiduPushHelper.deletePush(getApplicationContext(), uid, channelId);  //解除百度推送绑定
            PushManager.stopWork(getApplicationContext());
        }
        Common.gUser = null;
        ((NailApplication)getApplication()).saveUser(Common.gUser);
        Toast.makeText(this, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
        showIntentForResult( MLYSigninActivity.class, Common.REQUEST_CODE_REQUEST_SIGN_IN );
        PPBusProvider.getInstance().post(new PPSignoutEvent());

        if ( getParent() == null ) {
            onBackPressed();
        }
    }

    protected PPBaseActivity getMySelf() {
        return this;
    }

    /**
     * Fetch the page starting at offset, then report through one of the finishLoading methods so
     * the indicators stop and the offset advances.
     */
    protected abstract void requestData( int offset );

    /**
     * Called from setContentView once for each grid or list found; the result becomes mAdapter.
     */
    protected abstract PPBaseAdapter getAdapter();

    /**
     * By default no header is added; override to put one above the grid or list.
     */
    protected View getHeader() {
        return null;
    }

}
