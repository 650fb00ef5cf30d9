/*
 * Lists the user's saved addresses in the list, adapter and loading dialog that MLYBaseActivity
 * provides, and runs in one of two modes. With a "justSelect" extra, tapping a row hands that
 * address back as the activity result and makes it the application's current address. Without it,
 * tapping a row opens a menu that posts a set-default or delete request to the server. The list
 * itself comes from mApplication.requestFaverAddress in requestData. When the add-address screen
 * returns an "update" value, the update field is kept until the next successful load, which then
 * marks the last item as current.
 */
package com.rallelia.app.artisan.activity.address;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.PPAddressAdapter;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPAddress;
import com.rallelia.app.artisan.ui.PPHighLightImageButton;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MLYMyAddressesActivity extends MLYBaseActivity {

    PPHighLightImageButton button;
    private boolean mJustSelect = false;
    /**
     * Passed unchanged to requestFaverAddress on every load; nothing in this class reassigns it.
     */
    private boolean mReload = true;
    /**
     * Holds the "update" extra from the add-address result. While it is non-null, the next
     * successful load promotes the last list item to current address and then clears it, so the
     * promotion happens once per returned add.
     */
    private String update = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_my_address);
        initView();
        afterViews();
    }

    private void initView() {
        button = (PPHighLightImageButton) findViewById(R.id.add);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.add:
                        // Location is started before the add screen opens. That screen's result
                        // comes back to onActivityResult under REQUEST_CODE_GET_ADDRESS.
                        mApplication.startLocation();
                        showIntentForResult(MLYAddAddressActivity.class, Common.REQUEST_CODE_GET_ADDRESS);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void afterViews() {
        // Only the presence of the key matters; its value is never read.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("justSelect")) {
            mJustSelect = true;
        } else {
            // In browse mode the add button stays disabled until the first load finishes, because
            // onFinish re-enables it. In select mode it is never disabled.
            button.setEnabled(false);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                final PPAddress address = (PPAddress) parent.getItemAtPosition(position);
                if (mJustSelect) {
                    Bundle conData = new Bundle();
                    conData.putString("address", address.address);
                    conData.putString("location", address.location);
                    // Coordinates are stored as strings on PPAddress. Double.parseDouble throws
                    // NumberFormatException for non-numeric text and NullPointerException for
                    // null.
                    conData.putDouble("latitude", Double.parseDouble(address.latitude));
                    conData.putDouble("longitude", Double.parseDouble(address.longitude));
                    Intent intent = new Intent();
                    intent.putExtras(conData);
                    intent.putExtra("addressobj", address);
                    // When this activity is hosted inside a parent activity, the result must be
                    // set on the parent for the caller to receive it.
                    if (getParent() == null) {
                        setResult(RESULT_OK, intent);
                    } else {
                        getParent().setResult(RESULT_OK, intent);
                    }
                    ((NailApplication) getApplication()).setCurrentAddressDetailObject(address, false);
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getMySelf(),
                            R.style.app_theme_dialog);
                    // Dialog indices map to the branches below: 0 sets the default, 1 deletes, and
                    // 2 (cancel) only dismisses.
                    String[] items = {"设置默认地址", "删除地址", "取消"};
                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == 0) {
                                setDefault(address);
                            } else if (which == 1) {
                                deleteAddress(address, position, view);
                            }
                        }
                    });
                    builder.show();
                }
            }
        });

        // The first load is delayed 200 ms on the main thread. The loading dialog is shown only
        // when starting from offset 0.
        ThreadUtil.runInMainThread(this, new Runnable() {

            @Override
            public void run() {
                if (mOffset == 0) {
                    mLoadingDialog.display(101);
                }
                requestData(mOffset);
            }
        }, 200);
    }

    private void setDefault(final PPAddress address) {
        mLoadingDialog.display();
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("user_id", Common.gUser.user_id);
        paramMap.put("token", Common.gUser.token);
        paramMap.put("address_id", address.address_id);
        // On success the whole list is reloaded after 300 ms through loadAgain, so the new default
        // shows as the server reports it rather than being patched locally.
        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.SET_DEFAULT_ADDRESSES_URL, paramMap, this,
                new HttpConnection.OnConnectionListener() {

                    @Override
                    public void onSucceed(Object result) {
                        mLoadingDialog.dismiss();
                        Toast.makeText(MLYMyAddressesActivity.this, "设置默认地址成功", Toast.LENGTH_LONG).show();
                        ThreadUtil.runInMainThread(getMySelf(), new Runnable() {

                            @Override
                            public void run() {
                                loadAgain();
                            }
                        }, 300);
                    }

                    @Override
                    public void onFail(String errorMsg, int errorCode) {
                        mLoadingDialog.dismiss();
                        // Failures with code 99 close the dialog silently; every other code shows
                        // the message and code in a toast.
                        if (errorCode != 99) {
                            Toast.makeText(MLYMyAddressesActivity.this,
                                    "设置默认地址失败:" + errorMsg + "(" + errorCode + ")",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    public void deleteAddress(final PPAddress address, final int position, final View view) {
        mLoadingDialog.display(-1);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("user_id", Common.gUser.user_id);
        paramMap.put("token", Common.gUser.token);
        paramMap.put("address_id", address.address_id);
        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.DELETE_ADDRESSES_URL, paramMap, this,
                new HttpConnection.OnConnectionListener() {

                    @Override
                    public void onSucceed(Object result) {
                        // The row is removed with the position and view captured when it was
                        // tapped, so no reload is made after a delete.
                        mLoadingDialog.dismiss();
                        ((PPAddressAdapter) mAdapter).performDismiss(position, view);
                    }

                    @Override
                    public void onFail(String errorMsg, int errorCode) {
                        mLoadingDialog.dismiss();
                        if (errorCode != 99)
                            Toast.makeText(MLYMyAddressesActivity.this,
                                    "删除地址失败:" + errorMsg + "(" + errorCode + ")",
                                    Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    protected void requestData(int offset) {
        // Only the single-argument onFinish handles results here; the two-argument overload with
        // noMore is left empty.
        mApplication.requestFaverAddress(mReload, new NailApplication.OnRequestListener() {

            @Override
            public void onFinish(Object result, boolean noMore) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void onFinish(Object result) {
                mLoadingDialog.dismiss();
                button.setEnabled(true);
                // Unchecked cast: requestFaverAddress is expected to deliver an ArrayList of
                // PPAddress.
                ArrayList<PPAddress> items = (ArrayList<PPAddress>) result;
                ((PPAddressAdapter) mAdapter).setJustSelect(mJustSelect);
                if (update != null) {
                    // A newly added address is the last item; make it the current one
                    ((NailApplication) getApplication()).setCurrentAddressDetailObject(
                            items.get(items.size() - 1), false);
                    ((PPAddressAdapter) mAdapter).setCurrentAddress(((NailApplication) getApplication())
                            .getCurrentAddressDetailObject());
                    update = null;
                } else {
                    ((PPAddressAdapter) mAdapter).setCurrentAddress(((NailApplication) getApplication())
                            .getCurrentAddressDetailObject());
                }
                // The whole list arrives in one response, so a non-empty result also sets
                // mHasNoMore to stop any further paging. An empty result shows the empty state
                // instead.
                mAdapter.setItems(items);
                if (items.size() == 0) {
                    finishLoadingWithEmpty();
                } else {
                    mHasNoMore = true;
                    finishLoading();
                }

            }

            @Override
            public void onFail(Object result, int errorcode) {
                mLoadingDialog.dismiss();
                // If nothing is displayed yet, the error state replaces the list. Otherwise the
                // existing rows are kept and only a short network-error toast appears.
                if (mAdapter.getItems() == null || mAdapter.getItems().size() == 0) {
                    finishLoadingWithError();
                } else {
                    Util.displayToastShort(MLYMyAddressesActivity.this,
                            getString(R.string.network_error));
                    finishLoading();
                }
            }
        });
    }

    @Override
    protected PPBaseAdapter getAdapter() {
        // Called by the base class to create mAdapter. Later code casts mAdapter to
        // PPAddressAdapter, so this must keep returning that type.
        return new PPAddressAdapter(this, mJustSelect);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == Common.REQUEST_CODE_GET_ADDRESS) {
            if (resultCode == RESULT_OK) {
                update = data.getStringExtra("update");
                // Only a non-null "update" extra triggers a reload, 300 ms later. A RESULT_OK
                // without it leaves the list unchanged.
                if (update != null) {
                    ThreadUtil.runInMainThread(getMySelf(), new Runnable() {

                        @Override
                        public void run() {
                            loadAgain();
                        }
                    }, 300);
                }
            }

        }
    }
}
