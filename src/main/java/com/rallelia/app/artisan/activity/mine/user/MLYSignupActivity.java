/*
 * Registers a new account from a phone number, password and SMS code, then signs the user in on
 * the spot. The code button posts a code request and starts a once-per-second countdown that keeps
 * it disabled until the counter reaches zero or the request fails. The signup button validates the
 * input, signs the password with a public key and posts the registration. On success the returned
 * map becomes the global user, is saved by the application, push is bound, a sign-in event is
 * posted and the screen closes.
 */
package com.rallelia.app.artisan.activity.mine.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPUser;
import com.rallelia.app.artisan.ui.PPHighLightImageButton;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.PPBaiduPushHelper;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.RSAUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPSigninEvent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MLYSignupActivity extends MLYBaseActivity {

	private EditText mEditUserName = null;
	private EditText mEditPassword = null;
	private EditText mEditMobile = null;
    private Button mButtonSignup = null;
    private PPHighLightImageButton mButtonSignin = null;
    private Button mButtonMobileCode = null;
    /**
     * Signed password from the last signup attempt, kept so signinWithInfo can store it on the
     * user object; null until signup passes validation.
     */
    private String mSignPassword = null;
    /**
     * Countdown timer for the code button; non-null only while a countdown runs, and cleared by
     * the last tick, by a failed request or by onDestroy.
     */
    private Timer timer = null;
    /**
     * Seconds left before a new code may be requested; reset to 60 whenever the countdown ends or
     * the request fails.
     */
    private int mCounter = 60;

    @Override
    protected PPBaseAdapter getAdapter() {
        return null;
    }

    @Override
    protected void requestData(int page){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_activity_signup);
        
        mEditUserName = (EditText)findViewById(R.id.edit_username);
        
        mEditPassword = (EditText)findViewById(R.id.edit_password);

        mEditMobile = (EditText)findViewById(R.id.edit_mobile_code);
        
        mButtonSignup = (Button)findViewById(R.id.button_siginup);
        
        mButtonSignin = (PPHighLightImageButton)findViewById(R.id.button_signin);

        mButtonMobileCode = (Button)findViewById(R.id.button_mobile_code);
        
        mButtonSignup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                signup();
			}            
        });

        mButtonMobileCode.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getMobileCode();
            }            
        });
        
        mButtonSignin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                signin();				
			}
      
        });
    }

    @Override
    protected void onDestroy(){
        // Cancelling here stops further ticks from posting button updates after the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
            this.timer = null;
        }
        super.onDestroy();
    }

    private void getMobileCode() {

        // The phone number is read from the username field; mEditMobile holds the SMS code, not
        // the number.
        String mobile = mEditUserName.getText().toString();
        if(mobile.equals("")){
            Util.displayDialog(null, "手机号不能为空", this);
            return;
        }
        // The button is disabled before the request is sent, so repeated taps cannot start a
        // second timer while the first runs.
        mButtonMobileCode.setEnabled(false);
        mButtonMobileCode.setText("60秒后重新发送");

        // Count down once per second until the code can be requested again
        this.timer = new Timer();
        // First tick fires after one second and shows 59; after the 60th tick the counter hits 0,
        // the timer stops, the label returns and the button is enabled again.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread, so counter and button changes are posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCounter--;
                        mButtonMobileCode.setText(mCounter+"秒后重新发送");
                        if(mCounter<=0){
                            timer.cancel();
                            timer = null;
                            mButtonMobileCode.setText("获取验证码");
                            mButtonMobileCode.setEnabled(true);
                            mCounter=60;
                        }
                    }
                });
            }
        }, 1000, 1000);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("mobile", mobile);
        paramMap.put("rc", "1");
        paramMap.put("format", "4");
        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.GET_MOBILE_CODE_URL, paramMap, this, new HttpConnection.OnConnectionListener() {

            @Override
            public void onSucceed(Object result) {
                Toast.makeText(getMySelf(), "获取验证码成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(String errorMsg, int errorCode) {
                Toast.makeText(getMySelf(), "获取验证码失败:" + errorMsg + "(" + errorCode + ")", Toast.LENGTH_LONG).show();
                // A failed request ends the countdown at once so the user can retry without
                // waiting the full minute.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                mButtonMobileCode.setText("获取验证码");
                mButtonMobileCode.setEnabled(true);
                mCounter=60;
            }
        });
    }
    /**
     * Copies the server's user map into a PPUser, makes it the global user and persists it; each
     * value is turned into a string with + "", so a missing key is stored as the text "null".
     */
    private void signinWithInfo(HashMap<String,Object> user){
        PPUser userObj = new PPUser();
        userObj.avatar = user.get("avatar")+"";
        userObj.user_id = user.get("user_id")+"";
        userObj.mobile = user.get("mobile")+"";
        userObj.is_exp = user.get("is_exp")+"";
        userObj.nickname = user.get("nickname")+"";
        userObj.token = user.get("token")+"";
        userObj.sign_password = mSignPassword;
        userObj.user_point = user.get("user_point")+"";
        Common.gUser = userObj;
        NailApplication application = (NailApplication)getApplication();
        application.saveUser(Common.gUser);

        // When push is already bound, the stored channel and user ids are reused; otherwise push
        // work is started with the api_key meta value from the manifest.
        if (Util.hasBind(getApplicationContext())) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String channelId = sharedPreferences.getString("channel_id", "");
            String uid = sharedPreferences.getString("user_id", "");
            PPBaiduPushHelper.setPush(getApplicationContext(),uid,channelId);
        } else {
            PushManager.startWork(getApplicationContext(), 0, Util.getMetaValue(this, "api_key"));
        }


        // Other screens listening on the bus learn that a user is now signed in.
        PPBusProvider.getInstance().post(new PPSigninEvent());

        mLoadingDialog.dismiss();
        // Calls the superclass back action directly to close this screen after sign-in.
        super.onBackPressed();

	}
	/**
	 * Checks run in order: empty phone, password under six characters, phone format, then empty
	 * code. The first failure shows a dialog and stops.
	 */
	private void signup() {
        String username = mEditUserName.getText().toString();
        String password = mEditPassword.getText().toString();
        if (TextUtils.isEmpty(username)) {
            Util.displayDialog(null, "手机号不能为空", this);
            return;
        } else if (TextUtils.isEmpty(password) || password.length() < 6) {
            Util.displayDialog(null, "请输入6位以上的密码", this);
            return;
        } else if (!Util.isPhoneNumberValid(username)) {
            Util.displayDialog(null, "请输入11位有效手机号码", this);
            return;
        }

        // Only emptiness of the code is checked; its length is left to the server.
        String mobilecode = mEditMobile.getText().toString();

        if("".equals(mobilecode)){
            Util.displayDialog(null, "请输入4位手机验证码", this);
            return;
        }

        // The dialog cannot be dismissed by the user, so a second signup cannot start while this
        // request is pending.
        mLoadingDialog.setCancelabled(false);
        mLoadingDialog.display();
        // The signed value is both sent to the server and kept in mSignPassword for the stored
        // user.
        mSignPassword = RSAUtil.sign(password, RSAUtil.Public_Key);

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("mobile", username);
        paramMap.put("password", mSignPassword);
        paramMap.put("code", mobilecode);
        // login is sent as "1" along with the registration, and the success result is used
        // directly as the signed-in user's data.
        paramMap.put("login","1");

        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.SIGNUP_URL, paramMap, this,
                new HttpConnection.OnConnectionListener() {            
            @Override
            public void onSucceed(Object result) {
                mLoadingDialog.dismiss();
                Toast.makeText(MLYSignupActivity.this, "注册成功",Toast.LENGTH_SHORT).show();
                // The result is cast to a map of user fields, which signinWithInfo reads by key.
                signinWithInfo((HashMap<String,Object>)result);
            }
            
            @Override
            public void onFail(String errorMsg, int errorCode) {
                mLoadingDialog.dismiss();
                Toast.makeText(MLYSignupActivity.this, "注册失败"+errorMsg+"("+errorCode+")",Toast.LENGTH_SHORT).show();                
            }
        });
    }
	
	private void signin(){
	    // Opens the sign-in screen and then closes this one, so going back does not return to
	    // signup.
	    Intent intent = new Intent(this,MLYSigninActivity.class);
	    startActivity(intent);
        onBackPressed();
	}
}
