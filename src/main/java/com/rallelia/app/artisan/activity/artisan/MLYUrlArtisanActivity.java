/*
 * Shows an artisan list without filter tabs and requests it at once in onCreate, based on the
 * intent extras. When the extra "from" is "tag_id", it targets the tag endpoint, sets the title
 * and the inherited mTagId, and adds the device location to paramMap when one is known. Any other
 * "from" value leaves requestURL unchanged here.
 */
package com.rallelia.app.artisan.activity.artisan;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.util.HttpConnection;

/**
 * 美甲师列表-请求URL地址
 */
public class MLYUrlArtisanActivity extends MLYBaseArtisanActivity
{

	private LinearLayout ll_context;
	private RelativeLayout nail_titleview;
	private String mFrom;
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so the base class sees false during its own setup.
		isNewStyle = false;
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.layout_activity_select_nail);

		ll_context = (LinearLayout) findViewById(R.id.ll_context);

		nail_titleview = (RelativeLayout) findViewById(R.id.nail_titleview);
		title = (TextView) findViewById(R.id.title);

		nail_titleview.setVisibility(View.VISIBLE);
		// The filter container is hidden because this screen builds no tabs.
		ll_context.setVisibility(View.GONE);

		mFrom = mExtra.getString("from");
		if ("tag_id".equals(mFrom))
		{
			requestURL = HttpConnection.SERVER_URL + HttpConnection.GET_NAIL_BY_TAG_URL;
			title.setText((String) mExtra.get("title_name"));
			mTagId = (String) mExtra.get("tag_id");

			NailApplication application = (NailApplication) getApplication();
			BDLocation location = application.getCurrentLocation();
			
			// With no location, the request goes out without latitude or longitude. The
			// coordinates are sent as strings made by concatenating each double with an empty
			// string.
			if (location != null) {
				paramMap.put("latitude", location.getLatitude() + "");
				paramMap.put("longitude", location.getLongitude() + "");
			}
		}
		// The request is made from the inherited mOffset whatever the value of "from".
		requestData(mOffset);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id)
			{
				PPNail nail = (PPNail) parent.getItemAtPosition(position);
				if (nail != null)
				{
					displayNail(nail);
				}
			}
		});
	}

}
