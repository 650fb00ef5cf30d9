/*
 * Shows the static about screen from layout_activity_about; the list hooks inherited from
 * PPBaseActivity do nothing here.
 */
package com.rallelia.app.artisan.activity.mine;

import android.os.Bundle;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.PPBaseActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;

public class PPAboutActivity extends PPBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_about);
	}
	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}
	@Override
	protected void requestData(int offset) {
	}
}
