/*
 * Shows the service-range screen, replacing the content text with the services_area string only
 * when the current city's code is "518000"; otherwise the layout's own text stays.
 */
package com.rallelia.app.artisan.activity.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;

public class MLYServiecesRangeActivity extends MLYBaseActivity{
    
    TextView mContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_activity_services_range);
		initView();
		afterViews();
	}
	
    private void initView() {
        mContent = (TextView) findViewById(R.id.content);
    }
	
	private void afterViews() {
	    // The null check comes first, so the code field is read only when a current city exists.
	    if( Common.gCurrentCity != null && Common.gCurrentCity.code.equals("518000") ){
	        String txt = getResources().getString(R.string.services_area);
	        mContent.setText(txt);
	    }
	}
	
	/**
	 * These lifecycle overrides only call through to the base class.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}

	@Override
	protected void requestData(int offset) {
	}
}
