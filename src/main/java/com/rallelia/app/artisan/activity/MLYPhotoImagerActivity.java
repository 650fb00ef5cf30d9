/*
 * Shows the bitmap stored in the shared Common.mBitmap in a square view as wide as the screen.
 * Tapping delete returns -1 to the caller and closes the screen. Tapping the background closes it
 * without setting a result.
 */
package com.rallelia.app.artisan.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.util.Util;

public class MLYPhotoImagerActivity extends MLYBaseActivity {
	private RelativeLayout ll_layout;
	private ImageView iamge;
	private ImageView delete;
	private int height = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_photoimage);
		// Read before initView, which applies it as the image height.
		height = Util.getScreenWidth(this);
		initView();
		initDate();
	}

	/**
	 * This screen has no list, so requestData does nothing and getAdapter returns null.
	 */
	@Override
	protected void requestData(int offset) {
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}
	
	private void initView() {
		iamge = (ImageView)findViewById(R.id.iamge);
		delete = (ImageView)findViewById(R.id.delete);
		ll_layout = (RelativeLayout)findViewById(R.id.ll_layout);
		ViewGroup.LayoutParams linearParams = iamge
	               .getLayoutParams(); //取图片控件当前的布局参数
	           linearParams.height = height;// 控件的高设成屏幕宽度，显示为正方形
	           iamge.setLayoutParams(linearParams); //使设置好的布局参数应用到图片控件
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// -1 is Activity.RESULT_OK; when hosted inside a parent activity the result goes
				// on the parent so the caller still receives it.
				if(MLYPhotoImagerActivity.this.getParent() == null) {
					setResult(-1);
				} else {
					getParent().setResult(-1);
				}
				onBackPressed();
			}
		});
		
		ll_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing here sets no result, so the caller gets the default RESULT_CANCELED.
				MLYPhotoImagerActivity.this.onBackPressed();
			}
		});
	}
	
	private void initDate() {
		// The caller must store the bitmap in Common.mBitmap before starting this activity.
		iamge.setImageBitmap(Common.mBitmap);
	}

}
