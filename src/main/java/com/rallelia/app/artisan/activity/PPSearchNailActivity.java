/*
 * Searches nail artisans by keyword in the current city and opens the chosen artisan's page. Every
 * edit of the search box either clears the list or stores the keyword and hands off to the base
 * class's loadAgain. The requestData override posts a paged request and appends the parsed PPNail
 * items to mItemList. A sequence counter, mSearchSeq, ties each response to the search that sent
 * it, so stale replies are dropped. The list view, adapter, no-more flag and page size are
 * inherited from PPBaseActivity.
 */
package com.rallelia.app.artisan.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 搜索界面
 */
@EActivity(R.layout.layout_activity_search_nail)
public class PPSearchNailActivity extends PPBaseActivity {
    @ViewById(R.id.edit_search)
    EditText mSearchView;
    private ArrayList<PPNail> mItemList = new ArrayList<PPNail>();
    private String mKeyword = null;
    /**
     * Increased whenever a search is reset; each request captures the current value, and its
     * callbacks ignore the reply if the value has changed since.
     */
    private int mSearchSeq = 0;

    @AfterViews
    void afterViews() {
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box also increases the sequence, so any reply still in flight is
                // discarded instead of refilling the emptied list.
                if (TextUtils.isEmpty(mSearchView.getText().toString())) {
                    mSearchSeq++;
                    mAdapter.setItems(null);
                } else {
                    mKeyword = mSearchView.getText().toString();
                    loadAgain();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter supplies PPNail objects; only the artisan id is forwarded to the
                // detail screen.
                PPNail nail = (PPNail) parent.getItemAtPosition(position);
                Bundle extraData = getBundleFromExist();
                extraData.putString("artisan_id", nail.artisan_id);
                showIntent(PPNailActivity_.class, extraData);
            }
        });
    }

    @Click(R.id.button_cancel)
    void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                onBackPressed();
                break;
            default:
                break;
        }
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
    protected void requestData(int offset) {
        // Offset 0 starts a fresh search: it resets the no-more flag, invalidates older requests
        // and empties the list before fetching.
        if (offset == 0) {
            mHasNoMore = false;
            mSearchSeq++;
            mItemList.clear();
            mAdapter.notifyDataSetChanged();
        }

        String requestURL = HttpConnection.NAIL_LIST_URL;

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("city", Common.gCurrentCity.code);

        NailApplication application = (NailApplication) getApplication();
        BDLocation location = application.getCurrentLocation();
        // Coordinates are sent only when a current location is known.
        if (location != null) {
            paramMap.put("latitude", "" + location.getLatitude());
            paramMap.put("longitude", "" + location.getLongitude());
        }
        paramMap.put("offset", "" + offset);
        paramMap.put("size", "" + ONE_PAGE_SIZE);
        paramMap.put("keyword", mKeyword);
        // Snapshot of the sequence for this request; for example, a request sent at sequence 3
        // whose reply arrives after the box was cleared (sequence 4) is ignored.
        final int searchSeq = mSearchSeq;

        HttpConnection.postData(HttpConnection.SERVER_URL + requestURL, paramMap, this, new HttpConnection.OnConnectionListener() {

            @Override
            public void onSucceed(Object result) {
                if (searchSeq != mSearchSeq) {
                    return;
                }

                // A non-empty page is appended to the accumulated list; an empty page means no
                // results at all if nothing is loaded yet, and otherwise the end of the list.
                if (result != null && "" != result) {
                    HashMap<String, Object> resultJson = (HashMap<String, Object>) result;

                    ArrayList<HashMap<String, Object>> nailList = (ArrayList<HashMap<String, Object>>) resultJson.get("artisan");

                    if (nailList != null && nailList.size() > 0) {
                        for (HashMap<String, Object> nail : nailList) {

                            PPNail nailObj = PPDataProvider.getNailObject(nail);
                            mItemList.add(nailObj);
                        }
                        mAdapter.setItems(mItemList);
                        finishLoading();
                        Util.log("Load nail list finish");
                    } else {
                        if (mItemList.size() == 0) {
                            finishLoadingWithEmpty();
                        } else {
                            mHasNoMore = true;
                            finishLoading();
                        }
                    }
                } else {
                    // A null or empty reply shows the empty state even when earlier pages are
                    // already displayed.
                    finishLoadingWithEmpty();
                }
            }

            @Override
            public void onFail(String errorMsg, int errorCode) {
                // Errors from superseded searches are dropped as well, so they cannot overwrite
                // the state of the current search.
                if (searchSeq != mSearchSeq) {
                    return;
                }
                finishLoadingWithError();
            }
        });
    }
}
