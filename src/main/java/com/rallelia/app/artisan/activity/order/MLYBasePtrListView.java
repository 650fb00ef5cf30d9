/*
 * Wraps an inflated pull-to-refresh layout holding a list into a reusable paged list, for
 * subclasses that supply the adapter and the actual fetch. Pulling down, or calling one of the
 * loadAgain methods, resets the paging state and asks requestData for offset 0; scrolling to the
 * bottom asks for the current mOffset unless the last result marked the end. After each request
 * the subclass must call exactly one finish method to stop the header and footer indicators.
 * finishLoading advances mOffset to the adapter's item count, while the empty and error variants
 * set the no-more flag and show a state view on the refresh frame.
 */
package com.rallelia.app.artisan.activity.order;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.ui.LoadMoreListView;
import com.rallelia.app.artisan.ui.MLYLoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public abstract class MLYBasePtrListView{

	protected static int ONE_PAGE_SIZE = 20;
	protected View mView;
	
	protected ListView mListView = null;
	protected PtrClassicFrameLayout mPullToUpdate = null;
	protected PPBaseAdapter mAdapter = null;
	protected Context mContext;
	/**
	 * When true, the load-more listener only closes the footer and issues no request; every
	 * loadAgain variant clears it.
	 */
	protected boolean mHasNoMore = false;
	protected boolean wantLoad = true;
	/**
	 * Start index for the next page; finishLoading sets it to the adapter's item count, so after
	 * 40 items the next load-more requests offset 40.
	 */
	protected int mOffset = 0;

	protected MLYLoadingDialog mLoadingDialog;
	public MLYBasePtrListView(Context context){
		mContext = context;
		mLoadingDialog = new MLYLoadingDialog(mContext);
    	mView = View.inflate(mContext, R.layout.layout_normal_pulltorefresh_loadmore_listview, null);
        Log.d(MLYBasePtrListView.class.getSimpleName(), "mView初始化");
        // initView runs inside this constructor, so a subclass's getAdapter is called before that
        // subclass's own constructor body and field initializers have run.
        initView();
	}
	
	public View getView(){
		if(mView==null)
			return null;
		else
			return mView;
	}
	
	protected void initView(){
		mPullToUpdate = (PtrClassicFrameLayout)mView.findViewById(R.id.pulltorefresh);
    	if(mPullToUpdate!=null){
    		mPullToUpdate.setInterceptEventWhileWorking(true);
            mPullToUpdate.setLastUpdateTimeRelateObject(this);
    		mPullToUpdate.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // A user pull resets paging and fetches the first page, with the header
                    // already in its refreshing state.
                    loadAgainWithHeaderLoading();
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Refresh is only allowed when the list content is scrolled to its top, so a
                    // pull in mid-list scrolls instead.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }
            });
    	}

    	mListView = (ListView)mView.findViewById(R.id.listview);
        if(mListView!=null){
        	// Pauses Universal Image Loader while the list is being dragged and while it flings,
        	// and resumes it when scrolling stops.
        	mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        	// mAdapter is only assigned when the layout has a list view, and finishLoading
        	// dereferences it without a check.
        	mAdapter = getAdapter();
	        mListView.setAdapter(mAdapter);
            if (mListView instanceof LoadMoreListView){
            	((LoadMoreListView) mListView).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
		        	@Override
		        	public void onLoadMore() {
		        		if(mHasNoMore){
			        		((LoadMoreListView) mListView).setHasMore(false);
			        		((LoadMoreListView) mListView).onLoadMoreComplete();
		        		}else{
		        			requestData(mOffset);
		        		}
		        	}
		        });
            }
        }
	}

    public abstract PPBaseAdapter getAdapter();

    public abstract void loadAgainIfNull();

    protected abstract void requestData(int index);

	/**
	 * Resets paging and fetches page 0 without showing the pull header.
	 */
	protected void loadAgain(){
		mLoadingDialog.dismiss();
		mHasNoMore = false;
		mOffset = 0;
    	mPullToUpdate.resetView();
    	if(mListView!=null && mListView instanceof LoadMoreListView)
    		((LoadMoreListView) mListView).setHasMore(true);
    	requestData(mOffset);
	}
	
	/**
	 * Resets paging and starts the header animation, but does not call requestData itself.
	 */
	protected void loadAgainFromPullToRefresh(){
		mHasNoMore = false;
		mOffset = 0;
    	mPullToUpdate.resetView();
    	if(mListView!=null && mListView instanceof LoadMoreListView)
    		((LoadMoreListView) mListView).setHasMore(true);
    	mPullToUpdate.autoRefresh();
	}
	
	protected void loadAgainWithHeaderLoading(){
		mHasNoMore = false;
		mOffset = 0;
    	mPullToUpdate.resetView();
    	if(mListView!=null && mListView instanceof LoadMoreListView)
    		((LoadMoreListView) mListView).setHasMore(true);
    	mPullToUpdate.autoRefresh();
    	requestData(mOffset);
	}

	/**
	 * Stops both the header spinner and the load-more footer; the null and type checks let layouts
	 * without either view pass through.
	 */
	protected void resetLoadingViews(){
        if (mPullToUpdate!=null)
        	mPullToUpdate.refreshComplete();
        if (mListView!=null && mListView instanceof LoadMoreListView)
            ((LoadMoreListView) mListView).onLoadMoreComplete();
	}

	protected void finishLoading(){
		mLoadingDialog.dismiss();
		resetLoadingViews();
		// A null item list counts as zero items, so the next load-more would start from offset 0.
		ArrayList list = mAdapter.getItems();
		if(list !=null){
			mOffset = mAdapter.getItems().size();
		}else{
			mOffset = 0;
		}
	}
	
	protected void finishLoadingWithEmpty(){
		mLoadingDialog.dismiss();
		// Marking no-more here stops any further load-more requests until the next loadAgain.
		mHasNoMore = true;
		mOffset = 0;
		resetLoadingViews();
		if (mPullToUpdate!=null)
			mPullToUpdate.setIsEmpty(true, R.drawable.icon_loadding_default, R.string.tips_default);
	}
	
	protected void finishLoadingWithEmpty(int res, int str_res){
		mLoadingDialog.dismiss();
		mHasNoMore = true;
		mOffset = 0;
		resetLoadingViews();
		if (mPullToUpdate!=null)
			mPullToUpdate.setIsEmpty(true, res, str_res);
	}
	
	protected void finishLoadingWithEmptyAndButton(int res, int str_res, int button_str_res, View.OnClickListener clickListener){
		mLoadingDialog.dismiss();
		mHasNoMore = true;
		mOffset = 0;
		resetLoadingViews();
		if(mPullToUpdate!=null)
			mPullToUpdate.setIsEmptyWithButton(true, res, str_res, button_str_res, clickListener);
	}
	
	protected void finishLoadingWithError(){
		mLoadingDialog.dismiss();
		mOffset = 0;
		// An error also sets the no-more flag and resets the offset, so paging resumes only
		// through a refresh.
		mHasNoMore = true;
		if (mPullToUpdate!=null)
			mPullToUpdate.setHasNetwork(false);
		resetLoadingViews();
	}

	protected void smoothToPosition(int position) {
		if (mListView != null)
			mListView.smoothScrollToPosition(position);
	}

	public abstract void clear();

}
