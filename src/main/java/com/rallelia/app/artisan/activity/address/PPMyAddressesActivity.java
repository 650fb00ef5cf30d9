/*
 * Address list screen built on PPBaseActivity's list, adapter and loading fields, and it runs in
 * one of two modes. When started with a "justSelect" extra, tapping a row returns that address to
 * the caller and makes it the application's current address. Otherwise, tapping a row opens a menu
 * to set it as the default or to delete it, and each action posts to the server and reloads the
 * list 300 ms after it succeeds. The list comes in one call to the application's
 * requestFaverAddress. When the add-address screen returns an "update" extra, the next load makes
 * the last address in the list the current one.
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
import com.rallelia.app.artisan.activity.address.MLYAddAddressActivity;
import com.rallelia.app.artisan.activity.PPBaseActivity;
import com.rallelia.app.artisan.adapter.PPAddressAdapter;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPAddress;
import com.rallelia.app.artisan.ui.PPHighLightImageButton;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.layout_activity_my_address)
public class PPMyAddressesActivity extends PPBaseActivity {

	@ViewById(R.id.add)
	PPHighLightImageButton button;
	/**
	 * True only when the "justSelect" extra is present. It decides whether a tap returns a result
	 * or opens the edit menu.
	 */
	private boolean mJustSelect = false;
	/**
	 * Nothing in this class changes this, so every request passes true.
	 */
	private boolean mReload = true;
	/**
	 * Holds the "update" extra returned by the add-address screen until the next load consumes it
	 * and sets it back to null.
	 */
	private String update = null;

	@AfterViews
	void afterViews() {
		if (getIntent().getExtras() != null
			&& getIntent().getExtras().containsKey("justSelect")) {
			mJustSelect = true;
		} else {
			button.setEnabled(false);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final PPAddress address = (PPAddress) parent.getItemAtPosition(position);
				if (mJustSelect) {

					Bundle conData = new Bundle();
					conData.putString("address", address.address);
					conData.putString("location", address.location);
					// Latitude and longitude are stored as strings and must parse as doubles
					// before they go into the result bundle.
					conData.putDouble("latitude", Double.parseDouble(address.latitude));
					conData.putDouble("longitude", Double.parseDouble(address.longitude));

					Intent intent = new Intent();
					intent.putExtras(conData);
					intent.putExtra("addressobj", address);
					// When this activity is hosted inside a parent activity, the parent must carry
					// the result back to the caller.
					if (getParent() == null) {
						setResult(RESULT_OK, intent);
					} else {
						getParent().setResult(RESULT_OK, intent);
					}
					((NailApplication) getApplication()).setCurrentAddressDetailObject(address, false);
					finish();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getMySelf());
					// Menu index 0 sets the default and 1 deletes the address. Index 2 ("cancel")
					// only closes the dialog.
					builder.setItems(new CharSequence[]{"设置默认地址", "删除地址", "取消"},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (which == 0) {
										setDefault(address);
									} else if (which == 1) {
										deleteAddress(address);
									}
								}
							});
					builder.show();
				}
			}
		});

		// The first request is delayed 200 ms, and the loading dialog appears only when the list
		// starts from offset 0.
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

	@Click(R.id.add)
	void onClick(View view) {
		switch (view.getId()) {
		case R.id.add:
			// Location updates are started before the add-address screen opens, presumably so that
			// screen has a position to offer.
			mApplication.startLocation();
			showIntentForResult(MLYAddAddressActivity.class, Common.REQUEST_CODE_GET_ADDRESS);
			break;
		}
	}

	private void setDefault(final PPAddress address) {
		mLoadingDialog.display();
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("user_id", Common.gUser.user_id);
		paramMap.put("token", Common.gUser.token);
		paramMap.put("address_id", address.address_id);
		HttpConnection.postData(HttpConnection.SERVER_URL
			+ HttpConnection.SET_DEFAULT_ADDRESSES_URL, paramMap, this,
			new HttpConnection.OnConnectionListener() {
				@Override
				public void onSucceed(Object result) {
					mLoadingDialog.dismiss();
					Toast.makeText(PPMyAddressesActivity.this, "设置默认地址成功",
						Toast.LENGTH_LONG).show();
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
					// Error code 99 fails without a toast, while every other code shows the server
					// message and the code.
					if (errorCode == 99) {

					} else {
						Toast.makeText(PPMyAddressesActivity.this,
							"设置默认地址失败:" + errorMsg + "(" + errorCode
								+ ")", Toast.LENGTH_LONG).show();
					}
				}
			});
	}

	public void deleteAddress(final PPAddress address) {
		mLoadingDialog.display(-1);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("user_id", Common.gUser.user_id);
		paramMap.put("token", Common.gUser.token);
		paramMap.put("address_id", address.address_id);
		HttpConnection.postData(HttpConnection.SERVER_URL
			+ HttpConnection.DELETE_ADDRESSES_URL, paramMap, this,
			new HttpConnection.OnConnectionListener() {
				@Override
				public void onSucceed(Object result) {
					mLoadingDialog.dismiss();
					Toast.makeText(PPMyAddressesActivity.this, "删除地址成功",
						Toast.LENGTH_LONG).show();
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
					if (errorCode == 99) {

					} else {
						Toast.makeText(PPMyAddressesActivity.this,
							"删除地址失败:" + errorMsg + "(" + errorCode + ")",
							Toast.LENGTH_LONG).show();
					}
				}
			});
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void requestData(int offset) {
		mApplication.requestFaverAddress(mReload, new NailApplication.OnRequestListener() {
			// This callback, which takes a noMore flag, is left empty, so only the single-argument
			// onFinish below handles data.
			@Override
			public void onFinish(Object result, boolean noMore) {

			}

			@Override
			public void onFinish(Object result) {
				mLoadingDialog.dismiss();
				button.setEnabled(true);
				ArrayList<PPAddress> items = (ArrayList<PPAddress>) result;
				((PPAddressAdapter) mAdapter).setJustSelect(mJustSelect);
				// After an add that returned "update", the last item in the list is taken as the
				// new current address before the adapter is told which address is current.
				if (update != null) {
					((NailApplication) getApplication()).setCurrentAddressDetailObject(
						items.get(items.size() - 1), false);
					((PPAddressAdapter) mAdapter).setCurrentAddress(((NailApplication) getApplication()).getCurrentAddressDetailObject());
					update = null;
				} else {
					((PPAddressAdapter) mAdapter).setCurrentAddress(((NailApplication) getApplication()).getCurrentAddressDetailObject());
				}
				mAdapter.setItems(items);
				if (items.size() == 0) {
					finishLoadingWithEmpty();
				} else {
					// All addresses come back in one response with no paging, so any non-empty
					// load marks the list as having no more items.
					mHasNoMore = true;
					finishLoading();
				}
			}

			@Override
			public void onFail(Object result, int errorcode) {
				mLoadingDialog.dismiss();
				finishLoadingWithError();
			}
		});
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return new PPAddressAdapter(this, mJustSelect);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Common.REQUEST_CODE_GET_ADDRESS) {
			if (resultCode == RESULT_OK) {
				// Only an OK result that carries an "update" extra causes a reload, and
				// requestData then uses that value.
				update = data.getStringExtra("update");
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
