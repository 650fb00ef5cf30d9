/*
 * Shows a paged grid of products filtered by a label passed in the launching intent, titled with
 * the intent's title. afterViews reads label_id and title, and fetches the first page only when
 * the id is non-empty. requestData posts the city, label, offset and page size, then appends each
 * parsed PPProduct to mProducts, which the PPProductAdapter displays.
 */
package com.rallelia.app.artisan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.adapter.PPProductAdapter;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.bean.PPProduct;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.layout_activity_select_nail_artist_by_label)
public class PPSelectNailArtistByLabelActivity extends PPBaseActivity {

	@ViewById(R.id.title)
	TextView mTilte;
	private ArrayList<PPProduct> mProducts = new ArrayList<PPProduct>();
	private String mLabelID = null;

	@AfterViews
	void afterViews() {
		Bundle extra = getIntent().getExtras();
		// Without a label id this method sets no title and makes no request.
		mLabelID = extra.getString("label_id");
		if (!TextUtils.isEmpty(mLabelID)) {
			mTilte.setText(extra.getString("title"));
			requestData(mOffset);
		}
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return new PPProductAdapter(this, mGridView);
	}

	@Override
	protected void requestData(int offset) {

		// Offset 0 restarts the listing, clearing earlier products and the no-more flag.
		if (offset == 0) {
			mHasNoMore = false;
			mProducts.clear();
			mAdapter.notifyDataSetChanged();
		}

		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("city", Common.gCurrentCity.code);
		paramMap.put("label_id", mLabelID);
		paramMap.put("offset", "" + offset);
		paramMap.put("size", "" + ONE_PAGE_SIZE);

		HttpConnection.postData(HttpConnection.SERVER_URL
				+ HttpConnection.PRODUCT_LIST_BY_LABEL_URL, paramMap, this,
				new HttpConnection.OnConnectionListener() {

					@Override
					public void onSucceed(Object result) {

						if (result != null && "" != result) {
							HashMap<String, Object> resultJson = (HashMap<String, Object>) result;

							ArrayList<HashMap<String, Object>> productLists = (ArrayList<HashMap<String, Object>>) resultJson
									.get("product");

							// Each non-empty page is appended, and the whole accumulated list is
							// handed back to the adapter.
							if (productLists != null && productLists.size() > 0) {
								for (HashMap<String, Object> product : productLists) {

									PPProduct productObj = PPDataProvider
											.getProductObject(product);
									mProducts.add(productObj);
								}
								mAdapter.setItems(mProducts);
								finishLoading();
								Util.log("Load nail artist list finish");
							} else {

								// An empty page shows the empty state when nothing was loaded yet;
								// otherwise it marks the end of the list for paging.
								if (mProducts.size() == 0) {
									finishLoadingWithEmpty();
								} else {
									mHasNoMore = true;
									finishLoading();
								}
							}
						} else if (mProducts.size() == 0) {
							// A null or empty reply is handled like an empty page: the empty state
							// when nothing is loaded, otherwise the end of the list.
							finishLoadingWithEmpty();
						} else {
							mHasNoMore = true;
							finishLoading();
						}
					}

					@Override
					public void onFail(String errorMsg, int errorCode) {

						finishLoadingWithError();

					}
				});
	}

}
