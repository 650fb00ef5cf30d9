/*
 * Shows the banner list for the current city, fetched in a single request with no paging. It
 * registers on the event bus in onCreateView, unregisters in onDestroy, and reloads when a
 * city-change event arrives. The first onResume schedules a delayed pull-to-refresh that reaches
 * requestData through the base class. Each successful response sets mHasNoMore, so load-more never
 * asks the server again.
 */
package com.rallelia.app.artisan.fragment.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.MLYThemeAdapter;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPBanners;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.fragment.BaseFragment;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPChangeCityEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemeFragment extends BaseFragment {

    private ArrayList<PPBanners> mItemList = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        PPBusProvider.getInstance().register(this);

        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.layout_listview_mlydiscover, null);
        // init needs view to be inflated first, because it finds the refresh layout and list
        // inside it.
        init();

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs the refresh 300 ms later on the main thread; wantLoad is cleared only inside the
        // runnable, after the refresh has started.
        if (wantLoad) {
            ThreadUtil.runInMainThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    loadAgainFromPullToRefresh();

                    wantLoad = false;
                }
            }, 300);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        PPBusProvider.getInstance().unregister(this);
    }

    @Override
    protected PPBaseAdapter getAdapter() {

        return new MLYThemeAdapter(getActivity());
    }

    @Override
    protected void requestData(final int offset) {

        HashMap<String, String> paramMap = new HashMap<>();
        // Common.gCurrentCity must already be set, since its code is read here without a check;
        // fixed source and sub_source values are sent with every request.
        paramMap.put("city", Common.gCurrentCity.code);
        paramMap.put("sub_source", "6");
        paramMap.put("source", "3");

        // The dialog is shown for every request and dismissed in both callbacks.
        mLoadingDialog.display();
        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.BANNER_URL,
            paramMap, getActivity(),
            new HttpConnection.OnConnectionListener() {
                @Override
                public void onSucceed(Object result) {

                    if (offset == 0) {
                        mItemList.clear();
                    }
                    mLoadingDialog.dismiss();
                    // Set before parsing, so every successful response turns load-more off.
                    mHasNoMore = true;

                    // Handles a null or empty-string result. Any other result is cast to a map
                    // holding a "banner" list.
                    if (result != null && !"".equals(result)) {

                        // The list is cleared again whatever the offset, so each response replaces
                        // the previous banners.
                        mItemList.clear();

                        ArrayList<HashMap<String, Object>> activitys =
                            (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) result).get("banner");

                        if (activitys != null && activitys.size() > 0) {

                            for (HashMap<String, Object> Banners : activitys) {

                                PPBanners BannersObj = PPDataProvider.getBannersObject(Banners);
                                mItemList.add(BannersObj);

                            }

                            // finishLoading then sets mOffset to the banner count; for example, 5
                            // banners give an offset of 5.
                            mAdapter.setItems(mItemList);
                            finishLoading();
                            Util.log("Load nail list finish");

                        } else if ((activitys == null || activitys.size() == 0) && offset == 0) {
                            mItemList.clear();
                            finishLoadingWithEmpty();
                        } else {
                            if (mItemList.size() == 0 && offset == 0) {
                                finishLoadingWithEmpty();
                            } else {
                                mHasNoMore = true;
                                finishLoading();
                            }
                        }
                    } else if (mItemList.size() == 0 && offset == 0) {
                        finishLoadingWithEmpty();
                    } else {
                        finishLoading();
                    }
                }

                @Override
                public void onFail(String errorMsg, int errorCode) {
                    mLoadingDialog.dismiss();
                    // Only error code 99 avoids the error state; in that case loading finishes and
                    // the current list stays.
                    if (errorCode != 99) {
                        finishLoadingWithError();
                    } else {
                        finishLoading();
                    }
                }

            });
    }

    /**
     * The bus may deliver any posted event here, and only a city change triggers a reload.
     */
    public void onEvent(Object event) {
        if (event instanceof PPChangeCityEvent) {
            loadAgainFromPullToRefresh();
        }
    }
}
