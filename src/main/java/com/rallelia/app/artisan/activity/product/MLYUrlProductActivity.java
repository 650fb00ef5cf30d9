/*
 * Shows a product list for one label when the "from" extra is "label_id". It then clears
 * mSort_type, sets mGlobal to "2" and requests the first page.
 */
package com.rallelia.app.artisan.activity.product;

import android.os.Bundle;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.util.HttpConnection;

public class MLYUrlProductActivity extends MLYBaseProductActivity{
	
	private TextView title;
	private String mFrom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_recommend_product);
		title = (TextView)findViewById(R.id.title);
		mFrom = mExtra.getString("from");
		// For any other "from" value, the URL, label and title keep their base values.
		if("label_id".equals(mFrom)) {
			requestURL = HttpConnection.SERVER_URL + HttpConnection.PRODUCT_LIST_BY_LABEL_URL;
			mLabel_id = (String)mExtra.get("label_id");
			title.setText((String)mExtra.get("title_name"));
		}
		mSort_type = null;
		mGlobal = "2";
		requestData(mOffset);
	}
	
	

}
