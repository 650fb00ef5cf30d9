/*
 * Lets the user type a place name and pick a matching point of interest, then returns its address
 * and coordinates to the caller. Each text change runs a Baidu POI search within one city, asking
 * for up to 10 results. The result listener stores the returned list in mSearchResult and hands it
 * to the inner SearchAdapter for display. Tapping a row looks up the same index in mSearchResult
 * and finishes through finishWithReuslt with an OK result. The PoiSearch instance is created in
 * onAfterViews and released in onDestroy.
 */
package com.rallelia.app.artisan.activity;

import android.app.Activity;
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
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.util.Util;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.layout_activity_search_address)
public class PPSearchAddressActivity extends PPBaseActivity {

    @ViewById(R.id.edit_search)
    EditText mSearchView;
    @ViewById(R.id.search_listview)
    ListView mListView;
    /**
     * Created in onAfterViews and destroyed in onDestroy; the text watcher uses it to issue
     * searches and its listener receives the results.
     */
    PoiSearch mSearch = null;
    private SearchAdapter mAdapter = null;
    /**
     * Latest successful search list, which row clicks index into; only a successful search
     * replaces it, and clearing the rows does not reset it.
     */
    private List<PoiInfo> mSearchResult = null;

    /**
     * The base-class list adapter and paging are unused here; the list has its own SearchAdapter
     * and requestData does nothing.
     */
    @Override
    protected PPBaseAdapter getAdapter() {
        return null;
    }

    @Override
    protected void requestData(int offset) {

    }

    @Click(R.id.button_cancel)
    void onSortClickListener(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @AfterViews
    void onAfterViews() {
        mSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box clears the rows without searching.
                if (s.length() <= 0) {
                    mAdapter.setCitys(null);
                } else {
                    // Searches in the current city, or in a fixed default city name when none is
                    // set, for at most 10 results per page; results arrive asynchronously in
                    // onGetPoiResult.
                    PoiCitySearchOption memOption = new PoiCitySearchOption().pageCapacity(10)
                            .city(Common.gCurrentCity != null ? Common.gCurrentCity.name : "广州")
                            .keyword(s.toString());
                    mSearch.searchInCity(memOption);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 实例化PoiSearch对象。
        mSearch = PoiSearch.newInstance();
        mSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {

            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // A successful search with a list replaces both the stored results and the rows;
                // not-found and any other error clear the rows and show the same toast.
                if (poiResult.error == SearchResult.ERRORNO.NO_ERROR && poiResult.getAllPoi() != null) {
                    mSearchResult = poiResult.getAllPoi();
                    mAdapter.setCitys(mSearchResult);
                } else if (poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                    mAdapter.setCitys(null);
                    Util.displayToastShort(getMySelf(), "检索结果为空");
                } else {
                    mAdapter.setCitys(null);
                    Util.displayToastShort(getMySelf(), "检索结果为空");
                }

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
                // No detail search is requested in this class; this handler only shows the
                // returned error code in a dialog.
                Util.displayDialog("提示", "获取百度Poi detail结果：" + poiDetailResult.error, getMySelf());
            }
        });
        mAdapter = new SearchAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into mSearchResult because the adapter renders that
                // same list in the same order.
                if (mSearchResult != null) {
                    PoiInfo poiInfo = mSearchResult.get(position);
                    // A POI without coordinates still finishes, after a toast, with latitude and
                    // longitude set to 0, so the caller still receives a result.
                    if (poiInfo.location == null) {
                        Util.displayToastShort(getMySelf(), "服务地址已超出开通范围");
                        finishWithReuslt(poiInfo.address, poiInfo.name, 0, 0);
                    } else {
                        finishWithReuslt(poiInfo.address, poiInfo.name, poiInfo.location.latitude, poiInfo.location.longitude);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // 释放PoiSearch对象
        mSearch.destroy();
        super.onDestroy();
    }

    /**
     * The second argument (the POI name at both call sites) is stored under "address", and the
     * first (the POI address) is stored under "location"; picking a POI named A at address B
     * yields address=A, location=B.
     */
    private void finishWithReuslt(String address, String location, double latitude, double longtiude) {
        Bundle conData = new Bundle();
        conData.putString("address", location);
        conData.putString("location", address);
        conData.putDouble("latitude", latitude);
        conData.putDouble("longitude", longtiude);

        Intent intent = new Intent();
        intent.putExtras(conData);
        // When this activity is hosted inside a parent activity, the result is set on the parent
        // so that the launching activity receives it.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }

        // Closing this screen delivers the result to the caller.
        onBackPressed();
    }

    class ViewHolder {

        TextView mTitleTextView;
        TextView mAddressTextView;

    }

    /**
     * Minimal adapter over a PoiInfo list; setCitys(null) empties it because getCount treats null
     * as zero rows.
     */
    private class SearchAdapter extends BaseAdapter {

        private Context mContext = null;
        private LayoutInflater mInflater = null;
        private List<PoiInfo> mItems = null;

        public SearchAdapter(Context context) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);
        }

        public void setCitys(List<PoiInfo> items) {
            this.mItems = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null, so row data must be read from mSearchResult rather than from
            // the AdapterView.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows through the ViewHolder kept in the view tag; new rows are
            // inflated and their view lookups cached only once.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.layout_listview_item_search, parent, false);
                holder.mTitleTextView = (TextView) convertView.findViewById(R.id.title);
                holder.mAddressTextView = (TextView) convertView.findViewById(R.id.address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PoiInfo item = mItems.get(position);
            holder.mTitleTextView.setText(item.name);
            holder.mAddressTextView.setText(item.address);
            return convertView;
        }

    }

}
