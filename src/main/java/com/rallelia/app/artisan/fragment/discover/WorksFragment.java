/*
 * Shows the discover list of choices for the current city and opens a product screen when an item
 * image is tapped. Loading follows the base class paging flow, but requestData sets mHasNoMore
 * before fetching the whole list in one call, so load-more never requests again. The first onStart
 * schedules a delayed pull-to-refresh, and a city-change event on the bus reloads; the bus
 * registration made in onCreateView is dropped in onDestroy. A tap opens a product detail when the
 * adapter supplies a product and a choice product list otherwise.
 */
package com.rallelia.app.artisan.fragment.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.product.MLYChoiceProductActivity;
import com.rallelia.app.artisan.activity.product.MLYProductDetailActivity;
import com.rallelia.app.artisan.adapter.MLYSubjectAdapter;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.MLYChoice;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.bean.PPProduct;
import com.rallelia.app.artisan.fragment.BaseFragment;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.events.PPChangeCityEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class WorksFragment extends BaseFragment {

    /**
     * The same object as mAdapter, kept with its concrete type so the image click listener can be
     * set.
     */
    private MLYSubjectAdapter mlySubjectAdapter;

    private ArrayList<MLYChoice> mItemList = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.layout_listview_mlydiscover, null);
        PPBusProvider.getInstance().register(this);
        init();
        // Must run after init, which creates mAdapter through getAdapter; the cast in initView
        // holds because getAdapter here always returns an MLYSubjectAdapter.
        initView();

        return view;
    }

    private void initView() {

        mlySubjectAdapter = (MLYSubjectAdapter) mAdapter;
        mlySubjectAdapter.setOnImageClickListener(onImageClickListener);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Triggered from onStart, not onResume, 300 ms later on the main thread, and only until
        // wantLoad is cleared inside the runnable.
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

        return new MLYSubjectAdapter(getActivity());
    }

    @Override
    protected void requestData(final int offset) {
        // Set before the request, so even the first page marks the list complete and load-more
        // only closes its footer.
        mHasNoMore = true;
        HashMap<String, String> params = new HashMap<>();
        // Common.gCurrentCity must be set, because its code is read without a check.
        params.put("city", Common.gCurrentCity.code);

        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.GET_DISCOVER_LIST, params,
            getActivity(),
            new HttpConnection.OnConnectionListener() {
                @Override
                public void onSucceed(Object result) {
                    // Only a map whose "list" entry is an ArrayList is processed; any other
                    // successful result takes no action here.
                    if (((HashMap<String, Object>) result).containsKey("list")
                        && ((HashMap<String, Object>) result).get("list") instanceof ArrayList) {

                        ArrayList<HashMap<String, Object>> resultArray =
                            (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) result).get("list");

                        // An empty list at offset zero clears the items already shown and still
                        // finishes loading, so no empty placeholder appears here.
                        if (offset == 0) {
                            mItemList.clear();
                        }
                        if (resultArray != null) {

                            for (HashMap<String, Object> mlyChoice : resultArray) {

                                MLYChoice mlyChoiceObj = PPDataProvider.getChoiceObject(mlyChoice);
                                mItemList.add(mlyChoiceObj);
                            }

                            // The adapter is refreshed explicitly after the items are replaced.
                            mAdapter.setItems(mItemList);
                            mAdapter.notifyDataSetChanged();
                        }

                        // Sets mOffset to the number of items now held; for example, 12 choices
                        // give an offset of 12.
                        finishLoading();
                    }
                }

                @Override
                public void onFail(String errorMsg, int errorCode) {
                    // Every failure code goes to the error state, unlike ThemeFragment, which
                    // treats code 99 differently.
                    finishLoadingWithError();
                }
            });
    }

    public void onEvent(Object event) {
        // Only a city change reloads; any other event delivered by the bus is ignored.
        if (event instanceof PPChangeCityEvent) {
            loadAgainFromPullToRefresh();
        }
    }

    /**
     * 点击事件
     */
    private MLYSubjectAdapter.OnImageClickListener onImageClickListener =
        new MLYSubjectAdapter.OnImageClickListener() {
            // A non-null product opens its detail page with its product and artisan ids; otherwise
            // the sug_id is passed to the choice product screen.
            @Override
            public void Click(String sug_id, PPProduct product) {

                if (product != null) {
                    showDetail(product);
                } else {
                    showChoiceProduct(sug_id);
                }
            }
        };

    /**
     * Both ids are read from the product without a null check on the fields themselves.
     */
    private void showDetail(PPProduct product) {
        Bundle extra = new Bundle();
        extra.putString("product_id", product.product_id);
        extra.putString("artisan_id", product.artisan_id);
        showIntent(MLYProductDetailActivity.class, extra);
    }

    /**
     * Only the sug_id is passed; the target screen receives no product.
     */
    private void showChoiceProduct(String sug_id) {
        Bundle extra = new Bundle();
        extra.putString("sug_id", sug_id);
        showIntent(MLYChoiceProductActivity.class, extra);
    }
}
