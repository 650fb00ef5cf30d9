/*
 * Lets the user set or change a payment password: a custom PassWordView collects the digits
 * through a popup KeyboardPopupWindow, and each completed entry is passed through RSAUtil.sign and
 * kept in mPassword. The set-password button then posts that value with the verification code
 * taken from the starting intent. When the cached user already has is_pay_pwd equal to "1", the
 * title and prompt use change-password wording. A successful save sets that flag, so later visits
 * show the change wording too.
 */
package com.rallelia.app.artisan.activity.balance;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.ui.KeyboardPopupWindow;
import com.rallelia.app.artisan.ui.PassWordView;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.RSAUtil;

import java.util.HashMap;

/**
 * 设置支付密码
 */
public class MLYBalanceSetAmountPasswordActivity extends MLYBaseActivity {

    private Button button_setpwd;

    private PassWordView psswordView;

    private TextView titlebar_text, psw_text;

    /**
     * Copy of Common.gUser.is_pay_pwd taken at creation; "1" switches the screen to
     * change-password wording.
     */
    private String is_pay_pwd;

    /**
     * Verification code handed in by the starting screen under the "code" extra and sent unchanged
     * with the request.
     */
    private String code;

    /**
     * Signed form of the last complete entry; only this value is posted, and the typed digits are
     * not kept in a field.
     */
    private String mPassword;

    private int height;

    private KeyboardPopupWindow keyboardPopupWindow;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_amount_password);
        // Keeps the window from working with the system input method, so digits come only from the
        // popup keyboard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager wm=getWindowManager();
        // Display height in pixels, read once and handed to the popup keyboard.
        height=wm.getDefaultDisplay().getHeight();
        psswordView= (PassWordView) findViewById(R.id.pwd_edittext);
        keyboardPopupWindow =new KeyboardPopupWindow(this,false,psswordView,height);

        psswordView.setOnShowKeyboardListener(new PassWordView.OnShowKeyboardListener() {
            @Override
            public void show() {
                keyboardPopupWindow.showPopupWindow(psswordView);
            }
        });
        psswordView.setOnCloseKeyboardListener(new PassWordView.OnCloseKeyboardListener() {
            @Override
            public void close() {
                keyboardPopupWindow.dismiss();
            }
        });
        button_setpwd = (Button) findViewById(R.id.button_setpwd);
        titlebar_text = (TextView) findViewById(R.id.titlebar_text);
        psw_text=(TextView)findViewById(R.id.psw_text);
        // Reads the shared user; is_pay_pwd must be non-null here because equals is called on it.
        is_pay_pwd = Common.gUser.is_pay_pwd;
        if (is_pay_pwd.equals("1")) {
            titlebar_text.setText("修改支付密码");
            psw_text.setText("设置新的支付密码");
        }
        Bundle extras = new Bundle();
        // The starting intent must carry extras with a "code" entry; if getExtras() returns null,
        // this line throws.
        code = getIntent().getExtras().getString("code");
        psswordView.setOnEditTextListener(new PassWordView.OnEditTextListener() {
            @Override
            public void inputComplete(int size, String s) {
                // Runs each time the view reports a complete entry, replacing any earlier signed
                // value.
                mPassword= RSAUtil. sign(s,RSAUtil.Public_Key);
            }
        });

        button_setpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPaymentPwd();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_set_amount_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * List-paging hook of MLYBaseActivity; this screen shows no list, so it does nothing and
     * getAdapter returns null.
     */
    @Override
    protected void requestData(int pageNo) {

    }

    @Override
    protected PPBaseAdapter getAdapter() {
        return null;
    }

    /**
     * Posts the user id, token, code and signed password; the loading dialog stays up until one of
     * the callbacks dismisses it.
     */
    private void setPaymentPwd() {

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("user_id", Common.gUser.user_id);
        paramMap.put("token", Common.gUser.token);
        paramMap.put("code", code);
        paramMap.put("password",mPassword);

        mLoadingDialog.display(-1);
        HttpConnection.postData(
                HttpConnection.SERVER_URL + HttpConnection.SET_PAYMENT_PASSWORD_URL,
                paramMap, this, new HttpConnection.OnConnectionListener() {

                    @Override
                    public void onSucceed(Object data) {

                        mLoadingDialog.dismiss();
                        // Marks the cached user as having a payment password, so the next visit
                        // shows the change wording.
                        Common.gUser.is_pay_pwd = "1";
                        Toast.makeText(MLYBalanceSetAmountPasswordActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onFail(String msg, int code) {
                        mLoadingDialog.dismiss();
                        // Failure code 99 closes the dialog without a message; any other code
                        // shows the server message followed by the code.
                        if (code != 99) {
                            Toast.makeText(MLYBalanceSetAmountPasswordActivity.this, "保存失败:" + msg + "(" + code + ")", Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }
}
