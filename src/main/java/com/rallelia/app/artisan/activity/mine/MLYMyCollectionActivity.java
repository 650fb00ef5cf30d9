/*
 * Shows the user's collections on two swipeable pages: a pull-to-refresh list of nail artisans on
 * page 0 and a pull-to-refresh grid of products on page 1. The user switches pages by swiping or
 * by tapping the two title texts, and a half-width underline slides under the selected title. Each
 * page loads its data from the server by offset and page size, and keeps its own item list, offset
 * and end flag. Each request ends in that page's finish method, which stores the next offset and
 * updates the refresh, empty and load-more state. Nails load 300 ms after creation, while products
 * load only when page 1 is selected. Returning OK from an opened artisan or product screen reloads
 * that page from offset 0.
 */
package com.rallelia.app.artisan.activity.mine;

import android.app.Activity;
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
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.MLYNailActivity;
import com.rallelia.app.artisan.activity.product.MLYProductDetailActivity;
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

public class MLYMyCollectionActivity extends MLYBaseActivity {
	//For pull to refresh
	private PtrClassicFrameLayout mNailPullToRefresh = null;
	private LoadMoreListView mNailListView = null;
	private ImageView mNailHintImage = null;
	
	private PtrClassicFrameLayout mArtistPullToRefresh = null;
	private LoadMoreGridView mArtistGridView = null;
	private ImageView mArtistHintImage = null;
	
	//List view data
	private ArrayList<PPNail> mNailItemList = new ArrayList<PPNail>();
	/**
	 * Product rows for page 1. Like the nail list, it is cleared on a first page and appended to
	 * on later pages, then handed to the grid adapter.
	 */
	private ArrayList<PPProduct> mProducts = new ArrayList<PPProduct>();
	private PPBaseAdapter mNailAdapter = null;
	private PPProductAdapter mArtistAdapter = null;
	/**
	 * Set once a reply brings an empty or missing page, after which load-more stops without
	 * sending a request. It is cleared whenever a request at offset 0 starts.
	 */
	private boolean mNailHasNoMore = false;
	/**
	 * Offset for the next nail request. After each reply it is set to the adapter's item count, so
	 * with 20 items shown the next load-more asks from 20.
	 */
	protected int mNailOffset = 0;
	private boolean mArtistHasNoMore = false;
	protected int mArtistOffset = 0;
	//--------------------------------------------------------------------------------
	/**
	 * 界面控件
	 */
	private TextView mSelfTextView;
	private TextView mOtherTextView;
	
