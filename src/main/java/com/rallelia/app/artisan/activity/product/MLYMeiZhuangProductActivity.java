/*
 * Shows the MEIZHUANG product list in a three-column grid, under a tab strip built from
 * Common.meizhuang_tags. An underline image, one tab wide, slides to the selected tab. Choosing a
 * different tab sets mLabel_id and animates the underline. When the animation ends, paramMap is
 * cleared and the list reloads. When wantLoad is set, onResume sets mGlobal and mCategory after a
 * 300 ms delay and loads once.
 */
package com.rallelia.app.artisan.activity.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.MLYFilter;
import com.rallelia.app.artisan.ui.CategoryTabStrip;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;

public class MLYMeiZhuangProductActivity extends MLYBaseProductActivity {
	
	private LinearLayout ll_context;
	private CategoryTabStrip meizhuang_top;
	private ImageView mSingleLineImageView; //标签下划线
	private int mButtonWidth = 0; //下划线图片宽度
	private int mIndex = 0; //当前选中标签的下标
	/**
	 * Label of the tab that last moved the underline. The tab listener uses it to ignore taps on
	 * the current tab.
	 */
	private String Label_id = null; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_product);
		ll_context = (LinearLayout)findViewById(R.id.ll_context);
		ll_context.setVisibility(View.VISIBLE);
		ll_context.addView(addTopView());
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(wantLoad) {
			ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
				@Override
				public void run() {
					mGlobal = "2";
					mCategory = Common.ProductType_MEIZHUANG;
					loadAgainFromPullToRefresh();
					wantLoad = false;
				}
			}, 300);
		}
	}
	
	private View addTopView() {
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    	View view = LayoutInflater.from(this).inflate(R.layout.layout_product_meizhuang_top,null);
    	view.setLayoutParams(lp);
    	meizhuang_top = (CategoryTabStrip)view.findViewById(R.id.meizhuang_top);
    	mSingleLineImageView = (ImageView)view.findViewById(R.id.imageview_singleline);
    	meizhuang_top.setView(Common.meizhuang_tags);
    	ViewGroup.LayoutParams paramse = mSingleLineImageView.getLayoutParams();
    	if(Common.meizhuang_tags.size()!=0){
    		// Each tab gets an equal share of the screen: a 1080 px screen with 4 tags gives 270
    		// px. With no tags, the strip and underline are hidden, the width stays 0 and
    		// mLabel_id is null.
    		mButtonWidth = Util.getScreenWidth(this)/Common.meizhuang_tags.size();
    		Label_id = Common.meizhuang_tags.get(0).label_id;
    	}else {
    		meizhuang_top.setVisibility(View.GONE);
    		mSingleLineImageView.setVisibility(View.GONE);
    	}
    	paramse.width = mButtonWidth;
    	mSingleLineImageView.setLayoutParams(paramse);
    	if(Common.meizhuang_tags.size()==0){
    		mLabel_id = null;
    	} else {
    		// The first tag is selected at start, matching the underline's starting index 0.
    		mLabel_id = Common.meizhuang_tags.get(0).label_id;
    	}
    	meizhuang_top.setOnGetFilterListener(new CategoryTabStrip.OnGetFilterListener() {
			
			@Override
			public void GetFilter(MLYFilter filter, int index) {
				mLabel_id = filter.label_id;
				// filter.label_id must be non-null, since equals is called on it. A tap on the
				// current tab leaves the underline and the list as they are.
				if(!mLabel_id.equals(Label_id)) {
					animationToIndex(index);
					Label_id = mLabel_id;
				}
			}
		});
    	// Grid columns are fixed at 3 here, whatever the tag count.
    	mGridView.setNumColumns(3);
    	return view;
    }
	
	private void animationToIndex(int index) {
        // Moves from the old tab's x to the new one's. With a width of 270, going from tab 0 to
        // tab 2 slides 0 to 540 px.
        Animation animation = new TranslateAnimation(
        		mButtonWidth * mIndex, mButtonWidth * index, 0, 0);
        // Updated before the animation starts, so the next move begins at this tab.
        mIndex = index;
        // Keeps the underline at its end position, since the view's layout position never changes.
        animation.setFillAfter(true);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The reload waits for the animation to end, about 300 ms after the tap.
				paramMap.clear();
				loadAgainFromPullToRefresh();
			}
		});
        mSingleLineImageView.startAnimation(animation);
    }

}
