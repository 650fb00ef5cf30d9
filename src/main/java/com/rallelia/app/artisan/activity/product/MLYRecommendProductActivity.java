/*
 * Shows a recommended product list opened from one of four known screens, named by the "from"
 * extra. From those screens it reads the request URL, the title and the request params from the
 * extras. It also puts the current latitude and longitude into paramMap. From any other caller
 * none of these extras are read, and the base defaults stay in force. In every case the first
 * request is made at mOffset.
 */
package com.rallelia.app.artisan.activity.product;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYMainActivity;
import com.rallelia.app.artisan.activity.MLYWelcomePageActivity;
import com.rallelia.app.artisan.activity.discovery.MLYDiscoverActivity;
import com.rallelia.app.artisan.activity.discovery.MLYMoreDiscoverActivity;

import java.util.HashMap;

public class MLYRecommendProductActivity extends MLYBaseProductActivity {
    private TextView title;
    private String mFrom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_recommend_product);
        title = (TextView) findViewById(R.id.title);
        mFrom = mExtra.getString("from");

        // Compares against simple class names, so a caller must pass getSimpleName() as the "from"
        // value.
        if(MLYMainActivity.class.getSimpleName().equals(mFrom)
                || MLYWelcomePageActivity.class.getSimpleName().equals(mFrom)
                || MLYDiscoverActivity.class.getSimpleName().equals(mFrom)
                || MLYMoreDiscoverActivity.class.getSimpleName().equals(mFrom)) {
            requestURL = (String)mExtra.get("url");
            title.setText((String)mExtra.get("title_name"));
            params = (HashMap<String, String>)mExtra.get("params");
            paramMap.clear();
            NailApplication application = (NailApplication)getApplication();
            BDLocation location = application.getCurrentLocation();
            // Without a known location no coordinate keys are added, so the request goes out
            // without them.
            if(location != null){
                paramMap.put("latitude", "" + location.getLatitude());
                paramMap.put("longitude", "" + location.getLongitude());
            }
        }
        // Runs for every caller, whether or not the extras above were read.
        requestData(mOffset);
    }

}
