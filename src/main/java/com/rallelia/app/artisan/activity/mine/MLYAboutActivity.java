/*
 * Shows a static about screen with a version label; it loads no data and has no list adapter.
 */
package com.rallelia.app.artisan.activity.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;

public class MLYAboutActivity extends MLYBaseActivity {

    @Override
    protected void requestData(int refreshType) {

    }

    @Override
    protected PPBaseAdapter getAdapter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_about);
        TextView mVersionName = (TextView) findViewById(R.id.version);
        // The label is built from fixed values, giving "v3.4.1(33)", and is not read from the
        // package info.
        int code = 33;
        mVersionName.setText("v3.4.1(" + code + ")");
    }
}
