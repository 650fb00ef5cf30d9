/*
 * Edits the logged-in user's nickname. save checks the field against the current nickname and for
 * emptiness, then posts the user id, token and new name to the user-info endpoint. On success the
 * global user is updated and saved through the application, and a PPReloadUserInfoEvent is posted
 * so listeners can refresh before the screen closes.
 */
package com.rallelia.app.artisan.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPReloadUserInfoEvent;

import java.util.HashMap;

public class MLYChangeUserNameActivity extends MLYBaseActivity {

    EditText mUserName;
    RelativeLayout mButtonSave;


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
        setContentView(R.layout.layout_activity_change_username);
        initView();
        afterViews();
    }

    private void initView() {
        mUserName = (EditText) findViewById(R.id.user_name);
        mButtonSave = (RelativeLayout) findViewById(R.id.button_save);
        mButtonSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * An empty step kept in the onCreate sequence after initView.
     */
    void afterViews() {

    }

    private void save() {
        // Taps are ignored whenever Util.isFastDoubleClick returns true.
        if (!Util.isFastDoubleClick()) {
            String names = mUserName.getText().toString();
            // The unchanged check runs before the empty check, so with a stored nickname of "" an
            // empty field reports no change rather than an empty name.
            if (Common.gUser.nickname.equals(names)) {
                Util.displayDialog("提示", "信息没更改", getMySelf());
            } else {
                String userName = mUserName.getText().toString();
                if (TextUtils.isEmpty(userName)) {
                    Util.displayDialog("提示", "昵称不能为空", getMySelf());
                } else {
                    // The dialog cannot be cancelled, which blocks further edits until the request
                    // answers.
                    mLoadingDialog.setCancelabled(false);
                    mLoadingDialog.display();

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("user_id", Common.gUser.user_id);
                    params.put("token", Common.gUser.token);
                    params.put("nickname", userName);
                    HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.EDIT_USER_INFO_URL, params, this, new HttpConnection.OnConnectionListener() {

                        @Override
                        public void onSucceed(Object o) {
                            // The field is read again here rather than reusing userName, so the
                            // global user gets whatever the field holds when the response arrives.
                            Common.gUser.nickname = mUserName.getText().toString();
                            ((NailApplication) getApplication()).saveUser(Common.gUser);
                            // Posted only after both the global user and its saved copy hold the
                            // new nickname.
                            PPBusProvider.getInstance().post(new PPReloadUserInfoEvent());
                            mLoadingDialog.dismiss();
                            Toast.makeText(getMySelf(), "保存成功", Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        }

                        @Override
                        public void onFail(String failMessage, int failStatus) {
                            mLoadingDialog.dismiss();
                            // Status 99 closes the dialog without showing a toast.
                            if (failStatus != 99) {
                                Toast.makeText(getMySelf(), "保存失败:" + failMessage + "(" + failStatus + ")", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        }
    }


}
