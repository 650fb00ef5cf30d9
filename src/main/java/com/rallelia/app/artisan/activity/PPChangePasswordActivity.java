/*
 * Lets the user set a new password confirmed by an SMS code, either while signed in or as a
 * forgotten-password flow opened from the sign-in screen. afterViews reads the "from" extra. In
 * the sign-in mode the mobile field is shown and the title changed, the typed number is used, and
 * a different code endpoint is called. Otherwise the signed-in user's mobile, token and id are
 * sent. Requesting a code starts a 60-second countdown on the button. Confirming signs the
 * password and posts it with the code; on success the cached signed password is updated and the
 * screen closes.
 */
package com.rallelia.app.artisan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.RSAUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.layout_activity_change_password)
public class PPChangePasswordActivity extends PPBaseActivity {

    @ViewById(R.id.edit_password)
    EditText mPassword;

    @ViewById(R.id.edit_mobile_code)
    EditText mMobileCode;

    @ViewById(R.id.button_mobile_code)
    Button mButtonMobileCode;

    @ViewById(R.id.edit_mobile)
    EditText mMobile;

    @ViewById(R.id.title)
    TextView mTitle;

    /**
     * Stays null unless the intent carries "from"; only the value "PPSigninActivity" selects the
     * forgotten-password mode.
     */
    private String mFrome = null;

    private Timer timer = null;
    /**
     * Seconds left before the code button is enabled again.
     */
    private int mCounter = 60;

    @AfterViews
    void afterViews() {

        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("from")) {
            mFrome = b.getString("from");
            if ("PPSigninActivity".equals(mFrome)) {
                mMobile.setVisibility(View.VISIBLE);
                mTitle.setText("忘记密码");
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Cancelling here keeps countdown ticks from touching the button after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }

        super.onDestroy();
    }

    @Click({R.id.button_ok, R.id.button_mobile_code})
    void onClickListener(View view) {
        switch (view.getId()) {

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

    private void getMobileCode() {

        String mobile = mMobile.getText().toString();

        // An empty number is rejected only in the sign-in mode; the other mode takes the number
        // from the stored user.
        if ("PPSigninActivity".equals(mFrome) && TextUtils.isEmpty(mobile)) {
            Util.displayDialog(null, "手机号不能为空", this);
        } else {
            mCounter = 60;
            mButtonMobileCode.setEnabled(false);
            mButtonMobileCode.setText(mCounter + "秒后重新发送");

            // 每秒倒计时一次，结束后恢复按钮
            timer = new Timer();
            // The first tick comes after one second and then every second, with the UI work posted
            // to the main thread. The button reads 59, 58 and so on, and after 60 ticks the timer
            // is cancelled and the button re-enabled.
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


            HashMap<String, String> paramMap = new HashMap<String, String>();

            String url = HttpConnection.GET_PASSWORD_MOBILE_CODE_URL;

            // The sign-in mode sends only the typed number, with no session. The other branch
            // reads the global user and so needs someone to be signed in.
            if ("PPSigninActivity".equals(mFrome)) {
                paramMap.put("mobile", mobile);
                url = HttpConnection.GET_MOBILE_CODE_URL;
            } else {
                paramMap.put("mobile", Common.gUser.mobile);
                paramMap.put("token", Common.gUser.token);
                paramMap.put("user_id", Common.gUser.user_id);
            }
            paramMap.put("format", "4");

            HttpConnection.postData(HttpConnection.SERVER_URL + url, paramMap, this,
                    new HttpConnection.OnConnectionListener() {
                        @Override
                        public void onSucceed(Object result) {
                            Toast.makeText( PPChangePasswordActivity.this , "获取验证码成功", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFail(String errorMsg, int errorCode) {
                            // Error code 99 shows no message. In every failure case the countdown
                            // is stopped and the button restored so the user can retry at once.
                            if (errorCode != 99) {
                                Toast.makeText( PPChangePasswordActivity.this , "获取验证码失败:" + errorMsg + "(" + errorCode + ")", Toast.LENGTH_LONG).show();
                            }

                            timer.cancel();
                            timer = null;
                            mButtonMobileCode.setText("获取验证码");
                            mButtonMobileCode.setEnabled(true);
                            mCounter = 60;
                        }
                    }
            );

        }

    }

    private void changePassword() {

        final String password = mPassword.getText().toString();
        String code = mMobileCode.getText().toString();

        // Rejects empty input and anything shorter than six characters; exactly six is accepted.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            Util.displayDialog(null, "请输入6位以上的密码", this);
            return;
        }

        // The dialog cannot be dismissed while the request runs; both callbacks close it.
        mLoadingDialog.setCancelabled(false);
        mLoadingDialog.display();

        // Only the RSA-signed form of the password is sent, and on success the same signed value
        // is cached on the user.
        final String signPassword = RSAUtil.sign(password, RSAUtil.Public_Key);

        HashMap<String, String> paramMap = new HashMap<String, String>();

        if ("PPSigninActivity".equals(mFrome)) {
            String mobile = mMobile.getText().toString();
            paramMap.put("mobile", mobile);
        } else {
            paramMap.put("mobile", Common.gUser.mobile);
        }

        paramMap.put("code", code);
        paramMap.put("password", signPassword);

        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.RESET_PASSWORD_URL, paramMap, this,
                new HttpConnection.OnConnectionListener() {
                    @Override
                    public void onSucceed(Object result) {
                        mLoadingDialog.dismiss();

                        // In the forgotten-password mode there may be no signed-in user, so the
                        // cache is updated only when one exists.
                        if (Common.gUser != null)
                            Common.gUser.sign_password = signPassword;

                        Toast.makeText(PPChangePasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();

                        onBackPressed();

                    }

                    @Override
                    public void onFail(String errorMsg, int errorCode) {
                        mLoadingDialog.dismiss();

                        if (errorCode != 99) {
                            Toast.makeText(PPChangePasswordActivity.this, "修改失败:" + errorMsg + "(" + errorCode + ")", Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
    }

    /**
     * This screen has no paged content, so both base hooks do nothing.
     */
    @Override
    protected void requestData(int offset) {

    }

    @Override
    protected PPBaseAdapter getAdapter() {
        return null;
    }

}
