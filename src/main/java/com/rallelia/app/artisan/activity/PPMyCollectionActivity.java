/*
 * Shows the signed-in user's two favourite collections, artisans and products, as two pages of a
 * ViewPager under two tab buttons with a sliding underline. Each page has its own pull-to-refresh
 * frame, load-more list or grid, adapter, backing list, offset and no-more flag. Both pages run
 * the same cycle: a request posts user, token, offset and page size; the success callback appends
 * parsed items and hands the whole list to its adapter; a finish method sets the offset to the
 * adapter's item count and closes the refresh and load-more states. Artisans load soon after the
 * views are ready, products on first selection of their tab, and a RESULT_OK return from a detail
 * screen reloads the matching page from offset zero.
 */
package com.rallelia.app.artisan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.adapter.PPNailAdapter;
import com.rallelia.app.artisan.adapter.PPProductAdapter;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.bean.PPProduct;
import com.rallelia.app.artisan.ui.LoadMoreGridView;
import com.rallelia.app.artisan.ui.LoadMoreListView;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.layout_activity_my_collection)
public class PPMyCollectionActivity extends PPBaseActivity {
	@ViewById(R.id.button_call_self)
	TextView mSelfTextView;
	@ViewById(R.id.button_call_other)
	TextView mOtherTextView;
	@ViewById(R.id.imageview_singleline)
	ImageView mSingleLineImageView;
	@ViewById(R.id.pager)
	ViewPager mViewPager;
	/**
	 * Page 0 (favourite artisans) views, looked up from the inflated list layout in afterViews and
	 * null until then.
	 */
	private PtrClassicFrameLayout mNailPullToRefresh = null;
	private LoadMoreListView mNailListView = null;
	private ImageView mNailHintImage = null;
	
	/**
	 * Page 1 (favourite products) views, looked up from the inflated grid layout.
	 */
	private PtrClassicFrameLayout mArtistPullToRefresh = null;
	private LoadMoreGridView mArtistGridView = null;
	private ImageView mArtistHintImage = null;
	/**
	 * Half the screen width: both the underline's width and the base distance the underline slides
	 * per page.
	 */
	private int mButtonWidth = 0;
	/**
	 * Gap counted on both sides of a tab in the slide distance; nothing here assigns it, so it
	 * keeps adding zero.
	 */
	private int mPageOffset = 0;
	/**
	 * Page the underline currently sits on, used as the start point of the next slide animation.
	 */
	private int mIndex = 0;
	private List<View> mViews = null;

	/**
	 * Holds every artisan loaded since the last offset-0 request; after each page the adapter is
	 * given this whole list.
	 */
	private ArrayList<PPNail> mNailItemList = new ArrayList<PPNail>();
	private ArrayList<PPProduct> mProducts = new ArrayList<PPProduct>();
	
	private PPBaseAdapter mNailAdapter = null;
	private PPProductAdapter mArtistAdapter = null;
	
	/**
	 * Set when a response returns no items; load-more then closes without asking the server until
	 * an offset-0 request clears it.
	 */
	private boolean mNailHasNoMore = false;
	/**
	 * Offset for the next request, taken from the adapter's item count after each load.
	 */
	protected int mNailOffset = 0;
	private boolean mArtistHasNoMore = false;
	protected int mArtistOffset = 0;
	
	@AfterViews
	void afterViews() {
		ViewGroup.LayoutParams layoutParams = mSingleLineImageView.getLayoutParams();
		// With a 1080-pixel screen the underline becomes 540 pixels, exactly one of the two tab
		// buttons.
		mButtonWidth = Util.getScreenWidth(PPMyCollectionActivity.this) / 2;
		layoutParams.width = mButtonWidth;
		mSingleLineImageView.setLayoutParams(layoutParams);
		mViews = new ArrayList<View>();
		LayoutInflater inflater = PPMyCollectionActivity.this.getLayoutInflater();
		
		// The list layout becomes page 0 and the grid layout page 1, in the order they are added
		// to mViews below.
		RelativeLayout contentLayout1 = (RelativeLayout) inflater.inflate(R.layout.layout_pulltorefresh_and_loadmorelistview, null);
		RelativeLayout contentLayout2 = (RelativeLayout) inflater.inflate(R.layout.layout_pulltorefresh_and_loadmoregridview, null);
		
		mNailPullToRefresh = (PtrClassicFrameLayout) contentLayout1.findViewById(R.id.pulltorefresh_listview);
		mArtistPullToRefresh = (PtrClassicFrameLayout) contentLayout2.findViewById(R.id.pulltorefresh_gridview);
		
		mNailHintImage = (ImageView) contentLayout1.findViewById(R.id.hint_image);
		mArtistHintImage = (ImageView) contentLayout2.findViewById(R.id.hint_image);
		
		mViews.add(contentLayout1);
		mViews.add(contentLayout2);
		mViewPager.setAdapter(new ViewPagerAdapter(mViews));
		// Page 0 is shown first, matching mIndex starting at 0 and the initial artisan request.
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new PageChangeListener());
		
