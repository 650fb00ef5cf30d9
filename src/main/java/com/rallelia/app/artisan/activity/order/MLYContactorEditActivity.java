/*
 * Lets the user edit a booking contact's name and phone, prefilled from the intent extras, and
 * returns both to the caller with RESULT_OK once the phone number passes validation.
 */
package com.rallelia.app.artisan.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.util.Util;

/**
 * 编辑预约联系人：姓名和手机号，确定后以 order_name、order_phone 返回。
 * 从“帮朋友预约”（from = suggest）进入时只填手机号。
 */
public class MLYContactorEditActivity extends MLYBaseActivity {

	private EditText mETOrderName;
	private EditText mETOrderPhone;

	@Override
	protected void requestData(int refreshType) {

	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_contact_edit);
		mETOrderName = (EditText) findViewById(R.id.order_name);
		mETOrderPhone = (EditText) findViewById(R.id.order_phone);

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			mETOrderName.setText(extra.getString("order_name"));
			mETOrderPhone.setText(extra.getString("order_phone"));
			if ("suggest".equals(extra.getString("from"))) {
				// Hiding the field does not clear it, so a prefilled name is still returned.
				mETOrderName.setVisibility(View.GONE);
			}
		}
		findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = mETOrderPhone.getText().toString().trim();
				// Only the phone is checked; an empty name comes back as an empty string.
				if (!Util.isPhoneNumberValid(phone)) {
					Util.displayToastShort(getMySelf(), "请输入正确的手机号");
					return;
				}
				Intent data = new Intent();
				data.putExtra("order_name", mETOrderName.getText().toString().trim());
				data.putExtra("order_phone", phone);
				// Both values are trimmed before they are returned.
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
