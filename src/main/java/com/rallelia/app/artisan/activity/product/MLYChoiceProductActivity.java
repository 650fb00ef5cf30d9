/*
 * Shows the products of a single suggestion, named by the "sug_id" intent extra. It fetches the
 * suggestion detail once in onCreate and sets the title from sug_name. The reply's nested product
 * list is then turned into PPProduct objects and shown through the adapter. The whole list arrives
 * in one reply, so paging is turned off before every request.
 */
package com.rallelia.app.artisan.activity.product;

import android.os.Bundle;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.adapter.PPProductAdapter;
import com.rallelia.app.artisan.bean.PPAddress;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.bean.PPProduct;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MLYChoiceProductActivity extends MLYBaseActivity {
	
	/**
	 * Products of the suggestion; replaced whenever a request with offset 0 returns products.
	 */
	protected ArrayList<PPProduct> mItemList = new ArrayList<PPProduct>();
	
	private TextView title;
	/**
	 * Sent unchanged as "sug_id", even if the extra was missing and the value is null.
	 */
	private String sug_id;
	private String sug_name;
	private String sug_type;
	private String sug_date;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_activity_recommend_product);
		
		title = (TextView) findViewById(R.id.title);
		
		sug_id = this.getIntent().getStringExtra("sug_id");
		
		// The first load starts right after the layout and the title view are ready.
		requestData(0);
	}

	@Override
	protected void requestData(final int offset) {
		// Marks the list as complete so load-more never asks for a second page.
		mHasNoMore = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("city", Common.gCurrentCity.code);
		params.put("sug_id", sug_id);
		// Location is optional; without a current address the request carries only city and
		// sug_id.
		PPAddress current_address = ((NailApplication) getApplication()).getCurrentAddressDetailObject();
		if(null != current_address) {
			params.put("latitude", current_address.latitude + "");
			params.put("longitude", current_address.longitude + "");
		}
		HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.GET_SUGGEST_DETAIL, params, MLYChoiceProductActivity.this, new HttpConnection.OnConnectionListener() {
			
			@Override
			public void onSucceed(Object result) {
				if (null != result && "" != result) {
					HashMap<String, Object> suggest = (HashMap<String, Object>) ((HashMap<String, Object>)result).get("suggest");
					// Every field is read from the nested "suggest" map, and only the name is
					// displayed.
					sug_name = (String) suggest.get("sug_name");
					sug_date = (String) suggest.get("sug_date");
					sug_type = (String) suggest.get("sug_type");
					title.setText(sug_name);
					ArrayList<HashMap<String, Object>> productList = (ArrayList<HashMap<String, Object>>) suggest.get("product");
					// If the product list is empty, the old items and background stay, but loading
					// still finishes normally.
					if( null != productList && productList.size() > 0){
						
						if (offset == 0) {
							mItemList.clear();
						}

						for (HashMap<String, Object> productObject : productList) {

							PPProduct product = PPDataProvider.getProductObject(productObject);

							mItemList.add(product);
						}

						mAdapter.setItems(mItemList);
						mAdapter.notifyDataSetChanged();
						
						
						mGridView.setBackgroundResource(0);
						
					}
					
					finishLoading();
				} else {
					finishLoadingWithEmpty();
				}
			}
			
			@Override
			public void onFail(String error, int errorCode) {
				// Every failure shows both the toast and the error state, even when items are
				// already on screen.
				Util.displayToastShort(MLYChoiceProductActivity.this, getString(R.string.network_error));
				finishLoadingWithError();
			};
		});
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return new PPProductAdapter(this, mGridView);
	}
}
