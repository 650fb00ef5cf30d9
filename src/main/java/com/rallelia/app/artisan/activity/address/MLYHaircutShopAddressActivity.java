/*
 * Shows a list of shops passed in the "shop_list" extra and highlights the one given by
 * "current_shop_id". In select mode, tapping a shop returns it to the caller. The first
 * requestData call only displays the passed list and then sets mIsNeedRequest. Every later call
 * fetches the current city's shops through MLYGetShopList and shows Common.gCurrentCityShopList.
 * The first load is posted to the main thread 200 ms after onCreate.
 */
package com.rallelia.app.artisan.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.MLYGetShopList;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.MLYHaircutShopAddressAdapter;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.MLYShop;
import com.rallelia.app.artisan.ui.PPHighLightImageButton;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;

/**
 * 理发店地址
 * 
 */
public class MLYHaircutShopAddressActivity extends MLYBaseActivity {

	private boolean mJustSelect = false;
	private ArrayList<MLYShop> mShopList = null;
	private boolean mIsNeedRequest = false;
	private int mCurrentShopID;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShopList = (ArrayList<MLYShop>) getBundleFromExist().getSerializable("shop_list");
		// Bundle.getInt returns 0 for a missing key, so the "no highlight" case in setAdapter
		// applies only when the caller passes -1 explicitly.
		mCurrentShopID = getBundleFromExist().getInt("current_shop_id");
		setContentView(R.layout.layout_activity_my_address);
		((PPHighLightImageButton) findViewById(R.id.add)).setVisibility(View.GONE);
		// Only the presence of the "justSelect" key matters; its value is never read.
		if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey("justSelect")) {
			mJustSelect = true;
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MLYShop address = (MLYShop) parent.getItemAtPosition(position);
				// Outside select mode, a tap does nothing.
				if (mJustSelect) {

					Intent it = new Intent();

					it.putExtra("shop", address);

					if (getParent() == null) {
						setResult(RESULT_OK, it);
					} else {
						getParent().setResult(RESULT_OK, it);
					}
					finish();
				}

			}
		});
		ThreadUtil.runInMainThread(this, new Runnable() {
			@Override
			public void run() {
				requestData(mOffset);
			}
		}, 200);
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return new MLYHaircutShopAddressAdapter(this, mJustSelect);
	}
	@Override
	protected void requestData(int offset) {
		// This is false on the first call, so the list from the intent is shown without a network
		// request.
		if(mIsNeedRequest){
			MLYGetShopList mlyGetShopList=new MLYGetShopList(this);
			mlyGetShopList.getCurrentCityShopList(this);
			mlyGetShopList.setOnGetShopList(new MLYGetShopList.OnGetShopListListener(){
				@Override
				public void onSuccess(boolean isSuccess) {
					if(isSuccess){
						// The old list is emptied, and the field then refers to the shared city
						// list.
						mShopList.clear();
						mShopList=(ArrayList<MLYShop>) Common.gCurrentCityShopList;
						setAdapter();
					}else{
						// On failure the list is replaced with an empty one and the error loading
						// state is shown.
						mShopList = new ArrayList<MLYShop>();
						Util.displayToastShort(MLYHaircutShopAddressActivity.this, getString(R.string.network_error));
						finishLoadingWithError();
					}
				}
			});
		}else{
			setAdapter();
		}
	}
	
	private void setAdapter(){
		((MLYHaircutShopAddressAdapter) mAdapter).setJustSelect(mJustSelect);
		// -1 means no shop should be preselected in the adapter.
		if(mCurrentShopID!=-1){
			((MLYHaircutShopAddressAdapter) mAdapter).setSelectedShopID(mCurrentShopID);
		}
		mAdapter.setItems(mShopList);
		if ((mShopList != null) && (mShopList.size() > 0)) {
			finishLoading();
		} else {
			finishLoadingWithEmpty();
		}
		// Set after every display, so any later refresh goes to the server.
		mIsNeedRequest=true;
	}
}
