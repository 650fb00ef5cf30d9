/*
 * Lists an artisan's comments page by page under two tabs, all comments and comments with
 * pictures. requestData posts artisan_id, offset, page size and format ("0" for all, "1" for
 * pictures) to the comment-list endpoint. It appends the parsed PPComment objects to itemList,
 * clearing the list first when offset is 0. A tab click swaps the selected TextView, moves the
 * underline, sets format and calls loadAgain. The picture count is read from the first non-empty
 * response only.
 */
package com.rallelia.app.artisan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.adapter.PPCommentAdapter;
import com.rallelia.app.artisan.bean.PPComment;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.ui.Underline;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MLYCommentsActivity extends MLYBaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_user_comments);
		initView();
		afterViews();
	}
	TextView mCommentTotal;
	TextView mCommentPic;
	Underline ul_fm;
	private String mArtisianID = null;
	private String mCommentType = null;
	private ArrayList<PPComment> itemList = new ArrayList<PPComment>();
	private TextView mCurrentComment=null;
	/**
	 * Count of comments with pictures, taken from "num_pic".
	 */
	private int mPic=0;
	private int mTotal;
	/**
	 * Set to false after the first response so later pages and tab switches do not overwrite the
	 * picture count.
	 */
	private boolean isFirst=true;
	/**
	 * Sent as "format": "0" for all comments, "1" for comments with pictures only.
	 */
	private String format="0";

	private void initView() {

		mCommentTotal = (TextView) findViewById(R.id.comment_total);
		mCommentPic = (TextView) findViewById(R.id.comment_pic);
		ul_fm = (Underline) findViewById(R.id.ul_fm);

		mCommentPic.setOnClickListener(clickListener);
		mCommentTotal.setOnClickListener(clickListener);

	}

	private void afterViews() {


		// Expects the extras "total" and "artisan_id"; the total count labels the first tab.
		Bundle extra = getIntent().getExtras();

		mCommentTotal.setSelected(true);
		mCurrentComment=mCommentTotal;
		mTotal = extra.getInt("total");

		mCommentTotal.setText("总评("+mTotal+")");

		// Each underline tab gets equal width through weight 1, with 30 px margins on each side.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		param.weight = 1;
		param.leftMargin = 30;
		param.rightMargin = 30;
		ul_fm.setParam(param);
		ul_fm.setUnderlineColor(R.color.nail_top_text_gold);
		ul_fm.initUnderline(this);
		ul_fm.setCurrentItem(0);
		mArtisianID = extra.getString("artisan_id");
		// First page request, using the base class offset.
		requestData(mOffset);

	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return new PPCommentAdapter(this, false);
	}


	@Override
	protected void requestData(final int offset) {
		mLoadingDialog.display(101);
		// Offset 0 is a fresh load, so the no-more flag is reset.
		if (offset == 0) {
			mHasNoMore = false;
		}

		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("artisan_id", mArtisianID);
		paramMap.put("offset", "" + offset);
		paramMap.put("size", "" + ONE_PAGE_SIZE);
		// Score is sent only when mCommentType is non-empty; both tabs set it to null.
		if (!TextUtils.isEmpty(mCommentType)) {
			paramMap.put("score", mCommentType);
		}
		paramMap.put("format", format);

		HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.GET_COMMENT_LIST_URL, paramMap, this, new HttpConnection.OnConnectionListener() {

			@Override
			public void onSucceed(Object result) {

				if (result == null || "" == result) {
					finishLoadingWithEmpty();
					mLoadingDialog.dismiss();
				} else {
					// The same result map is read here for the integer count and below for the
					// comment list.
					HashMap<String, Integer> artisan = (HashMap<String, Integer>) result;
					if(isFirst){
						 mPic = artisan.get("num_pic");
						mCommentPic.setText("有图("+mPic+")");
						isFirst=false;
					}
					ArrayList<HashMap<String, Object>> items = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) result).get("comment");
					if (items != null && items.size() > 0) {

						// The first page replaces the list; later pages append to it.
						if (offset == 0) {
							itemList.clear();
						}
						for (HashMap<String, Object> item : items) {
							PPComment itemObj = new PPComment();
							itemObj = PPDataProvider.getCommentObject(item);
							itemList.add(itemObj);
						}
						mAdapter.setItems(itemList);
						mAdapter.notifyDataSetChanged();
						finishLoading();

					} else if ((items == null || items.size() == 0) && offset == 0) {
						finishLoadingWithEmpty();
					} else {
						//没有更多数据时，不再显示正在加载更多
						if (itemList.size() == 0) {
							// For an empty later page, an empty list shows the empty state;
							// otherwise the no-more flag is set so loading more stops.
							finishLoadingWithEmpty();
						}else{
							mHasNoMore = true;
							finishLoading();
						}

					}
					mLoadingDialog.dismiss();
				}
			}

			@Override
			public void onFail(String errorMsg, int errorCode) {
				// For error code 99, the only visible change is dismissing the dialog.
				if(errorCode != 99 ){
					// If data is already shown, the list is kept and a toast is shown instead of
					// the error state.
					if (itemList.size() != 0) {
						finishLoading();
						Util.displayToastShort(MLYCommentsActivity.this, getString(R.string.network_error));
					} else {
						finishLoadingWithError();
					}
				}
				mLoadingDialog.dismiss();
			}

		});



	}


	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Clicking the tab that is already selected does nothing.
			if (mCurrentComment != view) {
				mCurrentComment.setSelected(false);
				mCurrentComment = (TextView) view;
				mCurrentComment.setSelected(true);
				format="0";
				switch (view.getId()) {
					case R.id.comment_total:
						ul_fm.setCurrentItem(0);
						mCommentType = null;
						break;
					case R.id.comment_pic:
						ul_fm.setCurrentItem(1);
						mCommentType = null;
						format="1";
						break;

				}

				// Hands off to the base class loadAgain with the new format in place.
				loadAgain();

			}
		}
	};
}
