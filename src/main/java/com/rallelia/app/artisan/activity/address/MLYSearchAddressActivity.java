/*
 * Searches places by keyword within the current city using the Baidu PoiSearch API, and returns
 * the chosen place to the caller as an activity result. Each text change starts a city search
 * limited to 10 results. The answer arrives asynchronously in the registered listener, which
 * stores the list in mSearchResult and hands it to the private SearchAdapter for display. A row
 * tap reads the same list by position and finishes with address, location and coordinate extras.
 * The PoiSearch instance is created in onAfterViews and released in onDestroy.
 */
package com.rallelia.app.artisan.activity.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.util.Util;

import java.util.List;

public class MLYSearchAddressActivity extends MLYBaseActivity {

    EditText mSearchView = null;
    ListView mListView = null;
    RelativeLayout mButtonCancel;

    /**
     * Created in onAfterViews after the TextWatcher is attached; typing can only occur once the
     * views are up, so it is set before the first search.
     */
    PoiSearch mSearch = null;
    private SearchAdapter mAdapter = null;
    /**
     * Holds the latest successful search result. Row clicks index into it because the adapter's
     * getItem returns null.
     */
    private List<PoiInfo> mSearchResult = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_search_address);
        initView();
        onAfterViews();
    }

    private void initView() {
        mSearchView = (EditText) findViewById(R.id.edit_search);
        mListView = (ListView) findViewById(R.id.search_listview);
        mButtonCancel = (RelativeLayout) findViewById(R.id.button_cancel);
        mButtonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void onAfterViews() {
        mSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box empties the list without searching. Each non-empty change fires
                // a new search, so fast typing issues one request per keystroke.
                if (s.length() <= 0) {
                    mAdapter.setCitys(null);
                } else {
                    PoiCitySearchOption option = new PoiCitySearchOption()
                            .pageCapacity(10)
                            .city(Common.gCurrentCity != null ? Common.gCurrentCity.name : "广州")
                            .keyword(s.toString());
                    mSearch.searchInCity(option);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSearch = PoiSearch.newInstance();
        mSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {

            @Override
            public void onGetPoiResult(PoiResult result) {
                // Only NO_ERROR with a non-null list updates the rows. RESULT_NOT_FOUND and every
                // other error both clear the list and show the same empty-result toast.
                if (result.error == SearchResult.ERRORNO.NO_ERROR && result.getAllPoi() != null) {
                    mSearchResult = result.getAllPoi();
                    mAdapter.setCitys(mSearchResult);
                } else if (result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                    mAdapter.setCitys(null);
                    Util.displayToastShort(getMySelf(), "检索结果为空");
                } else {
                    mAdapter.setCitys(null);
                    Util.displayToastShort(getMySelf(), "检索结果为空");
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
                // Shows only the error field of the detail result in a dialog.
                Util.displayDialog("提示", "获取百度Poi detail结果：" + result.error, getMySelf());
            }
        });

        mAdapter = new SearchAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After a successful search the adapter shows exactly mSearchResult, so a row's
                // position indexes the same PoiInfo.
                if (mSearchResult != null) {
                    final PoiInfo info = mSearchResult.get(position);
                    // A place without coordinates is still returned, with latitude and longitude
                    // 0, after a toast about the service range.
                    if (info.location == null) {
                        Util.displayToastShort(getMySelf(), "服务地址已超出开通范围");
                        finishWithReuslt(info.address, info.name, 0, 0);
                    } else {
                        finishWithReuslt(info.address, info.name, info.location.latitude,
                                info.location.longitude);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the search instance before the base class tears down the activity.
        mSearch.destroy();
        super.onDestroy();
    }

    // The POI name is returned as "address" and the street address as "location"
    private void finishWithReuslt(String addr, String location, double latitude, double longitude) {
        Bundle conData = new Bundle();
        conData.putString("address", location);
        conData.putString("location", addr);
        conData.putDouble("latitude", latitude);
        conData.putDouble("longitude", longitude);
        Intent intent = new Intent();
        intent.putExtras(conData);
        // When hosted inside a parent activity, the result is set on the parent so the caller
        // receives it.
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
        // onBackPressed closes the screen after the result is set, the same path as the cancel
        // button.
        onBackPressed();
    }

    @Override
    protected PPBaseAdapter getAdapter() {
        // Returns null and leaves requestData empty, because this screen drives its own ListView
        // and SearchAdapter instead of the base class's loading and paging.
        return null;
    }

    @Override
    protected void requestData(int offset) {

    }

    /**
     * Caches a row's two text views in the row's tag so that recycled rows skip findViewById.
     */
    class ViewHolder {

        TextView mTitleTextView;
        TextView mAddressTextView;
    }

    private class SearchAdapter extends BaseAdapter {

        private Context mContext = null;
        private LayoutInflater mInflater = null;
        private List<PoiInfo> mItems = null;

        public SearchAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Accepts null to mean no rows; getCount then reports 0.
         */
        public void setCitys(List<PoiInfo> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        /**
         * Returns null and a zero id for every row, so click handling must use the position and
         * not the adapter's item.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup _parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in its tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.layout_listview_item_search, _parent, false);
                holder.mTitleTextView = (TextView) convertView.findViewById(R.id.title);
                holder.mAddressTextView = (TextView) convertView.findViewById(R.id.address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // getCount returns 0 while mItems is null, so getView is only called with a valid
            // index into a non-null list.
            PoiInfo info = mItems.get(position);
            holder.mTitleTextView.setText(info.name);
            holder.mAddressTextView.setText(info.address);
            return convertView;
        }
    }
}
