/*
 * Fetches the product list for one category in the current city and shows each product as a plain
 * text row of name and price in the price layout. The category defaults to the hair category and
 * can be replaced by a "category" intent extra; the request runs once from onCreate with offset 0.
 */
package com.rallelia.app.artisan.activity.mine;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 美发价目表：列出该分类（默认美发）在当前城市的服务项目和价格。
 */
public class MLYPriceTableActity extends MLYBaseActivity {

	private LinearLayout mPriceLayout;
	private String mCategory = Common.ProductType_MEIFA;

	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mlyprice_table_actity);
		mPriceLayout = (LinearLayout) findViewById(R.id.price_layout);
		if (getIntent().getExtras() != null && getIntent().getExtras().getString("category") != null) {
			mCategory = getIntent().getExtras().getString("category");
		}
		requestData(0);
	}

	@Override
	protected void requestData(int offset) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("category", mCategory);
		// Common.gCurrentCity is dereferenced here, so a current city must be set before this
		// screen opens.
		params.put("city", Common.gCurrentCity.code);
		params.put("offset", offset + "");
		params.put("size", ONE_PAGE_SIZE + "");
		mLoadingDialog.display();
		HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.PRODUCT_LIST_URL, params, this,
				new HttpConnection.OnConnectionListener() {

					@Override
					public void onSucceed(Object result) {
						mLoadingDialog.dismiss();
						// The response is a map whose "product" entry is a list of maps, each
						// giving one row such as "Cut    ¥80". Rows are appended, so a second call
						// would add to the rows already shown.
						if (null != result && "" != result) {
							ArrayList<HashMap<String, Object>> products = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) result)
									.get("product");
							if (products != null) {
								for (HashMap<String, Object> product : products) {
									TextView row = new TextView(getMySelf());
									row.setPadding(Util.dp2px(getMySelf(), 15), Util.dp2px(getMySelf(), 12), 0, 0);
									row.setTextSize(16);
									row.setText(product.get("product_name") + "    ¥" + product.get("price"));
									mPriceLayout.addView(row);
								}
							}
						}
					}

					@Override
					public void onFail(String errorMsg, int errorCode) {
						mLoadingDialog.dismiss();
						// Code 99 fails silently; any other failure shows its message.
						if (errorCode != 99) {
							Util.displayToastShort(getMySelf(), errorMsg);
						}
					}
				});
	}
}
