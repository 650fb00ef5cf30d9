/*
 * Shows the paged list of comments for one artisan, split into two tabs: all comments and comments
 * with pictures. afterViews reads the artisan id and total count from the intent and loads the
 * first page. Tab clicks switch the format parameter ("0" for all, "1" for pictures), move the
 * Underline indicator and reload through loadAgain. requestData posts the query, turns each
 * returned comment map into a PPComment, gathers pages in itemList and hands the whole list to the
 * adapter.
 */
package com.rallelia.app.artisan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.adapter.PPCommentAdapter;
import com.rallelia.app.artisan.bean.PPComment;
import com.rallelia.app.artisan.ui.Underline;
import com.rallelia.app.artisan.util.HttpConnection;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.layout_activity_user_comments)
public class PPCommentsActivity extends PPBaseActivity {

    @ViewById(R.id.comment_total)
    TextView mCommentTotal;

    @ViewById(R.id.comment_pic)
    TextView mCommentPic;

    @ViewById(R.id.ul_fm)
    Underline ul_fm;

    /**
     * Total count from the intent, shown only in the label of the all tab.
     */
    private int mTotal;

    private String mArtisianID = null;

    private String mCommentType = null;

    /**
     * Holds every loaded page; it is cleared when offset is 0 and passed whole to the adapter
     * after each page.
     */
    private ArrayList<PPComment> itemList = new ArrayList<>();

    /**
     * Tab currently selected; starts as the all tab.
     */
    private TextView mCurrentComment = null;

    private int mPic = 0;

    /**
     * Sent as format: "0" for all comments, "1" for the picture tab.
     */
    private String format = "0";

    @AfterViews
    void afterViews() {

        Bundle extras = getIntent().getExtras();
        assert extras != null;

        mCommentTotal.setSelected(true);
        mCurrentComment = mCommentTotal;

        mTotal = extras.getInt("total");
        mCommentTotal.setText("总评(" + mTotal + ")");
        ul_fm.setCurrentItem(0);
        mArtisianID = extras.getString("artisan_id");
        requestData(mOffset);
    }

    @Click({R.id.comment_total, R.id.comment_pic})
    void onSortClickListener(View v) {
        // Clicking the tab that is already selected does nothing, so no reload happens.
        if (mCurrentComment != v) {
            mCurrentComment.setSelected(false);
            mCurrentComment = (TextView)v;
            mCurrentComment.setSelected(true);
            // Reset first, so any tab without its own case falls back to all comments.
            format = "0";
            switch (v.getId()) {
                case R.id.comment_total:
                    ul_fm.setCurrentItem(0);
                    mCommentType = null;
                    break;
                case R.id.comment_pic:
                    ul_fm.setCurrentItem(1);
                    mCommentType = null;
                    format = "1";
                    break;
            }
            loadAgain();
        }
    }

    @Override
    protected PPBaseAdapter getAdapter() {
        return new PPCommentAdapter(this, false);
    }

    @Override
    protected void requestData(int offset) {
        mLoadingDialog.display(101);
        // A first page restarts paging: the more-pages flag is cleared and the list emptied before
        // the request goes out.
        if (offset == 0) {
            mHasNoMore = false;
            itemList.clear();
            mAdapter.notifyDataSetChanged();
        }
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("artisan_id", mArtisianID);
        paramsMap.put("offset", "" + offset);
        paramsMap.put("size", "" + ONE_PAGE_SIZE);
        if (!TextUtils.isEmpty(mCommentType))
            paramsMap.put("score", mCommentType);
        paramsMap.put("format",format);
        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.GET_COMMENT_LIST_URL, paramsMap, this, new HttpConnection.OnConnectionListener() {
            @Override
            public void onSucceed(Object result) {
                if (result != null && "" != result) {
                    HashMap<String, Integer> artisan = ((HashMap<String, Integer>) result);
                    // The picture tab label is refreshed from num_pic on every successful page.
                    mPic = artisan.get("num_pic");
                    mCommentPic.setText("有图(" + mPic + ")");
                    ArrayList<HashMap<String, Object>> comments = (ArrayList<HashMap<String, Object>>)((HashMap<String, Object>)result).get("comment");
                    // A non-empty page is appended. An empty page shows the empty state if nothing
                    // was loaded yet, and otherwise marks the end of the list, so a second page
                    // with no rows sets mHasNoMore.
                    if (comments != null && comments.size() > 0) {
                        for (HashMap<String, Object> comment : comments) {
                            PPComment itemObj = new PPComment();
                            itemObj.comment_id = (String)comment.get("comment_id");
                            itemObj.user_id = (String)comment.get("user_id");
                            itemObj.mobile = (String)comment.get("mobile");
                            itemObj.nickname = (String)comment.get("nickname");
                            itemObj.avatar = (String)comment.get("avatar");
                            itemObj.is_modified = (String)comment.get("is_modified");
                            itemObj.content = (String)comment.get("content");
                            itemObj.comment_star = (String)comment.get("comment_star");
                            itemObj.professional = (String)comment.get("professional");
                            itemObj.communication = (String)comment.get("communication");
                            itemObj.punctuality = (String)comment.get("punctuality");
                            itemObj.score = (String)comment.get("score");
                            itemObj.created_ts = (String)comment.get("created_ts");
                            itemObj.content = (String)comment.get("content");

                            // photos is assigned only when the returned list has entries;
                            // otherwise it keeps PPComment's default.
                            ArrayList<String> user_photo = (ArrayList<String>)comment.get("photo");
                            if (user_photo != null && user_photo.size() > 0) {
                                itemObj.photos = user_photo;
                            }
                            itemList.add(itemObj);
                        }
                        mAdapter.setItems(itemList);
                        finishLoading();
                    } else {
                        if (itemList.size() == 0) {
                            finishLoadingWithEmpty();
                        } else {
                            mHasNoMore = true;
                            finishLoading();
                        }
                    }
                    mLoadingDialog.dismiss();
                } else {
                    finishLoadingWithEmpty();
                    mLoadingDialog.dismiss();
                }
            }

            @Override
            public void onFail(String errorMsg, int errorCode) {
                // Error code 99 skips the error state, but the dialog is dismissed in both cases.
                if (errorCode != 99)
                    finishLoadingWithError();
                mLoadingDialog.dismiss();
            }
        });
    }

}
