package com.rallelia.app.artisan.ui.main.activity.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.rallelia.app.artisan.adapter.MLYEntranceMainAdapter;
import com.rallelia.app.artisan.bean.PPBanners;
import com.rallelia.app.artisan.ui.MLYMainGridView;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;

/**
 * Home module of activity entrances: the banners as images, two to a row.
 */
public class MLYMainEntranceView extends MLYMainChildBaseView {

	public MLYMainEntranceView(Context context, final ArrayList<PPBanners> banners) {
		super(context);
		MLYMainGridView gridView = new MLYMainGridView(context);
		gridView.setNumColumns(2);
		// With the adapter's cell width of 9/18 of (screen - 15dp), 5dp at each side and between
		// the columns fill the row.
		int space = Util.dp2px(context, 5);
		gridView.setPadding(space, 0, space, space);
		gridView.setHorizontalSpacing(space);
		gridView.setSelector(android.R.color.transparent);
		MLYEntranceMainAdapter adapter = new MLYEntranceMainAdapter(context);
		adapter.setItems(banners);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onViewClick(VIEW_TYPE_ENTRANCE, banners.get(position));
			}
		});

		LinearLayout container = createContainer();
		container.addView(gridView);
		mView = container;
	}
}
