/*
 * Shared base for fragments that show a pull-to-refresh list or grid fed page by page by a
 * subclass. init wires the refresh layout and whichever of the list and grid views the inflated
 * layout contains, gives each the adapter from getAdapter, and routes pull and load-more gestures
 * into requestData. Subclasses report back through finishLoading, finishLoadingWithEmpty or
 * finishLoadingWithError, which end the loading indicators and update the shared paging state
 * mOffset and mHasNoMore. Subclasses must assign view before calling init, because init looks up
 * its children there.
 */
package com.rallelia.app.artisan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.ui.LoadMoreGridView;
import com.rallelia.app.artisan.ui.LoadMoreListView;
import com.rallelia.app.artisan.ui.MLYLoadingDialog;
import com.rallelia.app.artisan.util.NetworkHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment {

    protected PtrClassicFrameLayout mPullToUpdate;
    protected LoadMoreListView mListView;
    protected boolean mHasNoMore = false;
    /**
     * Subclasses clear this after their first automatic refresh, so later visits keep the content
     * already shown.
     */
    protected boolean wantLoad = true;
    /**
     * Number of items already loaded, passed to requestData as the start of the next page; reload,
     * empty and error results reset it to 0.
     */
    protected int mOffset = 0;
    protected static int ONE_PAGE_SIZE = 20;
    protected LoadMoreGridView mGridView = null;
    protected PPBaseAdapter mAdapter = null;
    /**
     * A footer is added only to the list view, and only when this flag is set and mFooterView is
     * non-null before init runs.
     */
    protected boolean mHaveFooterView = false;
    protected View mFooterView = null;

    protected MLYLoadingDialog mLoadingDialog = null;

    protected View view;

    /**
     * Only creates the loading dialog; the returned view is whatever the subclass has assigned so
     * far, so subclasses call this first and then inflate and return their own layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mLoadingDialog = new MLYLoadingDialog(getActivity());
        return view;
    }

    protected void showIntent(Class<?> cls, Bundle extra) {
        Intent intent = new Intent(getActivity(), cls);
        if (extra != null) {
            intent.putExtras(extra);
        }
        startActivity(intent);
        // When the activity is nested inside a parent activity, the zoom/fade transition is
        // applied to the parent; otherwise it is applied to the hosting activity itself.
        if (getActivity().getParent() != null) {
            getActivity().getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        } else {
            getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }

    }

    protected void init() {
        // The list and grid may each be absent from the layout and are null-checked below, but the
        // refresh layout is used right away, so it must exist.
        mPullToUpdate = (PtrClassicFrameLayout) view.findViewById(R.id.pulltorefresh);
        mListView = (LoadMoreListView) view.findViewById(R.id.listview);
        mGridView = (LoadMoreGridView) view.findViewById(R.id.gridView);

        mPullToUpdate.setInterceptEventWhileWorking(true);
        mPullToUpdate.setLastUpdateTimeRelateObject(this);
        // A pull gesture restarts paging from offset 0 through loadAgain, and a pull is allowed
        // only when the content can be pulled down, as decided by the library's default check.
        mPullToUpdate.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                loadAgain();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

        });

        if (mGridView != null) {
            View header = getHeader();
            if (header != null) {

                mGridView.addHeaderView(header);
            }
            // getHeader and getAdapter are called again for the list, so if both views exist each
            // gets its own header and mAdapter ends up referring to the list's adapter.
            mAdapter = getAdapter();
            mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
            mGridView.setAdapter(mAdapter);
            mGridView.setOnLoadMoreListener(new LoadMoreGridView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Once a response has set mHasNoMore, the footer is switched to its no-more
                    // state instead of sending another request.
                    if (mHasNoMore) {
                        mGridView.setHasMore(false);
                        mGridView.onLoadMoreComplete();
                    } else {
                        requestData(mOffset);
                    }
                }
            });
        }

        if (mListView != null) {
            View header = getHeader();
            if (header != null) {

                mListView.addHeaderView(header);
            }
            mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
            if (mHaveFooterView) {
                if (mFooterView != null) {
                    mListView.addFooterView(mFooterView);
                }
            }
            mAdapter = getAdapter();
            mListView.setAdapter(mAdapter);

            mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (mHasNoMore) {
                        mListView.setHasMore(false);
                        mListView.onLoadMoreComplete();
                    } else {
                        requestData(mOffset);
                    }
                }
            });
        }

        checkNetwork();
    }

    public void checkNetwork() {
        if (mPullToUpdate != null) {
            if (!NetworkHelper.isNetConnected(getActivity())) {
                mPullToUpdate.setHasNetwork(false);
            }
        }
    }

    /**
     * Requests the first page directly, with no header animation.
     */
    protected void loadAgain() {
        mHasNoMore = false;
        mOffset = 0;
        mPullToUpdate.resetView();
        if (mGridView != null) {
            mGridView.setHasMore(true);
        }
        if (mListView != null) {

            mListView.setHasMore(true);
        }
        requestData(mOffset);
    }

    /**
     * Unlike loadAgain, this starts the header's refresh animation; the library then calls
     * onRefreshBegin, which performs the request through loadAgain.
     */
    protected void loadAgainFromPullToRefresh() {
        mHasNoMore = false;
        mOffset = 0;
        mPullToUpdate.resetView();
        if (mGridView != null) {
            mGridView.setHasMore(true);
        }
        if (mListView != null) {

            mListView.setHasMore(true);
        }
        mPullToUpdate.autoRefresh();
    }

    protected void resetLoadingViews() {
        if (mPullToUpdate != null) {
            mPullToUpdate.refreshComplete();
        }
        if (mListView != null) {
            mListView.onLoadMoreComplete();
        }
    }

    /**
     * Sets the next page start to the adapter's item count. For example, after a first page of 20
     * items mOffset becomes 20, so the next load-more asks for offset 20. mAdapter must already be
     * set by init.
     */
    protected void finishLoading() {
        resetLoadingViews();
        ArrayList list = mAdapter.getItems();
        if (list != null) {

            mOffset = mAdapter.getItems().size();
        } else {
            mOffset = 0;
        }

    }

    /**
     * Stops further load-more and shows the default empty icon and tip text.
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
     * Same as the variant above, but with a different image and caller-chosen text.
     */
    protected void finishLoadingWithEmpty(int stringResId) {
        mHasNoMore = true;
        mOffset = 0;
        resetLoadingViews();
        if (mPullToUpdate != null) {
            mPullToUpdate.setIsEmpty(true, R.drawable.img_loading_default, stringResId);
        }
    }

    /**
     * A failure is shown through the refresh layout's no-network state, and load-more stays off
     * until a reload clears mHasNoMore.
     */
    protected void finishLoadingWithError() {
        mOffset = 0;
        mHasNoMore = true;
        if (mPullToUpdate != null) {


            mPullToUpdate.setHasNetwork(false);
        }

        resetLoadingViews();
    }

    protected View getHeader() {
        return null;
    }

    protected abstract PPBaseAdapter getAdapter();

    protected abstract void requestData(final int offset);

}
