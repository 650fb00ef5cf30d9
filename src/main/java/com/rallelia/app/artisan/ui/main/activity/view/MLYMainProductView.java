package com.rallelia.app.artisan.ui.main.activity.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.rallelia.app.artisan.adapter.MLYProductMainAdapter;
import com.rallelia.app.artisan.bean.PPProduct;
import com.rallelia.app.artisan.ui.MLYMainGridView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home module of recommended products: a title row (sug_name, sug_date) over the products
 * (productObjs), two to a row. index is the module's 1-based count among the product modules of
 * the page.
 */
public class MLYMainProductView extends MLYMainChildBaseView {

	public MLYMainProductView(Context context, HashMap<String, Object> params, int index) {
		super(context);
		// The caller reuses params for the next module, so everything is read now.
		ArrayList<PPProduct> products = (ArrayList<PPProduct>) params.get("productObjs");
		LinearLayout container = createContainer();
		container.addView(createHeader(params.get("sug_name"), params.get("sug_date")));

		MLYMainGridView gridView = createGridView(VIEW_TYPE_PRODUCT, products);
		MLYProductMainAdapter adapter = new MLYProductMainAdapter(context);
		adapter.setItems(products);
		gridView.setAdapter(adapter);
		container.addView(gridView);
		mView = container;
	}
}
