/*
 * Hosts two tab activities, works and artisans, for the category chosen by the "type" extra, with
 * a back button and a title taken from "title_name". Both tabs receive all of this screen's
 * extras. A child tab registers a listener here, and each result delivered to this group is passed
 * on to it.
 */
package com.rallelia.app.artisan.activity.works;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.artisan.MLYMeiJiaArtisanActivity;
import com.rallelia.app.artisan.activity.artisan.MLYMeiJieArtisanActivity;
import com.rallelia.app.artisan.activity.artisan.MLYMeiZhuangArtisanActivity;
import com.rallelia.app.artisan.activity.filter.OnTabActivityResultListener;
import com.rallelia.app.artisan.activity.product.MLYMeiJiaProductActivity;
import com.rallelia.app.artisan.activity.product.MLYMeiJieProductActivity;
import com.rallelia.app.artisan.activity.product.MLYMeiZhuangProductActivity;

/**
 * 美甲、美睫、美妆分类页：“作品”和“手艺人”两个标签页。子页面经 getParent() 发起的请求结果，
 * 转交给子页面登记的 OnTabActivityResultListener。
 */
public class MLYTabNaillActivity extends ActivityGroup {

	private OnTabActivityResultListener mOnTabActivityResultListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_tab_nail);

		Bundle extra = getIntent().getExtras();
		// getExtras() is used without a null check, so this screen must be started with extras.
		String type = extra.getString("type");
		((TextView) findViewById(R.id.title_text)).setText(extra.getString("title_name"));
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Any type other than ProductType_MEIJIE or ProductType_MEIZHUANG, null included, falls
		// back to the MeiJia pair.
		Class<?> works = MLYMeiJiaProductActivity.class;
		Class<?> designers = MLYMeiJiaArtisanActivity.class;
		if (Common.ProductType_MEIJIE.equals(type)) {
			works = MLYMeiJieProductActivity.class;
			designers = MLYMeiJieArtisanActivity.class;
		} else if (Common.ProductType_MEIZHUANG.equals(type)) {
			works = MLYMeiZhuangProductActivity.class;
			designers = MLYMeiZhuangArtisanActivity.class;
		}
		TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
		// setup with the local activity manager must come before addTab, since the tab contents
		// are activity intents run inside this group.
		tabHost.setup(getLocalActivityManager());
		tabHost.addTab(tabHost.newTabSpec("works").setIndicator(getString(R.string.button_works))
				.setContent(new Intent(this, works).putExtras(extra)));
		tabHost.addTab(tabHost.newTabSpec("designers").setIndicator(getString(R.string.tab_artist))
				.setContent(new Intent(this, designers).putExtras(extra)));
	}

	public void setOnTabActivityResultListener(OnTabActivityResultListener listener) {
		// Only one listener is held; a later registration replaces the earlier one.
		mOnTabActivityResultListener = listener;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded after the default handling; with no listener set they go no
		// further.
		super.onActivityResult(requestCode, resultCode, data);
		if (mOnTabActivityResultListener != null) {
			mOnTabActivityResultListener.onTabActivityResult(requestCode, resultCode, data);
		}
	}
}
