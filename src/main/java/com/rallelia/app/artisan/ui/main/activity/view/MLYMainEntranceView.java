package com.rallelia.app.artisan.ui.main.activity.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.rallelia.app.artisan.adapter.MLYEntranceMainAdapter;
import com.rallelia.app.artisan.bean.PPBanners;
import com.rallelia.app.artisan.ui.MLYMainGridView;

import java.util.ArrayList;

/**
 * Home module of activity entrances: the banners as images, two to a row.
 */
public class MLYMainEntranceView extends MLYMainChildBaseView {

	public MLYMainEntranceView(Context context, ArrayList<PPBanners> banners) {
		super(context);
		MLYMainGridView gridView = createGridView(VIEW_TYPE_ENTRANCE, banners);
		// The adapter's cells are 9/18 of (screen - 15dp) wide. No gap above the first row or
		// between the rows.
		gridView.setPadding(gridView.getPaddingLeft(), 0, gridView.getPaddingRight(), gridView.getPaddingBottom());
		gridView.setVerticalSpacing(0);
		MLYEntranceMainAdapter adapter = new MLYEntranceMainAdapter(context);
		adapter.setItems(banners);
		gridView.setAdapter(adapter);

		LinearLayout container = createContainer();
		container.addView(gridView);
		mView = container;
	}
}
