package com.rallelia.app.artisan.ui.main.activity.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.rallelia.app.artisan.adapter.MLYArtisanMainAdapter;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.ui.MLYMainGridView;
import com.rallelia.app.artisan.util.Util;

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
		final ArrayList<PPNail> artisans = (ArrayList<PPNail>) params.get("artisanObjs");
		LinearLayout container = createContainer();
		container.addView(createHeader(params.get("sug_name"), params.get("sug_date")));

		MLYMainGridView gridView = new MLYMainGridView(context);
		gridView.setNumColumns(2);
		// The adapter's cells are (screen - 15dp) / 2 wide: 5dp at each side and between.
		int space = Util.dp2px(context, 5);
		gridView.setPadding(space, space, space, space);
		gridView.setHorizontalSpacing(space);
		gridView.setVerticalSpacing(space);
		gridView.setSelector(android.R.color.transparent);
		MLYArtisanMainAdapter adapter = new MLYArtisanMainAdapter(context, gridView);
		adapter.setItems(artisans);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onViewClick(VIEW_TYPE_ARTISAN, artisans.get(position));
			}
		});
		container.addView(gridView);
		mView = container;
	}
}
