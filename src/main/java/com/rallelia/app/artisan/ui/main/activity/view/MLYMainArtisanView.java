package com.rallelia.app.artisan.ui.main.activity.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.rallelia.app.artisan.adapter.MLYArtisanMainAdapter;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.ui.MLYMainGridView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home module of recommended artisans: a title row (sug_name, sug_date) over the artisans
 * (artisanObjs), two to a row. index is the module's 1-based count among the artisan modules of
 * the page.
 */
public class MLYMainArtisanView extends MLYMainChildBaseView {

	public MLYMainArtisanView(Context context, HashMap<String, Object> params, int index) {
		super(context);
		// The caller reuses params for the next module, so everything is read now.
		ArrayList<PPNail> artisans = (ArrayList<PPNail>) params.get("artisanObjs");
		LinearLayout container = createContainer();
		container.addView(createHeader(params.get("sug_name"), params.get("sug_date")));

		MLYMainGridView gridView = createGridView(VIEW_TYPE_ARTISAN, artisans);
		MLYArtisanMainAdapter adapter = new MLYArtisanMainAdapter(context, gridView);
		adapter.setItems(artisans);
		gridView.setAdapter(adapter);
		container.addView(gridView);
		mView = container;
	}
}
