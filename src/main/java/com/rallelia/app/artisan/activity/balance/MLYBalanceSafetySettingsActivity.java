/*
 * Shows the user's birthday and payment-password state from Common.gUser and links to the ID check
 * screen for setting the password. When no birthday is stored, the field opens a date picker, and
 * the chosen value is written into the field. When a birthday is stored, it is shown and the field
 * gets no click handler.
 */
package com.rallelia.app.artisan.activity.balance;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.ui.DataPickPopupWindow;

public class MLYBalanceSafetySettingsActivity extends MLYBaseActivity {
	private TextView userbirthday;
	private String is_pay_pwd;
	private String birth;
	private DataPickPopupWindow dataPickPopupWindow;
	private TextView set_psd_text;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safety_settings);
		set_psd_text = (TextView)findViewById(R.id.set_psd_text);
		userbirthday = (TextView) findViewById(R.id.userbirthday);
		dataPickPopupWindow = new DataPickPopupWindow(this);
		birth = Common.gUser.birth;
		// A null or empty birth both count as not set.
		if(birth == null || birth.equals("")){
			userbirthday.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dataPickPopupWindow.showPopupWindow(v);				
				}
			});
		}
		else{
			userbirthday.setText(birth);
		}
		
		// The picker's result only updates the label text here.
		dataPickPopupWindow.setOnBirthTextListener(new DataPickPopupWindow.OnBirthTextListener() {
			
			@Override
			public void getbirth(String birth) {
				userbirthday.setText(birth);
			}
		});
		is_pay_pwd = Common.gUser.is_pay_pwd;
		// An is_pay_pwd of "1" switches the label to the reset-payment-password wording.
		if(is_pay_pwd.equals("1")){
			set_psd_text.setText("重置支付密码");
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_safety_settings, menu);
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
	
	/**
	 * Public, with a single View parameter, the signature Android needs for a layout
	 * android:onClick handler; opens the ID check screen.
	 */
	public void setPassword(View view){
		showIntent(MLYBalanceIDCheckActivity.class);
	}
	

}
