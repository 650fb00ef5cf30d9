/*
 * Shows the settings screen. Five row views share one click listener that dispatches on view id to
 * open the service-range or about screen, start a version check, or offer one of two phone
 * prompts. Both phone rows go through showIAmNail, which changes only the leading text and dials
 * Common.SERVICES_PHONE_NUMBER when confirmed. initView must run after setContentView, because
 * findViewById looks up the ids in the inflated layout.
 */
package com.rallelia.app.artisan.activity.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.MLYTabhostMainActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.Util;

public class MLYSettingActivity extends MLYBaseActivity{
	// 定义各个按钮
	RelativeLayout mButtonArea ;
	RelativeLayout mButtonAbout ;
	RelativeLayout mButtonCall ;
	RelativeLayout mButtonNail ;
	RelativeLayout mButtonUpdate ;
	
	// 定义点击事件  
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.button_area:
					showIntent(MLYServiecesRangeActivity.class) ;
					break;
				case R.id.button_about:
					showIntent(MLYAboutActivity.class) ;
					break;
				case R.id.button_update:
					// The version check is started with false as its second argument, and the
					// statistics event is recorded after the check begins.
					MLYTabhostMainActivity.checkVersion(MLYSettingActivity.this, false);
					//统计
					EventStatistics.setStatService(MLYSettingActivity.this, EventStatistics.ME_PHONE, null);
					break;
				case R.id.button_iam_nail:
					String content = "是否拨打星辰招聘电话\n" ;
					showIAmNail(content) ;
					break;
				case R.id.button_call:
					// content is the variable declared in the previous case. A switch block has
					// one shared scope, so it is assigned here rather than redeclared.
					content = "咨询投诉，可拨打客服电话\n" ;
					showIAmNail(content) ;
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_setting);
		initView() ;
	}
	
	private void initView() {
		// 各个按钮初始化
		mButtonArea = (RelativeLayout) findViewById(R.id.button_area) ;
		mButtonAbout = (RelativeLayout) findViewById(R.id.button_about) ;
		mButtonUpdate = (RelativeLayout) findViewById(R.id.button_update) ;
		mButtonNail = (RelativeLayout) findViewById(R.id.button_iam_nail) ;
		mButtonCall = (RelativeLayout) findViewById(R.id.button_call) ;
		
		// 绑定各个按钮的点击监听器
		mButtonArea.setOnClickListener(clickListener);
		mButtonAbout.setOnClickListener(clickListener);
		mButtonUpdate.setOnClickListener(clickListener);
		mButtonNail.setOnClickListener(clickListener);
		mButtonCall.setOnClickListener(clickListener);
	}
	
	/**
	 * No list adapter is supplied and requestData is empty, because this screen only shows fixed
	 * rows.
	 */
	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}

	@Override
	protected void requestData(int offset) {

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void showIAmNail(String content) {
		// The message is the given prefix followed by the service number. The first listener
		// dismisses the dialog and dials that same number; the second only dismisses it.
		Util.displayDialog("提示", 
				content + Common.SERVICES_PHONE_NUMBER, 
				MLYSettingActivity.this, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss() ;
						Util.makeCall(MLYSettingActivity.this, 
								Common.SERVICES_PHONE_NUMBER) ;
					}
		}, new DialogInterface.OnClickListener() {
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();	
					 }
		});
	}
}
