/*
 * Shows the result after a successful recharge, naming the grade from the discount and offering
 * links to the safety settings screen. Whether a transaction arrived in the intent decides both
 * the back button's text and where back leads. With a transaction, back goes to the main tab
 * screen plus an event asking it to open the order page. Without one, it is a plain finish with a
 * zoom-out animation.
 */
package com.rallelia.app.artisan.activity.balance;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.MLYTabhostMainActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPDiscountBean;
import com.rallelia.app.artisan.bean.TransactionBean;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPOrderDataChangeEvent;

public class MLYBalanceRechargeSuccessActivity extends MLYBaseActivity {

	TransactionBean mTransaction;
	private RelativeLayout mSetPSWContainer;
	private RelativeLayout mSetBirthdayContainer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PPDiscountBean discountBean = (PPDiscountBean)getIntent().getSerializableExtra("discountBean");
		mTransaction = (TransactionBean)getIntent().getSerializableExtra("transactionBean");

		setContentView(R.layout.activity_recharge_success);

		Button buttonBack = (Button) findViewById(R.id.button_goback);
		TextView mLabel2 = (TextView)findViewById(R.id.label2);
		// Requires the discountBean extra; its grade fills the label.
		mLabel2.setText("恭喜成为美丽元"+discountBean.grade+"，现在你可以：");
		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button goes through onBackPressed, so the button and the system back share
				// the same routing.
				onBackPressed();

			}
		});

		if (isTransaction()) {
			buttonBack.setText("返回订单页");
		} 
		mSetBirthdayContainer = (RelativeLayout)findViewById(R.id.cell2);
		mSetPSWContainer = (RelativeLayout)findViewById(R.id.cell1);
		// Both cells open the same safety settings screen.
		mSetBirthdayContainer.setOnClickListener(setPSWListner);
		mSetPSWContainer.setOnClickListener(setPSWListner);
	}

	boolean isTransaction() {
		return mTransaction != null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_recharge_success, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void requestData(int page) {

	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}
	View.OnClickListener setPSWListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showIntent(MLYBalanceSafetySettingsActivity.class);
		}
	};
	@Override
	public void onBackPressed() {

		Util.hideInput(this);

		if (isTransaction()) {
			// After 300 ms, CLEAR_TOP brings back an existing main tab activity and closes the
			// activities above it. The posted event has mOpenOrderPage set, so receivers can
			// switch to the order page.
			ThreadUtil.runInMainThread(this, new Runnable() {

				@Override
				public void run() {

					Intent intent = new Intent(getMySelf(), MLYTabhostMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

					PPOrderDataChangeEvent event = new PPOrderDataChangeEvent();
					event.mOpenOrderPage = true;
					PPBusProvider.getInstance().post(event);

				}

			}, 300);

		} else {
			// Calls super.finish directly, then replaces the exit animation with zoom_out.
			super.finish();
			overridePendingTransition(0, R.anim.zoom_out);
		}

	}

}
