/*
 * Artisan list without filter tabs: it hides the filter area and loads the first page during
 * onCreate. When launched from the main, welcome or either discovery screen, the caller's extras
 * supply the endpoint, title and extra request parameters, along with the application's current
 * location. Other callers use the base class's default list endpoint, and taps go through
 * displayNail.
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
import com.rallelia.app.artisan.activity.MLYMainActivity;
import com.rallelia.app.artisan.activity.MLYWelcomePageActivity;
import com.rallelia.app.artisan.activity.discovery.MLYDiscoverActivity;
import com.rallelia.app.artisan.activity.discovery.MLYMoreDiscoverActivity;
import com.rallelia.app.artisan.bean.PPNail;

import java.util.HashMap;

public class MLYInviteArtisanActivity extends MLYBaseArtisanActivity{

    private String mFrom;
    private LinearLayout ll_context;
	private RelativeLayout nail_titleview;
	private TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate so the base class builds its adapter in the old style.
    	isNewStyle = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_select_nail);
        ll_context = (LinearLayout) findViewById(R.id.ll_context);
        title = (TextView) findViewById(R.id.title);
        nail_titleview = (RelativeLayout) findViewById(R.id.nail_titleview);
        nail_titleview.setVisibility(View.VISIBLE);
        ll_context.setVisibility(View.GONE);


    	mFrom = mExtra.getString("from");
        if(MLYMainActivity.class.getSimpleName().equals(mFrom) ||
        		MLYWelcomePageActivity.class.getSimpleName().equals(mFrom) ||
        		MLYDiscoverActivity.class.getSimpleName().equals(mFrom) ||
        		MLYMoreDiscoverActivity.class.getSimpleName().equals(mFrom)){

        	// The caller's URL replaces the default endpoint, since requestData only fills
        	// requestURL when it is null.
        	requestURL = (String) mExtra.get("url");
        	title.setText((String) mExtra.get("title_name"));
        	params = (HashMap<String, String>) mExtra.get("params");
        	if (params != null) {
        		paramMap.putAll(params);
			}
        	NailApplication application = ((NailApplication)getApplication());
        	BDLocation location = application.getCurrentLocation();
        	// requestData can still overwrite these coordinates with latitude/longitude extras or
        	// the current address.
        	if(location != null){
	            paramMap.put("latitude", "" + location.getLatitude());
	            paramMap.put("longitude", "" + location.getLongitude());
	        }
        }
        // Loads right away, unlike the filter screen, which delays its first load to onStart.
        requestData(mOffset);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
                PPNail nail = (PPNail) parent.getItemAtPosition(position);
                if(nail != null){
                	displayNail(nail);
                }
            }
        });
      }


}
