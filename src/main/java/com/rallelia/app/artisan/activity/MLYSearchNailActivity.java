/*
 * Live search for artisans. Each edit of the search field either empties the results or stores the
 * text in mKeyword and calls loadAgain. requestData posts the current city code, the location when
 * known, offset, size and keyword. A response whose keyword no longer matches the field is
 * dropped, so only the latest search fills the list. Tapping a result opens MLYNailActivity with
 * that artisan's id.
 */
package com.rallelia.app.artisan.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.adapter.PPNailAdapter;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MLYSearchNailActivity extends MLYBaseActivity {

    EditText mSearchView;
    RelativeLayout mButtonCancel;

    /**
     * Results built up across pages; replaced when a first page arrives, emptied when the field is
     * cleared.
     */
    private ArrayList<PPNail> mItemList = new ArrayList<PPNail>();
    /**
     * Last non-empty search text; requestData copies it into a local for each request.
     */
    private String mKeyword = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_search_nail);
        initView();
        afterViews();
    }

    private void initView() {
        mSearchView = (EditText) findViewById(R.id.edit_search);
        mButtonCancel = (RelativeLayout) findViewById(R.id.button_cancel);
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void afterViews() {
        mSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field empties the list at once and sends no request; mKeyword keeps
                // its old value.
                if(TextUtils.isEmpty(mSearchView.getText().toString())){
                    mItemList.clear();
                    mAdapter.setItems(mItemList);
                } else {
                    mKeyword = mSearchView.getText().toString();
                    // Any non-empty edit calls loadAgain, so typing can send overlapping requests;
                    // onSucceed drops the outdated ones.
                    loadAgain();
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                // A null item, for example a header row with no data, opens nothing.
                PPNail nail = (PPNail)parent.getItemAtPosition(position);
                if (nail != null) {
                    // The bundle from getBundleFromExist gets artisan_id added before
                    // MLYNailActivity is opened.
                    Bundle extraData = getBundleFromExist();
                    extraData.putString("artisan_id", nail.artisan_id);
                    showIntent(MLYNailActivity.class, extraData);
                }
            }
        });
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
    protected PPBaseAdapter getAdapter() {
        return new PPNailAdapter(this, null, false);
    }

	@Override
    protected void requestData(final int offset) {
        // With an empty field no request is sent; the loading state is just ended.
        if(TextUtils.isEmpty(mSearchView.getText().toString())){
            finishLoading();
            return;
        }

        // The old results stay visible until the first-page response replaces them, since the list
        // is not cleared here.
        if(offset == 0){
            mHasNoMore = false;
        }

        String requestURL = HttpConnection.NAIL_LIST_URL;
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // Common.gCurrentCity must be set; latitude and longitude are sent only once a location is
        // known.
        paramMap.put("city", Common.gCurrentCity.code);
        NailApplication app = (NailApplication)getApplication();
        BDLocation location = app.getCurrentLocation();
        if (location != null) {
            paramMap.put("latitude", "" + location.getLatitude());
            paramMap.put("longitude", "" + location.getLongitude());
        }
        paramMap.put("offset", ""+offset);
        paramMap.put("size", ""+ONE_PAGE_SIZE);
        // Captured so onSucceed can compare the keyword it asked for with the field's current
        // text.
        final String keyword = mKeyword;
        paramMap.put("keyword", keyword);
        HttpConnection.postData
            (HttpConnection.SERVER_URL + requestURL, paramMap, this, new HttpConnection.OnConnectionListener() {

                @Override
                public void onSucceed(Object result) {
                    // If the user typed since this request, for example it asked for "ab" while
                    // the field now reads "abc", the response is dropped and the newer request
                    // fills the list.
                    if (!TextUtils.equals(keyword, mSearchView.getText().toString())) {
                        finishLoading();
                        return;
                    }
                    if (result==null || ""==result) {
                        finishLoadingWithEmpty();
                    } else {
                        HashMap<String, Object> resultMap = (HashMap<String, Object>) result;
                        ArrayList<HashMap<String, Object>> nails = (ArrayList<HashMap<String, Object>>) resultMap.get("artisan");
                        if (nails!=null && nails.size()>0) {
                            // The first page replaces the results; later pages append to them.
                            if(offset == 0){
                                mItemList.clear();
                            }
                            for (HashMap<String, Object> dic : nails) {
                                PPNail item = PPDataProvider.getNailObject(dic);
                                mItemList.add(item);
                            }
                            mAdapter.setItems(mItemList);

                            mAdapter.notifyDataSetChanged();
                            finishLoading();
                            Util.log("Load nail list finish");
                        } else {
                            // An empty first page empties the list and shows the empty state.
                            // An empty later page marks the end of the list.
                            if(offset == 0 || mItemList.size()==0){
                                // 没有满足条件的结果
                                mItemList.clear();
                                // The emptied list is passed to the adapter so no rows from an
                                // earlier keyword remain.
                                mAdapter.setItems(mItemList);
                                finishLoadingWithEmpty();
                            } else {
                                // 没有下一页了
                                mHasNoMore = true;
                                finishLoading();
                            }
                        }
                    }
                }

                @Override
                public void onFail(String errorMsg, int errorCode) {
                    // On failure, results already shown stay and a short network-error toast
                    // appears; with none, the error state is shown.
                    if(mItemList.size()!=0){
                        finishLoading();
                        Util.displayToastShort(MLYSearchNailActivity.this, getString(R.string.network_error));
                    } else {
                        finishLoadingWithError();
                    }
                }
            });
    }
}
