/*
 * Changes the account password after SMS verification, in one of two modes chosen by the "from"
 * extra. When the extra equals the sign-in screen's simple class name, the user types a mobile
 * number (forgotten password); otherwise the logged-in user's stored mobile and session are used.
 * The code button requests an SMS code and starts a 60-second countdown that keeps the button
 * disabled. The OK button validates the new password, signs it with RSAUtil and posts the mobile,
 * code and signed password to the reset endpoint. Both requests read mFrome, so afterViews must
 * set it before either button is used.
 */
package com.rallelia.app.artisan.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.mine.user.MLYSigninActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.RSAUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MLYChangePasswordActivity extends MLYBaseActivity {

    TextView mTitle;
    EditText mMobile;
    EditText mPassword;
    EditText mMobileCode;
    Button mButtonMobileCode;
    Button mButtonOk;

    /**
     * Shared by both buttons; it dispatches on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_ok:
                    changePassword();
                    break;
                case R.id.button_mobile_code:
                    getMobileCode();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Seconds left before another code can be requested; reset to 60 on each request and again
     * when a request fails.
     */
    private int mCounter = 60;

    /**
     * Non-null only while a countdown runs; cleared when the count reaches zero or the request
     * fails.
     */
    private Timer timer = null;

    /**
     * Caller name from the intent extras; it stays null when no "from" extra was passed, which
     * selects the logged-in mode.
     */
    private String mFrome = null;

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
        setContentView(R.layout.layout_activity_change_password);
        initView();
        afterViews();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.title);
        mMobile = (EditText) findViewById(R.id.edit_mobile);
        mPassword = (EditText) findViewById(R.id.edit_password);
        mMobileCode = (EditText) findViewById(R.id.edit_mobile_code);
        mButtonMobileCode = (Button) findViewById(R.id.button_mobile_code);
        mButtonOk = (Button) findViewById(R.id.button_ok);
        mButtonMobileCode.setOnClickListener(clickListener);
        mButtonOk.setOnClickListener(clickListener);
    }

    private void afterViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("from")) {
                mFrome = bundle.getString("from");
                // Forgot-password mode shows the mobile field and retitles the screen, since the
                // typed number is what gets sent in this mode.
                if (MLYSigninActivity.class.getSimpleName().equals(mFrome)) {
                    mMobile.setVisibility(View.VISIBLE);
                    mTitle.setText("忘记密码");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no further ticks update the button of this destroyed screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void getMobileCode() {
        String mobileNo = mMobile.getText().toString();
        // The countdown starts before the request is sent, so the button is disabled at once and
        // repeated taps cannot start a second timer.
        mCounter = 60;
        mButtonMobileCode.setEnabled(false);
        mButtonMobileCode.setText("60秒后重新发送");
        // Count down once per second before the code can be requested again
        timer = new Timer();
        // The first tick comes after one second, then one every second, and each tick runs on the
        // UI thread because it changes the button. Starting at 60, the 60th tick brings the
        // counter to 0, cancels the timer and re-enables the button.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mCounter--;
                        mButtonMobileCode.setText(mCounter + "秒后重新发送");
                        if (mCounter <= 0) {
                            timer.cancel();
                            timer = null;
                            mButtonMobileCode.setText("获取验证码");
                            mButtonMobileCode.setEnabled(true);
                        }
                    }
                });
            }
        }, 1000, 1000);
        HashMap<String, String> params = new HashMap<String, String>();
        String apiUrl = HttpConnection.GET_PASSWORD_MOBILE_CODE_URL;
        // Forgot-password mode sends only the typed mobile, to the plain code endpoint; logged-in
        // mode sends the stored mobile with the user id and token to the password-code endpoint.
        if (MLYSigninActivity.class.getSimpleName().equals(mFrome)) {
            params.put("mobile", mobileNo);
            apiUrl = HttpConnection.GET_MOBILE_CODE_URL;
        } else {
            params.put("mobile", Common.gUser.mobile);
            params.put("token", Common.gUser.token);
            params.put("user_id", Common.gUser.user_id);
        }
        params.put("format", "4");
        HttpConnection.postData(HttpConnection.SERVER_URL + apiUrl, params, this, new HttpConnection.OnConnectionListener() {

            @Override
            public void onSucceed(Object o) {
                Toast.makeText(MLYChangePasswordActivity.this, "获取验证码成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(String failMessage, int failStatus) {
                // Status 99 gets no toast, but the countdown is still reset below.
                if (failStatus != 99) {
                    Toast.makeText(MLYChangePasswordActivity.this, "获取验证码失败:" + failMessage + "(" + failStatus + ")", Toast.LENGTH_LONG).show();
                }
                // Stops the countdown early so the user can retry without waiting.
                timer.cancel();
                timer = null;
                mButtonMobileCode.setText("获取验证码");
                mButtonMobileCode.setEnabled(true);
                mCounter = 60;
            }
        });
    }

    private void changePassword() {
        String upDatePassword = mPassword.getText().toString();
        String mobileCode = mMobileCode.getText().toString();
        // An empty password or one shorter than 6 characters is rejected before any request is
        // sent; exactly 6 is accepted.
        if (TextUtils.isEmpty(upDatePassword) || upDatePassword.length() < 6) {
            Util.displayDialog(null, "请输入6位以上的密码", this);
        } else {
            // The dialog cannot be cancelled, so the screen stays blocked until the reset request
            // answers.
            mLoadingDialog.setCancelabled(false);
            mLoadingDialog.display();
            // Only this signed value is sent and kept, never the plain password.
            final String signPassword = RSAUtil.sign(upDatePassword, RSAUtil.Public_Key);
            HashMap<String, String> map = new HashMap<String, String>();
            if (MLYSigninActivity.class.getSimpleName().equals(mFrome)) {
                String mobileNo = mMobile.getText().toString();
                map.put("mobile", mobileNo);
            } else {
                map.put("mobile", Common.gUser.mobile);
            }
            map.put("code", mobileCode);
            map.put("password", signPassword);
            HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.RESET_PASSWORD_URL, map, this, new HttpConnection.OnConnectionListener() {
                @Override
                public void onSucceed(Object o) {
                    mLoadingDialog.dismiss();
                    // gUser may be null in forgot-password mode; when present, its signed password
                    // is updated to match the new one.
                    if (Common.gUser != null) {
                        Common.gUser.sign_password = signPassword;
                    }
                    Toast.makeText(MLYChangePasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    // Leaves the screen once the change is confirmed.
                    onBackPressed();
                }

                @Override
                public void onFail(String failMessage, int failStatus) {
                    mLoadingDialog.dismiss();
                    if (failStatus != 99) {
                        Toast.makeText(MLYChangePasswordActivity.this, "修改失败:" + failMessage + "(" + failStatus + ")", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