	/**
	 * 滑动图片
	 */
	private ImageView mSingleLineImageView;
	/**
	 * 动画图片偏移量
	 */
	private int mPageOffset = 0;
	/**
	 * 当前页卡编号
	 */
	private int mIndex = 0;
	/**
	 * 单个水平线条宽度
	 */
	private int mButtonWidth = 0;
	/**
	 * 主要控件
	 */
	private ViewPager mViewPager;
	/**
	 * 界面列表
	 */
	private List<View> mViews = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_my_collection);
		initView();
		afterViews();
	}

	private void initView() {
		mSelfTextView = (TextView) findViewById(R.id.button_call_self);
		mOtherTextView = (TextView) findViewById(R.id.button_call_other);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		
		mSingleLineImageView = (ImageView) findViewById(R.id.imageview_singleline);
	}
	
	private void afterViews() {
		// 设置线条宽度
		ViewGroup.LayoutParams layoutParams = mSingleLineImageView.getLayoutParams();
		// Each of the two titles spans half the screen, so the underline is as wide as one title:
		// 540 on a 1080-pixel-wide screen.
		mButtonWidth = Util.getScreenWidth(this) / 2;
		layoutParams.width = mButtonWidth;
		mSingleLineImageView.setLayoutParams(layoutParams);
		
		// 数据源
		mViews = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		RelativeLayout listViewLayout = (RelativeLayout) inflater.inflate(R.layout.layout_pulltorefresh_and_loadmorelistview, null);
		RelativeLayout gridViewLayout = (RelativeLayout) inflater.inflate(R.layout.layout_pulltorefresh_and_loadmoregridview, null);
		mNailPullToRefresh = (PtrClassicFrameLayout) listViewLayout.findViewById(R.id.pulltorefresh_listview);
		mArtistPullToRefresh = (PtrClassicFrameLayout) gridViewLayout.findViewById(R.id.pulltorefresh_gridview);
		
		mNailHintImage = (ImageView) listViewLayout.findViewById(R.id.hint_image);
		mArtistHintImage = (ImageView) gridViewLayout.findViewById(R.id.hint_image);
		
		mViews.add(listViewLayout);
		mViews.add(gridViewLayout);
		
		// The adapter holds these two inflated layouts as pages 0 and 1, and their order must
		// match the title indexes given below.
		mViewPager.setAdapter(new ViewPagerAdapter(mViews));

		mViewPager.setCurrentItem(0);
		// The listener is built here, after mButtonWidth is set, because it computes its slide
		// distance when constructed. Built earlier, it would slide by 0.
		mViewPager.setOnPageChangeListener(new PageChangeListener());

		// 页卡头标对应的点击事件
		mSelfTextView.setOnClickListener(new TitleClickListener(0));
		mOtherTextView.setOnClickListener(new TitleClickListener(1));

		//------------------Nails----------------------------------------
		mNailPullToRefresh.setInterceptEventWhileWorking(true);
		mNailPullToRefresh.setLastUpdateTimeRelateObject(this);
		// A pull resets the offset and end state and asks for the first page again. mNailListView
		// is assigned further down, but this handler runs only on a user pull, after afterViews
		// has returned.
		mNailPullToRefresh.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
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
		mNailListView = (LoadMoreListView)mNailPullToRefresh.findViewById(R.id.loadmore_listview);
		mNailAdapter = new PPNailAdapter(this, null, false);
		mNailListView.setAdapter(mNailAdapter);
		mNailListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		mNailListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
                // Once the end flag is set, a load-more only closes the footer and sends no
                // request.
                if (mNailHasNoMore) {
                    mNailListView.setHasMore(false);
                    mNailListView.onLoadMoreComplete();
                } else {
                	requestNailData(mNailOffset);
                }
			}
		});
		mNailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3) {
				// Rows without an item are ignored. An opened artisan screen that returns
				// RESULT_OK makes onActivityResult reload this list.
				PPNail item = (PPNail) adapterView.getItemAtPosition(position);
				if (item != null) {
					Bundle bundle = getBundleFromExist();
					bundle.putString("artisan_id", item.artisan_id);
					showIntentForResult(MLYNailActivity.class, Common.REQUEST_CODE_UPDATE_LIST, bundle);
				}
			}
		});
		
		//----------------------Producs------------------------------------
		mArtistGridView = (LoadMoreGridView) mArtistPullToRefresh.findViewById(R.id.loadmore_gridView);
		mArtistAdapter = new PPProductAdapter(this, mArtistGridView);
		mArtistAdapter.setListener(new PPProductAdapter.OnProductClickListener() {
			@Override
			public void click(PPProduct product) {
				//Start product detail activity 
				Bundle bundle = getBundleFromExist();
				bundle.putString("product_id", product.product_id);
				bundle.putString("artisan_id", product.artisan_id);
				// Opened for a result, so an OK return reloads the product grid from offset 0.
				showIntentForResult(MLYProductDetailActivity.class, Common.REQUEST_CODE_UPDATE_GRID, bundle);
			}
		});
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

		// Only the nail page loads at start, 300 ms after creation; products wait until page 1 is
		// selected.
		ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
			@Override
			public void run() {
				requestNailData(mNailOffset);
			}
		}, 300);
	}
	
	protected void finishNailLoading() {
		// The stored offset is still the one the finished request used. A value of 0 means a first
		// page or a pull, whose refresh header must be closed.
		if (mNailOffset == 0) {
			mNailPullToRefresh.refreshComplete();
		}
		ArrayList<?> items = mNailAdapter.getItems();
		if (items != null) {
			// The next offset is the adapter's item count, and a null list restarts at 0.
			mNailOffset = mNailAdapter.getItems().size();
		} else {
			mNailOffset = 0;
		}
		// The empty hint depends on the collected list.
		if (mNailItemList.size() == 0) {
			mNailPullToRefresh.setIsEmpty(true, R.drawable.icon_loadding_default, R.string.tips_collection_artisan_empty);
		}
		mNailListView.onLoadMoreComplete();
	}
	
	private void requestNailData(final int offset) {
		mLoadingDialog.display(101);
		
		mNailHintImage.setVisibility(View.GONE);

		// A first-page request clears the end flag, so load-more works again after a refresh.
		if (offset == 0) {
			mNailHasNoMore = false;
		}
		
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("user_id", Common.gUser.user_id);
		paramMap.put("token", Common.gUser.token);
		paramMap.put("offset", "" + offset);
		paramMap.put("size", "" + ONE_PAGE_SIZE);
		
		// The reply is a map whose "artisan" entry holds a list of maps, and each map is turned
		// into a PPNail.
		HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.GET_FAV_NAIL_LIST_URL, paramMap, this, new HttpConnection.OnConnectionListener() {
			@Override
			public void onSucceed(Object result) {
				mLoadingDialog.dismiss();
				if (result != null && "" != result) {
					ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) result).get("artisan");
					if (dataList != null && dataList.size() > 0) {
						// A first page replaces the list, later pages are appended.
						if (offset == 0) {
							mNailItemList.clear();
						}
						
						for (HashMap<String, Object> data : dataList) {
							PPNail item = PPDataProvider.getNailObject(data);
							mNailItemList.add(item);
						}
						mNailAdapter.setItems(mNailItemList);
						mNailAdapter.notifyDataSetChanged();
						finishNailLoading();
						Util.log("Load nail list finish");
					} else {
						// An empty or missing page marks the end, so later load-more calls send
						// nothing. An empty first page means no artisan is collected any more.
						if (offset == 0) {
							mNailItemList.clear();
							mNailAdapter.notifyDataSetChanged();
						}
						mNailHasNoMore = true;
						finishNailLoading();
					}
				} else {
					// A null or empty-string reply changes no data and only finishes the loading
					// state.
					finishNailLoading();
				}
			}
			@Override
			public void onFail(String errorMsg, int errorCode) {
				mLoadingDialog.dismiss();
				// Error code 99 always shows the no-network state. Other errors show a toast while
				// items are shown, and the no-network state when the list is empty.
				if (errorCode == 99) {
					finishNailLoading();
					mNailPullToRefresh.setHasNetwork(false);
				} else {
					finishNailLoading();
					if (mNailItemList.size() != 0) {
						Util.displayToastShort(MLYMyCollectionActivity.this, getString(R.string.network_error));
					} else {
						mNailPullToRefresh.setHasNetwork(false);
					}
				}
			}
		});
	}
	
	protected void finishArtistLoading() {
		if (mArtistOffset == 0) {
			mArtistPullToRefresh.refreshComplete();
		}
		ArrayList<?> items = mArtistAdapter.getItems();
		if (items != null) {
			mArtistOffset = mArtistAdapter.getItems().size();
		} else {
			mArtistOffset = 0;
		}
		// Unlike the nail page, the empty hint needs both the end flag and a zero offset, that is,
		// an empty reply to a first page.
		if (mArtistHasNoMore && mArtistOffset == 0) {
			mArtistPullToRefresh.setIsEmpty(true, R.drawable.icon_loadding_default, R.string.tips_collection_product_empty);
		}
		mArtistGridView.onLoadMoreComplete();
	}

	private void requestArtistData(final int offset) {
		mLoadingDialog.display();
		
		mArtistHintImage.setVisibility(View.GONE);

		if (offset == 0) {
			mArtistHasNoMore = false;
		}
		
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("user_id", Common.gUser.user_id);
		paramMap.put("token", Common.gUser.token);
		paramMap.put("offset", "" + offset);
		paramMap.put("size", "" + ONE_PAGE_SIZE);
		HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.GET_FAV_PRODUCT_LIST_URL, paramMap, this, new HttpConnection.OnConnectionListener() {
			@Override
			public void onSucceed(Object result) {
				mLoadingDialog.dismiss();
				if (result != null && "" != result) {
					// Same reply shape as for nails, but under the "product" key.
					ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) result).get("product");
					if (dataList != null && dataList.size() > 0) {
						// As with nails, a first page replaces the list.
						if (offset == 0) {
							mProducts.clear();
						}
						for (HashMap<String, Object> data : dataList) {
							PPProduct item = PPDataProvider.getProductObject(data);
							mProducts.add(item);
						}
						mArtistAdapter.setItems(mProducts);
						mArtistAdapter.notifyDataSetChanged();
						finishArtistLoading();
						Util.log("Load product list finish");
					} else {
						if (offset == 0) {
							mProducts.clear();
							mArtistAdapter.notifyDataSetChanged();
						}
						mArtistHasNoMore = true;
						finishArtistLoading();
					}
				} else {
					finishArtistLoading();
				}
			}

			@Override
			public void onFail(String errorMsg, int errorCode) {
				mLoadingDialog.dismiss();
				if (errorCode == 99) {
					finishArtistLoading();
					mArtistPullToRefresh.setHasNetwork(false);
				} else {
					finishArtistLoading();
					if (mProducts.size() != 0) {
						Util.displayToastShort(MLYMyCollectionActivity.this, getString(R.string.network_error));
					} else {
						mArtistPullToRefresh.setHasNetwork(false);
					}
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from the artisan screen reloads nails, and from the product screen reloads
		// products. Each reload starts from offset 0, exactly as a pull would.
		if (resultCode == Activity.RESULT_OK && requestCode == Common.REQUEST_CODE_UPDATE_LIST) {
			mNailOffset = 0;
			mNailPullToRefresh.resetView();
			mNailListView.setHasMore(true);
			requestNailData(mNailOffset);
		} else if (resultCode == Activity.RESULT_OK && requestCode == Common.REQUEST_CODE_UPDATE_GRID) {
			mArtistOffset = 0;
			mArtistPullToRefresh.resetView();
			mArtistGridView.setHasMore(true);
			requestArtistData(mArtistOffset);
		}
	}

	//--------------------------------------------------------------------------------
	//页卡切换监听
	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * With mPageOffset at 0 this equals the underline width, so on a 1080-pixel screen page 0
		 * sits at x 0 and page 1 at x 540.
		 */
		int one = mPageOffset * 2 + mButtonWidth;// 页卡1->页卡2偏移量
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int index) {
			// Slides from the previous page's position to the new one; going from page 0 to 1
			// animates x from 0 to one. mIndex must be read before it is updated.
			Animation animation = new TranslateAnimation(one * mIndex, one * index, 0, 0);
			mIndex = index;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			mSingleLineImageView.startAnimation(animation);
			
			if (index == 0) {
				mSelfTextView.setTextColor(getResources().getColor(R.color.nail_top_text_gold));
				mOtherTextView.setTextColor(getResources().getColor(R.color.button_normal_color));
			} else {
				mSelfTextView.setTextColor(getResources().getColor(R.color.button_normal_color));
				mOtherTextView.setTextColor(getResources().getColor(R.color.nail_top_text_gold));
				// While no product is loaded, selecting page 1 requests the page from the current
				// mArtistOffset 300 ms later, until an empty reply has set the end flag.
				if (!mArtistHasNoMore && mProducts.isEmpty()) {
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

	//Click title to switch tabs
	private class TitleClickListener implements View.OnClickListener {
		/**
		 * Page number that a tap on this title selects: 0 for nails, 1 for products.
		 */
		private int index = 0;
		public TitleClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}

	public class ViewPagerAdapter extends PagerAdapter {
		// 界面列表
		private List<View> mListViews = null;

		public ViewPagerAdapter(List<View> views) {
			mListViews = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object o) {
			// Only detaches the view. It stays in mListViews, so instantiateItem can add the same
			// instance back.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size(); // 页卡数
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so comparing identities is
			// enough.
			return arg0 == arg1;
		}
	}
	
	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}

	@Override
	protected void requestData(int offset) {
	}
}
