/*
 * Signs a user in by phone number and password, then stores the returned profile and moves on.
 * signin checks the input, signs the password with RSAUtil and posts it. On success,
 * signinWithInfo builds the global PPUser and sets up push. After two short delays, afterSignin
 * broadcasts PPSigninEvent and opens the screen named by the "from" extra. The forgot-password and
 * sign-up buttons leave for their own screens. mSignPassword is written in signin and read in
 * signinWithInfo, so the success callback stores the same signed value that was sent.
 */
package com.rallelia.app.artisan.activity.mine.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.balance.MLYBalanceActivity;
import com.rallelia.app.artisan.activity.discovery.MLYCheckinActivity;
import com.rallelia.app.artisan.activity.discovery.MLYMyQRCodeActivity;
import com.rallelia.app.artisan.activity.mine.MLYChangePasswordActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPUser;
import com.rallelia.app.artisan.ui.PPHighLightImageButton;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.PPBaiduPushHelper;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.RSAUtil;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPSigninEvent;

import java.util.HashMap;

public class MLYSigninActivity extends MLYBaseActivity{
	private EditText mEditUserName = null;
    private EditText mEditPassword = null;
    private Button mButtonSignin = null;
    private PPHighLightImageButton mButtonSignup = null;
    private Button mButtonForgotPassword = null;
    // 定义加密后的密码
    private String mSignPassword = null ;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_signin);
		
		mEditUserName = (EditText) findViewById(R.id.edit_username);
        mEditPassword = (EditText) findViewById(R.id.edit_password);
        mButtonSignin = (Button) findViewById(R.id.button_signin);
        mButtonSignup = (PPHighLightImageButton) findViewById(R.id.button_signup);
        mButtonForgotPassword = (Button) findViewById(R.id.button_forgot_password);
        
        mButtonForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle extra = new Bundle();
				extra.putString("from", MLYSigninActivity.class.getSimpleName());
                showIntent(MLYChangePasswordActivity.class, extra);
			}
		});
        
        mButtonSignin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signin();
			}
		});
        
        mButtonSignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signup();
			}
		});
	}
	
	/**
	 * Each listed key must be present with a non-null value in the server result. toString on a
	 * missing entry throws NullPointerException before Common.gUser is replaced. The stored
	 * sign_password is the signed form, never the typed password.
	 */
	private void signinWithInfo(HashMap<String, Object> user) {
        PPUser userObj = new PPUser();
        userObj.avatar = user.get("avatar").toString();
        userObj.user_id = user.get("user_id").toString();
        userObj.mobile = user.get("mobile").toString();
        userObj.nickname = user.get("nickname").toString();
        userObj.token = user.get("token").toString();
        userObj.sign_password = mSignPassword;
        userObj.user_point = user.get("user_point").toString();
		userObj.invite_code = user.get("invite_code").toString();
		userObj.amount = user.get("amount").toString();
        userObj.is_pay_pwd = user.get("is_pay_pwd").toString() ;
        userObj.grade = user.get("grade").toString() ;
		userObj.birth = user.get("birth").toString() ;
        // Common.gUser is set here, before saveUser and before afterSignin runs, so listeners of
        // PPSigninEvent see the new user.
        Common.gUser = userObj;
        ((NailApplication) getApplication()).saveUser(Common.gUser);

        // 绑定百度推送
        if (Util.hasBind(getApplicationContext())) {
			// When push is already bound, the channel and user ids come from default preferences,
			// each defaulting to an empty string, and not from the user just signed in. Otherwise
			// push work is started with the api_key meta-data value.
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String channelId = pref.getString("channel_id", "");
			String uid = pref.getString("user_id", "");
			Log.d(MLYSigninActivity.class.getSimpleName(), "channel_id = " + channelId + " --- user_id = " + uid);
			PPBaiduPushHelper.setPush(getApplicationContext(), uid, channelId);
		} else {
			PushManager.startWork(getApplicationContext(), 0,
					Util.getMetaValue(this, "api_key"));
		}
    }
	
	private void afterSignin() {
        PPBusProvider.getInstance().post(new PPSigninEvent());
        // from is compared with fully qualified class names, but the forgot-password button sends
        // a simple name. A from that matches none of the three screens opens nothing extra.
        if (MLYCheckinActivity.class.getName().equals(getIntent().getStringExtra("from"))) {
            Intent intent = new Intent(this, MLYCheckinActivity.class);
            startActivity(intent);
        }else if (MLYMyQRCodeActivity.class.getName().equals(getIntent().getStringExtra("from"))) {
			Intent intent = new Intent(this, MLYMyQRCodeActivity.class);
			startActivity(intent);
		} else if (MLYBalanceActivity.class.getName().equals(getIntent().getStringExtra("from"))) {
			Intent intent = new Intent(this, MLYBalanceActivity.class);
            startActivity(intent);
		}
        // onBackPressed runs in every case, so this screen is left whether or not a follow-up
        // screen was started.
        onBackPressed();
    }
	
	private void signin() {
        String username = mEditUserName.getText().toString();
        String password = mEditPassword.getText().toString();

        // Empty fields are rejected before the phone check. Either failure returns before the
        // loading dialog is shown, so no request is sent.
        if (username.equals("") || password.equals("")) {
            Util.displayDialog(null, "帐号和密码不能为空", this);
            return;
        }
        
        boolean isPhoneNumberValid = Util.isPhoneNumberValid(username);
        if (!isPhoneNumberValid) {
            Util.displayDialog(null, "请输入11位有效手机号码", this);
            return;
        }
        // The loading dialog is made non-cancelable while the request is pending, and both
        // callbacks dismiss it.
        mLoadingDialog.setCancelabled(false);
		mLoadingDialog.display();
		// 用公钥处理密码
		mSignPassword = RSAUtil.sign(password,
                RSAUtil.Public_Key);
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("mobile", username);
        parameters.put("password", mSignPassword);

        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.SIGNIN_URL,
                parameters, MLYSigninActivity.this, new HttpConnection.OnConnectionListener() {
            @Override
            public void onSucceed(Object result) {
                // The result is cast unchecked to a map, and signinWithInfo runs at once. The 300
                // and 100 arguments below are the delays noted in the comments: dismissal and the
                // toast come first, and afterSignin follows after the second delay.
                signinWithInfo((HashMap<String, Object>) result);
                //稍做延迟 更新UI
                ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        Toast.makeText(MLYSigninActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
                            @Override
                            public void run() {
                                //稍做延迟
                                afterSignin();
                            }
                        }, 100);

                    }
                }, 300);

            }
            
            @Override
            public void onFail(String errorMsg, int errorCode) {
                mLoadingDialog.dismiss();
                // For example, errorMsg "timeout" with code 500 shows 登录失败:timeout(500).
                Toast.makeText(MLYSigninActivity.this, "登录失败:" + errorMsg + "(" + errorCode + ")", Toast.LENGTH_LONG).show();
            }
        });
	}
	
	
	private void signup() {
        Intent intent = new Intent(this, MLYSignupActivity.class);
        startActivity(intent);
        // The sign-in screen is left once sign-up has been started.
        onBackPressed();
    }
	
	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}

	@Override
	protected void requestData(int offset) {

	}
}
