/*
 * Loads one list of banners for the current city from the banner endpoint and shows it through a
 * theme adapter on the base list activity. onCreate requests the starting offset. requestData
 * resets the list on page 0, shows the loading dialog and posts the query. The callback rebuilds
 * mItemList from the "banner" array and ends loading in the normal, empty or error state. Every
 * successful reply sets mHasNoMore, so the list comes from a single request.
 */
package com.rallelia.app.artisan.activity.discovery;

import android.os.Bundle;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.MLYThemeAdapter;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPBanners;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MLYMoreDiscoverActivity extends MLYBaseActivity {

    /**
     * Holds the banners built from the latest reply; it is cleared and refilled on each non-empty
     * reply rather than appended to.
     */
    protected ArrayList<PPBanners> mItemList = new ArrayList<PPBanners>();
//   -- 查看更多
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mlymorediscover);
        requestData(mOffset);
    }


    @Override
    protected void requestData(int page) {
        // Page 0 starts over: the no-more flag is reset and the old rows are cleared from the
        // adapter before the new request goes out.
        if (page == 0) {
            mHasNoMore = false;
            mItemList.clear();
            mAdapter.notifyDataSetChanged();
        }
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // Reads the code of the globally selected city, so Common.gCurrentCity must be set before
        // this page opens.
        paramMap.put("city", Common.gCurrentCity.code);
        paramMap.put("sub_source", "6");
        paramMap.put("source", "3");
        mLoadingDialog.display();

        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.BANNER_URL, paramMap, this, new HttpConnection.OnConnectionListener() {
            @Override
            public void onSucceed(Object result) {
                mLoadingDialog.dismiss();
                // Set before any branch, so no further page is requested whatever the reply holds.
                mHasNoMore = true;
                // Nothing to show for an empty result
                if (result == null || "" == result) {
                    // Keeps rows already shown when the reply is empty; only an empty list
                    // switches to the empty state.
                    if (mItemList.size() == 0) {
                        finishLoadingWithEmpty();
                    } else {
                        finishLoading();
                    }
                    return;
                }
                mItemList.clear();
                HashMap<String, Object> banners = (HashMap<String, Object>) result;
                ArrayList<HashMap<String, Object>> activitys = (ArrayList<HashMap<String, Object>>) (banners.get("banner"));

                if (activitys != null && activitys.size() > 0) {
                    // Each raw map in the array becomes one PPBanners through PPDataProvider, in
                    // the order the server sent them.
                    for (HashMap<String, Object> Banners : activitys) {
                        PPBanners BannersObj = PPDataProvider.getBannersObject(Banners);
                        mItemList.add(BannersObj);
                    }
                    mAdapter.setItems(mItemList);
                    finishLoading();
                    Util.log("Load nail list finish");
                } else if (mItemList.size() == 0) {
                    finishLoadingWithEmpty();
                } else {
                    mHasNoMore = true;
                    finishLoading();
                }
            }

            @Override
            public void onFail(String error, int errorCode) {
                mLoadingDialog.dismiss();
                // Error code 99 ends loading without the error state; any other code shows it.
                if (errorCode != 99) {
                    finishLoadingWithError();
                } else {
                    finishLoading();
                }
            }
        });
    }

    @Override
    protected PPBaseAdapter getAdapter() {
        MLYThemeAdapter adapter = new MLYThemeAdapter(this);
        return adapter;
    }


}
