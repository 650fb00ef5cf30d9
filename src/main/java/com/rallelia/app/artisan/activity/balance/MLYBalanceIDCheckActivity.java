/*
 * Verifies the user by SMS code before an amount password can be set. processTips shows the masked
 * mobile number. getCode starts a 60-second resend countdown and asks the server to send a code.
 * getNext checks that the entry is six digits, submits it with the city, token and user id, and on
 * success closes this screen and opens MLYBalanceSetAmountPasswordActivity with the code in a
 * bundle. The one Timer field is shared by the countdown, the send-failure callback and onDestroy.
 * The call-service link asks for confirmation before placing a call to the service number.
 */
package com.rallelia.app.artisan.activity.balance;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.Util;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MLYBalanceIDCheckActivity extends MLYBaseActivity
{

	TextView mNumberTipsTitleView;// mobile 号码显示

	TextView mGetCodeView;

	EditText mJiaoyanmaValueEditText;

	TextView mCallService;

	/**
	 * Drives the resend countdown; it is set back to null when the countdown ends or the send
	 * request fails.
	 */
	Timer mTimer;

	/**
	 * Seconds left before the code can be requested again; it goes down by one per timer tick.
	 */
	int mCounter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idcheck);

		mNumberTipsTitleView = (TextView) findViewById(R.id.phone_tips_title);
		mGetCodeView = (TextView) findViewById(R.id.getCodeView);
		mJiaoyanmaValueEditText = (EditText) findViewById(R.id.jiaoyanma_value);
		mCallService = (TextView) findViewById(R.id.button_call_other);
		processTips();
		// 呼叫客服的处理
		mCallService.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Util.displayDialog("提示", "是否呼叫客服电话？", MLYBalanceIDCheckActivity.this,
						new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								try
								{
									// ACTION_CALL places the call directly, and any exception from
									// starting it is turned into a toast instead of a crash.
									Intent intent = new Intent(Intent.ACTION_CALL, Uri
											.parse("tel:" + Common.SERVICES_PHONE_NUMBER));
									startActivity(intent);
								} catch (Exception e)
								{
									Toast.makeText(getMySelf(), "电话服务不存在", Toast.LENGTH_LONG).show();
								}
							}
						}, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
			}
		});

	}

	@Override
	protected void onDestroy()
	{
		// Stops a running countdown so its ticks are not posted to a destroyed activity.
		if (mTimer != null)
		{
			mTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_idcheck, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The settings item is consumed and nothing else happens.
		if (item.getItemId() == R.id.action_settings)
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The screen has no list, so there is no data to request and no adapter.
	 */
	@Override
	protected void requestData(int offset)
	{

	}

	@Override
	protected PPBaseAdapter getAdapter()
	{
		return null;
	}

	// "下一步"按钮的处理
	@SuppressWarnings("deprecation")
	public void getNext(View v)
	{
		String codeString = mJiaoyanmaValueEditText.getText().toString();
		// Checks run in order: empty input gets its own message, then the entry must be exactly
		// six digits, so "12345" and "12a456" are rejected and "123456" passes.
		if (TextUtils.isEmpty(codeString))
		{
			Toast.makeText(MLYBalanceIDCheckActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
			return;
		}
		else if (codeString.length() != 6 || !TextUtils.isDigitsOnly(codeString))
		{
			Toast.makeText(MLYBalanceIDCheckActivity.this, "请输入正确的验证码", Toast.LENGTH_LONG)
					.show();
			return;
		}
		HashMap<String, String> paramMap = new HashMap<String, String>();
		String url = HttpConnection.CHK_PASSWORD_CODE_URL;
		paramMap.put("code", codeString);
		paramMap.put("city", Common.gCurrentCity.code);
		paramMap.put("token", Common.gUser.token);
		paramMap.put("user_id", Common.gUser.user_id);
		HttpConnection.postData(HttpConnection.SERVER_URL + url, paramMap,
				MLYBalanceIDCheckActivity.this, new HttpConnection.OnConnectionListener()
				{
					@Override
					public void onSucceed(Object result)
					{
						Bundle bundle = new Bundle();
						// Reads the field again when the server answers, so the code passed on is
						// whatever the field holds at that moment.
						bundle.putString("code", mJiaoyanmaValueEditText.getText().toString());
						// Closes this screen before opening the password screen, so going back
						// from there does not return here.
						onBackPressed();
						showIntent(MLYBalanceSetAmountPasswordActivity.class, bundle);
					}

					@Override
					public void onFail(String errorMsg, int errorCode)
					{
						Toast.makeText(MLYBalanceIDCheckActivity.this, "验证码验证失败",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * 获取验证码按钮的响应
	 * 
	 * @param v
	 */
	public void getCode(View v)
	{
		// The button is disabled and the counter reset before the request is sent, so repeated
		// taps cannot start overlapping sends while one is pending.
		mCounter = 60;
		mGetCodeView.setEnabled(false);
		mGetCodeView.setText("60秒后重新发送");
		mTimer = new Timer();
		// The TimerTask runs on the Timer's own thread, so each tick posts its view update to the
		// UI thread. The first tick comes after 1000 ms and shows 59, and the 60th tick reaches 0,
		// cancels the timer and re-enables the button.
		mTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						mCounter--;
						mGetCodeView.setText(mCounter + "秒后重新发送");
						if (mCounter <= 0)
						{
							mTimer.cancel();
							mTimer = null;
							mGetCodeView.setText("获取验证码");
							mGetCodeView.setEnabled(true);
						}

					}
				});
			}
		}, 1000, 1000);

		HashMap<String, String> paramMap = new HashMap<String, String>();
		String url = HttpConnection.GET_PASSWORD_MOBILE_CODE_URL;
		paramMap.put("mobile", Common.gUser.mobile);
		paramMap.put("token", Common.gUser.token);
		paramMap.put("user_id", Common.gUser.user_id);
		HttpConnection.postData(HttpConnection.SERVER_URL + url, paramMap,
				MLYBalanceIDCheckActivity.this, new HttpConnection.OnConnectionListener()
				{
					@Override
					public void onSucceed(Object result)
					{
						Toast.makeText(MLYBalanceIDCheckActivity.this, "获取验证码成功",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFail(String errorMsg, int errorCode)
					{
						// Error code 99 skips the toast, but the countdown is still reset below.
						if (errorCode != 99)
						{
							Toast.makeText(MLYBalanceIDCheckActivity.this, "获取验证码失败:" + errorMsg
									+ "(" + errorCode + ")", Toast.LENGTH_LONG).show();
						}
						// A failed send stops the countdown and re-enables the button, so the user
						// can retry immediately instead of waiting out the 60 seconds.
						mTimer.cancel();
						mTimer = null;
						mGetCodeView.setText("获取验证码");
						mGetCodeView.setEnabled(true);
						mCounter = 60;
					}
				});

	}

	/**
	 * 根据网络请求中是否得到该用户的手机号码，在"手机号码提示"ID动态显示号码
	 */
	void processTips()
	{
		String mobileString = Common.gUser.mobile;
		// Without a mobile number the tip stays empty and no masking is attempted.
		if (null == mobileString)
		{
			mNumberTipsTitleView.setText("");
		}
		else
		{
			// Keeps the first three characters and everything from index 7, and replaces indices 3
			// to 6 with four stars, so "12345678901" shows as "123****8901".
			mobileString = mobileString.substring(0, 3) + "****"
					+ mobileString.substring(7, mobileString.length());
			mNumberTipsTitleView.setText("请通过" + mobileString + "手机短信验证身份");
		}
	}
}
