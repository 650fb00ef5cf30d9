/*
 * Lists the user's coupons in one of two modes, chosen by whether the launching intent carries an
 * "order" extra. With an order, a single list of coupons for that order is shown; tapping a coupon
 * or the "don't use" row sets RESULT_OK and closes the screen. Without an order, a two-page
 * ViewPager holds the unused and expired lists, each with its own pull-to-refresh and load-more,
 * and the expired page loads on its first selection. Both lists page by an offset field that is
 * reset to the list size after each response, and a request with offset 0 clears the list first. A
 * redeem code, typed or scanned, is posted to the server and then the unused list reloads; a back
 * press returns RESULT_CANCELED with a dataChange flag.
 */
package com.rallelia.app.artisan.activity.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.PPGetCouponInfo;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.MLYCouponItemAdapter;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPOrderBean;
import com.rallelia.app.artisan.bean.PPUserCoupon;
import com.rallelia.app.artisan.ui.LoadMoreListView;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;
import com.zbar.lib.PPScanActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MLYMyCouponsActivity extends MLYBaseActivity{
	TextView mSelfTextView;
	TextView mOtherTextView;
	ViewPager mViewPager;
	ImageView mSingleLineImageView;
	EditText mEditCoupon;
	View mPulltorefreshCoupon;
	View mAllCounpon;
	View mAllCounpon2;
	LoadMoreListView mLisetViewCoupon;
	TextView mExchange;
	ImageButton mButtonScan;
	/**
	 * The two pager pages, unused then expired; built only when there is no order.
	 */
	private List<View> mViews = null;
	/**
	 * Half the screen width: the width of the tab indicator line and the distance it moves per
	 * page.
	 */
	private int mButtonWidth = 0;
	/**
	 * Only ever 0 here, so the indicator step in PageChangeListener equals mButtonWidth.
	 */
	private int mPageOffset = 0;
	/**
	 * Page currently selected; the start position of the next indicator animation.
	 */
	private int mIndex = 0;
	private LoadMoreListView mNotUseListView;
	private LoadMoreListView mExpriedListView;
	private PtrClassicFrameLayout mNoUsePullToRefresh;
	private PtrClassicFrameLayout mExpriedPullToRefresh;
	private MLYCouponItemAdapter mNoUseAdapter;
	private MLYCouponItemAdapter mExpriedAdapter;
	private ArrayList<PPUserCoupon> mNoUseList = new ArrayList<PPUserCoupon>();
	private ArrayList<PPUserCoupon> mExpriedList = new ArrayList<PPUserCoupon>();
	/**
	 * When true, load-more on the unused list stops without a request; reset to false by refresh
	 * and by any offset-0 request.
	 */
	private boolean mNoUseHasNomore = false;
	private boolean mExpriedHasNomore = false;
	/**
	 * Number of unused coupons already loaded, and so the offset of the next page request.
	 */
	private int mNoUseOffset  = 0;
	private int mExpriedOffset = 0;
	/**
	 * Set on the first selection of the expired page so that selection triggers at most one
	 * initial load.
	 */
	private boolean mExpriedRequested = false;
	/**
	 * Set after a successful redeem and sent back on a back press.
	 */
	private boolean mDataChange =false;
	/**
	 * Non-null switches the screen into order mode.
	 */
	private PPOrderBean mOrder;
	/**
	 * 当前选择的优惠券，用于决定“不使用优惠券”标记是否显示
	 */
	private PPUserCoupon mCurrentCoupon = null;
	/**
	 * 订单确认页面，不使用优惠券标志
	 */
	private boolean mDonotUseCoupon = false;
	private LinearLayout mChooseNotUseCoupon;
	private ImageView mChooseLabel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_my_coupons);
		// initView must run first, since onAfterViews reads the views it looks up.
		initView();
		onAfterViews();
	}

	private void initView() {
		mSelfTextView = (TextView) findViewById(R.id.button_call_self);
		mOtherTextView = (TextView) findViewById(R.id.button_call_other);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mSingleLineImageView = (ImageView) findViewById(R.id.imageview_singleline);
		mEditCoupon = (EditText) findViewById(R.id.edit_coupon);
		mPulltorefreshCoupon = findViewById(R.id.pulltorefresh_coupon);
		mAllCounpon = findViewById(R.id.all_coupon_layout);
		mAllCounpon2 = findViewById(R.id.all_coupon_layout2);
		mLisetViewCoupon = (LoadMoreListView) findViewById(R.id.listview_coupon);
		mExchange = (TextView) findViewById(R.id.exchange);
		mButtonScan = (ImageButton) findViewById(R.id.button_scan);
		
		mExchange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exchange();
			}
		});
		
		mButtonScan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("from", "MLYMyCouponsActivity");
				// The scanned text comes back through onActivityResult under the same request
				// code.
				showIntentForResult(PPScanActivity.class, Common.REQUEST_CODE_GET_SCAN_RESULT, bundle);
			}
		});
	}
	
	void onAfterViews() {
		// 优惠券可用列表
		mOrder = (PPOrderBean) getIntent().getSerializableExtra("order");
		mCurrentCoupon = (PPUserCoupon) getIntent().getSerializableExtra("current_coupon");
		mNoUseAdapter = new MLYCouponItemAdapter(this);
		if(mOrder != null){
			// Both order-mode listeners share this bundle and intent; the item listener fills
			// them, while the "don't use" listener returns the intent as it stands.
			final Bundle extra = new Bundle();
			final Intent intent = new Intent();
			mNoUseAdapter.setListener(new MLYCouponItemAdapter.OnItemClickListener() {

				@Override
				public void click(PPUserCoupon coupon) {
					// coupon_id is always put; the full coupon object is added only while
					// mDonotUseCoupon is false.
					extra.putString("coupon_id", coupon.coupon_id);
					if(!mDonotUseCoupon){
						extra.putSerializable("coupon", coupon);
					}
					intent.putExtras(extra);
					if (getParent() == null) {
						setResult(RESULT_OK, intent);
					} else {
						getParent().setResult(RESULT_OK, intent);
					}
					mDonotUseCoupon = false;
					// Calls the superclass directly to skip this class's onBackPressed, which
					// would overwrite the RESULT_OK set above with RESULT_CANCELED.
					MLYMyCouponsActivity.super.onBackPressed();					
				}
			});
			// 隐藏所有优惠券ViewPager
			mAllCounpon.setVisibility(View.GONE);
			mAllCounpon2.setVisibility(View.GONE);
			mChooseNotUseCoupon = (LinearLayout) findViewById(R.id.donot_use_coupon);
			mChooseLabel = (ImageView) findViewById(R.id.donot_use_coupon_choose);
			mChooseNotUseCoupon.setVisibility(View.VISIBLE);
			// With no coupon passed in, the "don't use" row starts out marked as the current
			// choice.
			if(mCurrentCoupon == null){
				mChooseLabel.setVisibility(View.VISIBLE);
			}else{
				mChooseLabel.setVisibility(View.GONE);
			}
			mChooseNotUseCoupon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDonotUseCoupon = true;
					mChooseLabel.setVisibility(View.VISIBLE);
					if (getParent() == null) {
						setResult(RESULT_OK, intent);
					} else {
						getParent().setResult(RESULT_OK, intent);
					}
					// Again bypasses this class's onBackPressed so the RESULT_OK result stays in
					// place.
					MLYMyCouponsActivity.super.onBackPressed();
				}
			});
			
			mPulltorefreshCoupon.setVisibility(View.VISIBLE);
			// In order mode the pull-to-refresh layout from the activity's own layout is used
			// instead of an inflated page.
			mNoUsePullToRefresh = (PtrClassicFrameLayout) mPulltorefreshCoupon;
			mNoUsePullToRefresh.setInterceptEventWhileWorking(true);
			mNoUsePullToRefresh.setLastUpdateTimeRelateObject(this);
			mNoUsePullToRefresh.setPtrHandler(new PtrHandler() {

				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					mNoUseHasNomore = false;	
					// Resetting the offset to 0 makes requestNoUseCoupon clear the list and load
					// from the start.
					mNoUseOffset = 0;
					mNoUsePullToRefresh.resetView();
					mNotUseListView.setHasMore(true);
					requestNoUseCoupon(mNoUseOffset);
				}

				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame,
						View content, View header) {
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
				}		
			});
			mNotUseListView = (LoadMoreListView) mLisetViewCoupon;
			mNotUseListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				
				@Override
				public void onLoadMore() {
					// In order mode every response forces mNoUseHasNomore to true, so load-more
					// only ends the spinner and never asks for a second page.
					if(mNoUseHasNomore){
						mNotUseListView.setHasMore(false);
						mNotUseListView.onLoadMoreComplete();
					}else{
						requestNoUseCoupon(mNoUseOffset);
					}
				}
			});
			mNotUseListView.setAdapter(mNoUseAdapter);
			
			// The first load is scheduled through ThreadUtil with 150 and shows the loading
			// dialog; the offset is still 0, so the list starts empty.
			ThreadUtil.runInMainThread(this, new Runnable() {
				
				@Override
				public void run() {
					mLoadingDialog.display(101);
					requestNoUseCoupon(mNoUseOffset);
				}
			}, 150);
			
		}else{
			ViewGroup.LayoutParams lp = mSingleLineImageView.getLayoutParams();
			// Two tabs share the width; on a 1080-pixel-wide screen the indicator is 540 wide.
			mButtonWidth = Util.getScreenWidth(this) / 2;
			lp.width = mButtonWidth;
			mSingleLineImageView.setLayoutParams(lp);
	
			mViews = new ArrayList<View>();
			LayoutInflater mInflater = getLayoutInflater();
			// 未使用
			View noUse = mInflater.inflate(R.layout.layout_normal_pulltorefresh_loadmore_listview, null);
			// The page layout holds a pull-to-refresh frame wrapping a load-more list; this one
			// becomes page 0.
			mNoUsePullToRefresh = (PtrClassicFrameLayout) noUse.findViewById(R.id.pulltorefresh);
			mNoUsePullToRefresh.setInterceptEventWhileWorking(true);
			mNoUsePullToRefresh.setLastUpdateTimeRelateObject(this);
			mNoUsePullToRefresh.setPtrHandler(new PtrHandler() {

				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					mNoUseHasNomore = false;	
					mNoUseOffset = 0;
					mNoUsePullToRefresh.resetView();
					mNotUseListView.setHasMore(true);
					requestNoUseCoupon(mNoUseOffset);
				}

				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame,
						View content, View header) {
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
				}		
			});	
			// Added first, so it is page 0 and matches TitleClickListener(0).
			mViews.add(noUse);
			
			mNotUseListView = (LoadMoreListView) noUse.findViewById(R.id.listview);
			mNotUseListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				
				@Override
				public void onLoadMore() {
					if(mNoUseHasNomore){
						mNotUseListView.setHasMore(false);
						mNotUseListView.onLoadMoreComplete();
					}else{
						requestNoUseCoupon(mNoUseOffset);
					}
				}
			});
			mNotUseListView.setAdapter(mNoUseAdapter);
	
			// 已过期
			View expried = mInflater.inflate(R.layout.layout_normal_pulltorefresh_loadmore_listview, null);
			// Same setup as the unused page, but wired to the expired fields and
			// requestExpriedCoupon.
			mExpriedPullToRefresh = (PtrClassicFrameLayout) expried.findViewById(R.id.pulltorefresh);
			mExpriedPullToRefresh.setInterceptEventWhileWorking(true);
			mExpriedPullToRefresh.setLastUpdateTimeRelateObject(this);
			mExpriedPullToRefresh.setPtrHandler(new PtrHandler() {

				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					mExpriedHasNomore = false;
					mExpriedOffset = 0;
					mExpriedPullToRefresh.resetView();
					mExpriedListView.setHasMore(true);
					requestExpriedCoupon(mExpriedOffset);
				}

				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame,
						View content, View header) {
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
				}		
			});	
	
			mExpriedListView = (LoadMoreListView) expried.findViewById(R.id.listview);
			mExpriedListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				
				@Override
				public void onLoadMore() {
					if(mExpriedHasNomore){
						mExpriedListView.setHasMore(false);
						mExpriedListView.onLoadMoreComplete();
					}else{
						requestExpriedCoupon(mExpriedOffset);
					}
				}
			});
			mExpriedAdapter = new MLYCouponItemAdapter(this);			
			mExpriedListView.setAdapter(mExpriedAdapter);
			// Added second, so it is page 1; its data is not requested until that page is
			// selected.
			mViews.add(expried);
	
			// 绑定适配器
			mViewPager.setAdapter(new ViewPagerAdapter(mViews));
			mViewPager.setCurrentItem(0);
			// Created after mButtonWidth is set, so the listener's step value picks up the real
			// width.
			mViewPager.setOnPageChangeListener(new PageChangeListener());
	
			mSelfTextView.setOnClickListener(new TitleClickListener(0));
			mOtherTextView.setOnClickListener(new TitleClickListener(1));
			
			// Only the unused list loads at start; the expired list waits for onPageSelected.
			ThreadUtil.runInMainThread(this, new Runnable() {
				
				@Override
				public void run() {
					mLoadingDialog.display(101);
					requestNoUseCoupon(mNoUseOffset);
				}
			}, 150);
		}		
	}
	
	@Override
	public void onBackPressed() {
		Bundle extra = new Bundle();
		// Lets the caller tell whether a redeem added coupons, even though the result code is
		// RESULT_CANCELED.
		extra.putBoolean("dataChange", mDataChange);
		Intent intent = new Intent();
		intent.putExtras(extra);
		// When this activity runs inside a parent, the result must be set on the parent or it is
		// lost.
		if (getParent() == null) {
			setResult(RESULT_CANCELED, intent);
		} else {
			getParent().setResult(RESULT_CANCELED, intent);
		}		
		super.onBackPressed();
	}
	
	private void exchange() {
		String coupon = mEditCoupon.getText().toString();
		// Empty input shows a dialog and sends no request.
		if (TextUtils.isEmpty(coupon)){
			Util.displayDialog("提示", "请输入合法兑换码", this);
			return ;
		}
		exchange(coupon);
	}

	// 获取兑换的coupon
	private void exchange(String coupon) {
		mLoadingDialog.display(-1);
		HashMap<String, String> post = new HashMap<String, String>();
		// Reads the logged-in user from Common.gUser, so that user must be set before a redeem.
		post.put("user_id", Common.gUser.user_id);
		post.put("token", Common.gUser.token);
		post.put("cdkey", coupon);
		HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.GET_EXCHANGE_URL, post, this,
				new HttpConnection.OnConnectionListener() {

					@Override
					public void onSucceed(Object result) {
						mLoadingDialog.dismiss();
						Toast.makeText(MLYMyCouponsActivity.this, "兑换成功", Toast.LENGTH_SHORT).show();
						// Marks the data changed and clears the input before reloading the unused
						// list from offset 0.
						mDataChange = true;
						mEditCoupon.setText("");
						ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
							
							@Override
							public void run() {
								mNoUseOffset = 0;
								requestNoUseCoupon(mNoUseOffset);
							}
						}, 300);
					}

					@Override
					public void onFail(String errorMsg, int errorCode) {
						mLoadingDialog.dismiss();
						// Error code 99 ends without a toast; every other failure shows the server
						// message.
						if(errorCode != 99){
							Toast.makeText(MLYMyCouponsActivity.this, "兑换失败:" + errorMsg, Toast.LENGTH_SHORT).show();
						}						
					}
				});
	}

	public void requestExpriedCoupon(int offset) {
		// Offset 0 means a fresh load: the flag is reset and the list cleared and redrawn before
		// the request, so stale rows do not linger.
		if(offset == 0){
			mExpriedHasNomore = false;
			mExpriedList.clear();
			mExpriedAdapter.notifyDataSetChanged();
		}
		((NailApplication) getApplication()).requestCoupons(offset,
				"10", "34", null, null, mExpriedList,
				new PPGetCouponInfo.OnRequestListener() {
					
					@Override
					public void onFinish(Object runningle, boolean hasNomore) {
						mLoadingDialog.dismiss();
						// Checks the field, not the parameter; both are 0 only for a first load or
						// refresh, which are the only cases started from the pull-to-refresh
						// header.
						if(mExpriedOffset == 0){
							mExpriedPullToRefresh.refreshComplete();
						}
						// The next load-more starts after what is already held: a first page of 10
						// items gives offset 10, and a following page of 4 gives 14.
						mExpriedOffset = mExpriedList.size();
						mExpriedAdapter.setItems(mExpriedList);
						mExpriedHasNomore = hasNomore;
						mExpriedListView.onLoadMoreComplete();	
						// An empty list swaps in the default placeholder icon and text; any items
						// clear it.
						if(mExpriedList.size() == 0){
							mExpriedPullToRefresh.setIsEmpty(true, R.drawable.icon_loadding_default, R.string.tips_default);
						}else{
							mExpriedPullToRefresh.setIsEmpty(false, 0, 0);
						}
					}
	
					@Override
					public void onFinish(Object runningle) {
						mLoadingDialog.dismiss();
					}
	
					@Override
					public void onFail(Object result, int errorCode) {
						mLoadingDialog.dismiss();
						// A failure stops further load-more until a refresh resets the flag, and
						// marks the frame as having no network.
						mExpriedHasNomore = true;
						mExpriedPullToRefresh.refreshComplete();
						mExpriedPullToRefresh.setHasNetwork(false);
						mExpriedListView.onLoadMoreComplete();
					}			
		});
	}

	public void requestNoUseCoupon(int offset) {
		if(offset == 0){
			mNoUseHasNomore = false;
			mNoUseList.clear();
			mNoUseAdapter.notifyDataSetChanged();
		}
		// One listener serves both request paths below, so paging and empty-state handling are the
		// same in both modes.
		PPGetCouponInfo.OnRequestListener handler = new PPGetCouponInfo.OnRequestListener() {
					
			@Override
			public void onFinish(Object runningle, boolean hasNomore) {
				mLoadingDialog.dismiss();
				if(mNoUseOffset == 0){
					mNoUsePullToRefresh.refreshComplete();
				}
				mNoUseOffset = mNoUseList.size();
				mNoUseAdapter.setItems(mNoUseList);
				mNoUseHasNomore = hasNomore;
				mNotUseListView.onLoadMoreComplete();	
				if(mNoUseList.size() == 0){
					mNoUsePullToRefresh.setIsEmpty(true, R.drawable.icon_loadding_default, R.string.tips_default);
				}else{
					mNoUsePullToRefresh.setIsEmpty(false, 0, 0);
				}
				if(mOrder != null){
					// 订单可用优惠券， 只显示一页数据
					mNoUseHasNomore = true;
				}
			}
	
			@Override
			public void onFinish(Object runningle) {
				mLoadingDialog.dismiss();
			}
	
			@Override
			public void onFail(Object result, int errorCode) {
				mLoadingDialog.dismiss();
				mNoUseHasNomore = true;
				mNoUsePullToRefresh.setHasNetwork(false);
				mNoUsePullToRefresh.refreshComplete();
				mNotUseListView.onLoadMoreComplete();
			}			
		};
		// 获取所有优惠券
		if(mOrder == null){
			((NailApplication) getApplication()).requestCoupons(offset,
				"10", "12", null, null, mNoUseList,handler);
		} else {
			((NailApplication) getApplication()).requestOrderCoupons(mOrder, mNoUseList, handler);
		}				
	}


	// viewpager上的滑动监听事件

	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Computed once when the listener is built: 0 * 2 + 540 gives 540 on a 1080-pixel screen,
		 * so moving from page 0 to page 1 slides the line from 0 to 540.
		 */
		int one = mPageOffset * 2 + mButtonWidth;

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = new TranslateAnimation(one * mIndex, one
					* arg0, 0, 0);
			// Updated after the animation is built, so the next move starts where this one ends.
			mIndex = arg0;
			// Keeps the indicator at its end position after the animation finishes.
			animation.setFillAfter(true);
			animation.setDuration(300);
			mSingleLineImageView.startAnimation(animation);

			if (arg0 == 0) {
				mSelfTextView.setTextColor(getResources().getColor(
						R.color.nail_top_text_gold));
				mOtherTextView.setTextColor(getResources().getColor(
						R.color.button_normal_color));
			} else {
				mSelfTextView.setTextColor(getResources().getColor(
						R.color.button_normal_color));
				mOtherTextView.setTextColor(getResources().getColor(
						R.color.nail_top_text_gold));
				// The expired list is loaded lazily on first selection only. Later pages come from
				// load-more and pull refresh.
				if(mExpriedHasNomore || mExpriedRequested){
					return ;
				}
				// Set before the delayed request is scheduled, so switching back and forth cannot
				// queue a second initial load.
				mExpriedRequested = true;
				ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
					
					@Override
					public void run() {
						mLoadingDialog.display(101);
						requestExpriedCoupon(mExpriedOffset);
					}
				}, 300);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	public class ViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews = null;

		public ViewPagerAdapter(List<View> list) {
			mListViews = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are fixed views kept in the list, so destroying a page only detaches it from
			// the container.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses the prebuilt view for the position and returns it as the key that
			// isViewFromObject compares.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The key returned by instantiateItem is the view itself, so identity is the match.
			return arg0 == arg1;
		}

	}

	/**
	 * Only moves the pager; tab colors and the indicator change in
	 * PageChangeListener.onPageSelected.
	 */
	private class TitleClickListener implements View.OnClickListener {
		private int index = 0;

		public TitleClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}

	@Override
	protected void requestData(int offset) {
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful scan redeems the scanned text like a typed code, scheduled with 300; data
		// is read without a null check, so RESULT_OK must come with an intent.
		if ( requestCode == Common.REQUEST_CODE_GET_SCAN_RESULT
				&& resultCode == RESULT_OK) {
			final String result = data.getStringExtra("result");
			ThreadUtil.runInMainThread(this, new Runnable() {
				
				@Override
				public void run() {
					exchange(result);
				}
			}, 300);
		}
	}
}