		mSelfTextView.setOnClickListener(new TitleClickListener(0));
		mOtherTextView.setOnClickListener(new TitleClickListener(1));
		
		mNailPullToRefresh.setInterceptEventWhileWorking(true);
		mNailPullToRefresh.setLastUpdateTimeRelateObject(this);
		mNailPullToRefresh.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The offset goes to 0 before the request so requestNailData clears the old list;
				// setHasMore(true) reopens a footer that a finished list had closed.
				mNailOffset = 0;
				mNailPullToRefresh.resetView();
				mNailListView.setHasMore(true);
				requestNailData(mNailOffset);
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		
		mArtistPullToRefresh.setInterceptEventWhileWorking(true);
		mArtistPullToRefresh.setLastUpdateTimeRelateObject(this);
		mArtistPullToRefresh.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				mArtistOffset = 0;
				mArtistPullToRefresh.resetView();
				mArtistGridView.setHasMore(true);
				requestArtistData(mArtistOffset);
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		
		// Assigned after the refresh handlers that use it, which is fine because those handlers
		// only run on a later user pull.
		mNailListView = (LoadMoreListView) mNailPullToRefresh.findViewById(R.id.loadmore_listview);
		
		mNailAdapter = new PPNailAdapter(this, null, false);
		mNailListView.setAdapter(mNailAdapter);
		mNailListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		mNailListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// With no more data, the footer is closed at once instead of sending a request
				// that would return nothing.
				if (mNailHasNoMore) {
					mNailListView.setHasMore(false);
					mNailListView.onLoadMoreComplete();
				} else {
					requestNailData(mNailOffset);
				}
			}
		});
		
		mNailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PPNail nail = (PPNail) parent.getItemAtPosition(position);
				// Only a non-null item opens the artisan screen; REQUEST_CODE_UPDATE_LIST makes
				// onActivityResult reload this page when it returns RESULT_OK.
				if(nail != null) {
					Bundle bundle = getBundleFromExist();
					bundle.putString("artisan_id", nail.artisan_id);
					showIntentForResult(PPNailActivity_.class,
								Common.REQUEST_CODE_UPDATE_LIST, bundle);
				}
			}
		});
		
		mArtistGridView = (LoadMoreGridView) mArtistPullToRefresh.findViewById(R.id.loadmore_gridView);
		mArtistAdapter = new  PPProductAdapter(this);
		// Product taps arrive through the adapter's own listener rather than an item click
		// listener on the grid.
		mArtistAdapter.setListener(new PPProductAdapter.OnProductClickListener() {

			@Override
			public void click(PPProduct p) {
				Bundle bundle = getBundleFromExist();
				bundle.putString("product_id", p.product_id);
				showIntentForResult(PPArtistDetailActivity_.class, Common.REQUEST_CODE_UPDATE_GRID, bundle);
			}});
		
		
		mArtistGridView.setAdapter(mArtistAdapter);
		mArtistGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		mArtistGridView.setOnLoadMoreListener(new LoadMoreGridView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				if (mArtistHasNoMore) {
					mArtistGridView.setHasMore(false);
					mArtistGridView.onLoadMoreComplete();
				} else {
					requestArtistData(mArtistOffset);
				}
			}
		});

		// Only the artisan page is loaded here, deferred through ThreadUtil; products wait until
		// their tab is selected.
		ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
			@Override
			public void run() {
				requestNailData(mNailOffset);
			}
		}, 300);
	}
	
	/**
	 * This hook and requestData are left empty because the two pages use their own adapters and
	 * request methods.
	 */
	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}
	
	protected void finishNailLoading() {
		// Offset 0 means a first load or pull-to-refresh, so the pull header is released; later
		// pages only close the load-more footer.
		if (mNailOffset == 0) {
			mNailPullToRefresh.refreshComplete();
		}
		
		// 必须要用Adapter复制给UI的item数量
		ArrayList list = mNailAdapter.getItems();
		if (list != null) {
			// For example, after two pages of 10 artisans the next request asks from offset 20.
			mNailOffset = mNailAdapter.getItems().size();
		} else {
			mNailOffset = 0;
		}

		// The empty hint appears whenever the backing list is empty, including after a failed
		// first load.
		if(mNailItemList.size() == 0) {
			mNailPullToRefresh.setIsEmpty(true, R.drawable.icon_loadding_default, R.string.tips_collection_artisan_empty);
		}
		mNailListView.onLoadMoreComplete();
	}
	
	@Override
	protected void requestData(int offset) {
		
	}
	private void requestNailData(int offset) {
		// Shows the loading dialog and hides any earlier hint image before the request goes out.
		mLoadingDialog.display(101);
		mNailHintImage.setVisibility(View.GONE);
		
		// A zero offset starts over: the no-more flag is reset and the list is cleared and redrawn
		// so old rows vanish before the reply.
		if (offset == 0) {
			mNailHasNoMore = false;
			mNailItemList.clear();
			mNailAdapter.notifyDataSetChanged();
		}
		
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("user_id", Common.gUser.user_id);
		paramMap.put("token", Common.gUser.token);
		paramMap.put("offset", "" + offset);
		paramMap.put("size", "" + ONE_PAGE_SIZE);
		
		HttpConnection.postData(HttpConnection.SERVER_URL 
				+ HttpConnection.GET_FAV_NAIL_LIST_URL, paramMap,
				this, new HttpConnection.OnConnectionListener() {

				@Override
				public void onSucceed(Object result) {
					mLoadingDialog.dismiss();
					// An empty reply finishes loading without setting the no-more flag, so a later
					// load-more asks again.
					if(result == null || "" == result) {
						finishNailLoading();
						return;
					}
					
					HashMap resultMap = (HashMap)result;
					// Artisans arrive under the "artisan" key as a list of field maps, each turned
					// into a PPNail by PPDataProvider.
					ArrayList<HashMap<String, Object>> artisanList = (ArrayList<HashMap<String, Object>>) resultMap.get("artisan");
					if(artisanList != null && artisanList.size() > 0){
						for(HashMap<String, Object> item: artisanList) {
							PPNail nail = PPDataProvider.getNailObject(item);
							mNailItemList.add(nail);
						}
						
						mNailAdapter.setItems(mNailItemList);
						finishNailLoading();
						Util.log("Load nail list finish");
					} else {
						// An empty page marks the end, so the next load-more closes without a
						// request.
						mNailHasNoMore = true;
						finishNailLoading();
					}
				}

				@Override
				public void onFail(String errorMsg, int errorCode) {
					// Both error branches dismiss the dialog, finish loading so the pull and
					// footer states are released, and flag the frame as offline.
					mLoadingDialog.dismiss();
					if(errorCode == 99) {
						finishNailLoading();
						mNailPullToRefresh.setHasNetwork(false);
					} else {
						finishNailLoading();
						mNailPullToRefresh.setHasNetwork(false);
					}
				}
			});
	}
	
	/**
	 * 美甲师F-O-L
	 */
	
	protected void finishArtistLoading() {
		// Unlike the artisan page, the empty hint shows only when the server reported no items and
		// nothing is loaded, so a failed first load gets no empty hint here.
		if (mArtistOffset == 0) {
			mArtistPullToRefresh.refreshComplete();
		}
		
		// 必须要用Adapter复制给UI的item数量
		ArrayList list = mArtistAdapter.getItems();
		if (list != null) {
			mArtistOffset = mArtistAdapter.getItems().size();
		} else {
			mArtistOffset = 0;
		}
		
		if(mArtistHasNoMore && mArtistOffset == 0) {
			mArtistPullToRefresh.setIsEmpty(true, R.drawable.icon_loadding_default, R.string.tips_collection_product_empty);
		}
		mArtistGridView.onLoadMoreComplete();
	}
	/**
	 * Same cycle as requestNailData, against the favourite product list and the products backing
	 * list.
	 */
	private void requestArtistData(int offset) {
		mLoadingDialog.display();
		mArtistHintImage.setVisibility(View.GONE);
		
		if (offset == 0) {
			mArtistHasNoMore = false;
			mProducts.clear();
			mArtistAdapter.notifyDataSetChanged();
		}
		
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("user_id", Common.gUser.user_id);
		paramMap.put("token", Common.gUser.token);
		paramMap.put("offset", "" + offset);
		paramMap.put("size", "" + ONE_PAGE_SIZE);
		
		HttpConnection.postData(HttpConnection.SERVER_URL 
				+ HttpConnection.GET_FAV_PRODUCT_LIST_URL, paramMap,
				this, new HttpConnection.OnConnectionListener() {

				@Override
				public void onSucceed(Object result) {
					mLoadingDialog.dismiss();
					if(result == null || "" == result) {
						finishArtistLoading();
						return;
					}
					
					HashMap resultMap = (HashMap)result;
					// Products arrive under the "product" key, each turned into a PPProduct by
					// PPDataProvider.
					ArrayList<HashMap<String, Object>> productList = (ArrayList<HashMap<String, Object>>) resultMap.get("product");
					if(productList != null && productList.size() > 0){
						for(HashMap<String, Object> item: productList) {
							PPProduct product = PPDataProvider.getProductObject(item);
							mProducts.add(product);
						}
						
						mArtistAdapter.setItems(mProducts);
						finishArtistLoading();
						Util.log("Load product list finish");
					} else {
						mArtistHasNoMore = true;
						finishArtistLoading();
					}
				}

				@Override
				public void onFail(String errorMsg, int errorCode) {
					mLoadingDialog.dismiss();
					if(errorCode == 99) {
						finishArtistLoading();
						mArtistPullToRefresh.setHasNetwork(false);
					} else {
						finishArtistLoading();
						mArtistPullToRefresh.setHasNetwork(false);
					}
				}
			});
	}

	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only RESULT_OK reloads, and the request code picks the page; the steps repeat those of
    	// that page's pull-to-refresh handler.
    	if (resultCode == RESULT_OK && requestCode == Common.REQUEST_CODE_UPDATE_LIST) {
    		mNailOffset = 0;
    		mNailPullToRefresh.resetView();
    		mNailListView.setHasMore(true);
    		requestNailData(mNailOffset);
    	} else if (resultCode == RESULT_OK && requestCode == Common.REQUEST_CODE_UPDATE_GRID) {
    		mArtistOffset = 0;
    		mArtistPullToRefresh.resetView();
    		mArtistGridView.setHasMore(true);
    		requestArtistData(mArtistOffset);
    	} 
    }
	
	/**
	 * Only moves the pager; tab colours, the underline and the lazy product load follow in
	 * onPageSelected.
	 */
	private class TitleClickListener implements View.OnClickListener {
        private int index = 0;
        public TitleClickListener(int index) {
            this.index = index;
        }
        @Override
        public void onClick(View v) {
        	mViewPager.setCurrentItem(index);
        }
	};
	
	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Computed once when the listener is built in afterViews, after mButtonWidth is set; with
		 * a 1080-pixel screen each page step is 540 pixels.
		 */
		int offsetUnit = mPageOffset * 2 + mButtonWidth;
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageSelected(int arg0) {
        	// 动画效果
            Animation animation = new TranslateAnimation(offsetUnit * mIndex, offsetUnit * arg0, 0, 0);
            // Updated only after the animation took the old index as its start, so moving from
            // page 0 to 1 slides the underline from 0 to 540.
            mIndex = arg0;
            // The animation does not move the view itself, so fill-after keeps the underline drawn
            // at its end position.
            animation.setFillAfter(true);
			animation.setDuration(300);
			mSingleLineImageView.startAnimation(animation);
            // The selected tab's title turns gold and the other returns to the normal button
            // colour.
            if(arg0 == 0) {
            	mSelfTextView.setTextColor(getResources().getColor(R.color.nail_top_text_gold));
            	mOtherTextView.setTextColor(getResources().getColor(R.color.button_normal_color));
            } else {
            	mSelfTextView.setTextColor(getResources().getColor(R.color.button_normal_color));
            	mOtherTextView.setTextColor(getResources().getColor(R.color.nail_top_text_gold));
            	// Products are loaded only when their tab is selected and none is loaded yet.
            	if(!mArtistHasNoMore && mProducts.isEmpty()) {
            		// With no products loaded, mArtistOffset is 0 here, so this is a fresh
            		// first-page request.
            		ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
        				@Override
        				public void run() {
        					requestArtistData(mArtistOffset);
        				}
        			}, 300);
            	}
            	
            }
        }
    }
	
	/**
	 * Serves the two views inflated in afterViews; instantiateItem returns the view itself, which
	 * is why isViewFromObject compares identity.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews = null;
		public ViewPagerAdapter(List<View> views) {
			mListViews = views;
		}
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed view stays in mListViews, so the same instance is added again when the
            // page comes back.
            container.removeView(mListViews.get(position));
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }
        @Override
        public int getCount() {
            return mListViews.size();
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
        
    }

}
