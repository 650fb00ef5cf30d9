/*
 * Shows an artisan's profile, passed in as a serialized PPNail under "artisan", and a paged list
 * of comments about them fetched from the server. onCreate binds the main views in initView, then
 * afterViews fills the avatar, nickname, description and up to three photos. afterViews uses the
 * header views that getHeader assigns, so getHeader must have run before it. requestData posts
 * artisan_id, offset and size and appends each page to itemList, which is handed whole to the
 * adapter. The rank button passes the same PPNail on to MLYSafeAuthenActivity.
 */
package com.rallelia.app.artisan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.adapter.PPCommentAdapter;
import com.rallelia.app.artisan.bean.PPComment;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.ui.RoundImageView;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.ImageUtil;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class MLYNailAuthenActivity extends MLYBaseActivity {

    TextView mNailName;
    RoundImageView mNailLogo;
    Button mButtonNailRank;

    private View mHeader = null;
    private TextView mNailDesc = null;
    private RoundImageView mNailImage1 = null;
    private RoundImageView mNailImage2 = null;
    private RoundImageView mNailImage3 = null;

    /**
     * Artisan read from the intent extras in afterViews; requestData reads its artisan_id and the
     * rank button forwards it.
     */
    private PPNail mDetail = null;
    /**
     * Comments gathered across pages in server order; cleared only when requestData runs with
     * offset 0.
     */
    private ArrayList<PPComment> itemList = new ArrayList<PPComment>();

    // Shows a tapped photo full screen
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cast holds because afterViews attaches this listener only to the three photo
            // views, which setImage also accepts as ImageView.
            ImageView imageView = (ImageView) view;
            ImageUtil.showImageFullscreen(imageView, getMySelf());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_nail_authen);
        // initView must run first, since afterViews writes into mNailLogo and mNailName.
        initView();
        afterViews();
    }

    private void initView() {
        mNailName = (TextView) findViewById(R.id.nail_name);
        mNailLogo = (RoundImageView) findViewById(R.id.nail_logo);
        mButtonNailRank = (Button) findViewById(R.id.nail_rank);
        mButtonNailRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Sent under the same "artisan" key that MLYSafeAuthenActivity reads back in its
                // afterViews.
                bundle.putSerializable("artisan", mDetail);
                showIntent(MLYSafeAuthenActivity.class, bundle);
            }
        });
    }

    private void afterViews() {
        final Bundle bundle = getIntent().getExtras();
        // The intent must carry extras holding a PPNail under "artisan"; nothing below handles its
        // absence.
        assert(bundle!=null);
        mDetail = (PPNail)bundle.getSerializable("artisan");

        // The 76 dp radius is converted to pixels so the rounding matches the screen density.
        mNailLogo.setRectAdius(Util.dp2px(this, 76));
        // default_avatar is given for all three drawable arguments, so one placeholder image
        // covers each of those cases.
        ImageCacheUtil.getInstance().displayImage(mNailLogo, mDetail.avatar,
                ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.default_avatar,
                        R.drawable.default_avatar, R.drawable.default_avatar));

        mNailName.setText(mDetail.nickname);
        String desc = mDetail.des;
        // TextUtils.isEmpty covers both null and "", so a missing description still gets the fixed
        // placeholder text.
        if(TextUtils.isEmpty(desc)){
            desc = "亲亲的来了，却什么都没留下！";
        }
        mNailDesc.setText(desc);

        ArrayList<String> photos = mDetail.photos;
        // Only the first three photos are used. With none, the photo views keep their layout
        // visibility and get no click listener; with two, only images 1 and 2 are shown and
        // filled.
        if(photos!=null && photos.size()>0){
            mNailImage1.setRectAdius(Util.dp2px(this, 4));
            mNailImage2.setRectAdius(Util.dp2px(this, 4));
            mNailImage3.setRectAdius(Util.dp2px(this, 4));
            mNailImage1.setOnClickListener(mListener);
            mNailImage2.setOnClickListener(mListener);
            mNailImage3.setOnClickListener(mListener);
            if(photos.size()>=1){
                mNailImage1.setVisibility(View.VISIBLE);
                setImage(mNailImage1,photos.get(0));
            }
            if(photos.size()>=2){
                mNailImage2.setVisibility(View.VISIBLE);
                setImage(mNailImage2, photos.get(1));
            }
            if(photos.size()>=3){
                mNailImage3.setVisibility(View.VISIBLE);
                setImage(mNailImage3, photos.get(2));
            }
        }

        // The first page is posted to the main thread 150 ms later, starting from the base class's
        // mOffset.
        ThreadUtil.runInMainThread(this, new Runnable() {
            @Override
            public void run() {
                requestData(mOffset);
            }
        }, 150L);
    }

    private void setImage(ImageView view, String url){
        // Photos use the no-scale display config, while the avatar above uses a config with
        // placeholders.
        DisplayImageOptions displayConfig = ImageCacheUtil.getInstance().getNoneScaleDisplayConfig();
    	ImageCacheUtil.getInstance().displayImage(view, url, displayConfig);
    }

	@Override
	protected View getHeader() {
		//需要加头部信息
    	mHeader = getLayoutInflater().inflate(R.layout.layout_activity_nail_authen_header, null);
    	// These views come from the separately inflated header layout, not the content view, so
    	// they are found on mHeader rather than the activity.
    	mNailDesc = (TextView)mHeader.findViewById(R.id.nail_desc);
    	mNailImage1 = (RoundImageView) mHeader.findViewById(R.id.nail_image1);
    	mNailImage2 = (RoundImageView) mHeader.findViewById(R.id.nail_image2);
    	mNailImage3 = (RoundImageView) mHeader.findViewById(R.id.nail_image3);
        return mHeader;
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		// Comment rows are drawn by PPCommentAdapter; requestData passes it the full itemList
		// after each page.
		return new PPCommentAdapter(this, false);
	}

	@Override
	protected void requestData(final int offset) {
        // Offset 0 means a fresh load: clear the end-of-list flag and the old comments, and
        // refresh the list so stale rows vanish before the response arrives.
        if(offset == 0){
            mHasNoMore = false;
            itemList.clear();
            mAdapter.notifyDataSetChanged();
        }
        // Shown for every page; both callbacks dismiss it.
        mLoadingDialog.display();
		String requestURL = HttpConnection.SERVER_URL + HttpConnection.GET_COMMENT_LIST_URL;
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// Paging is by offset and size; the first request sends offset 0 with ONE_PAGE_SIZE.
		paramMap.put("artisan_id", mDetail.artisan_id); 
        paramMap.put("offset", ""+offset);
        paramMap.put("size", ""+ONE_PAGE_SIZE);                   
	    HttpConnection.postData
	        (requestURL, paramMap, this, new HttpConnection.OnConnectionListener() {
				@Override
				public void onSucceed(Object result) {
					mLoadingDialog.dismiss();
					// A null or empty-string result is treated as an empty response.
					if (result==null || ""==result) {
						finishLoadingWithEmpty();
					} else {
						HashMap<String, Object> resultMap = (HashMap<String, Object>)result;
						// Each map under "comment" becomes a PPComment through PPDataProvider and
						// is appended, so pages build up in order.
						ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>)resultMap.get("comment");
						if(dataList!=null && dataList.size()>0){
							for(HashMap<String, Object> dic : dataList){
								PPComment item = new PPComment();
								item = PPDataProvider.getCommentObject(dic);
                                itemList.add(item);
							}
                            mAdapter.setItems(itemList);
							finishLoading();
						} else {
                            // An empty page with nothing loaded sets the end flag, puts mOffset
                            // back to 0 and resets the loading views; after earlier pages it only
                            // marks the end of the list.
                            if(itemList.size()==0){
                                // 没有满足条件的结果
                                mHasNoMore = true;
                                mOffset = 0;
                                resetLoadingViews();
                            } else {
                                mHasNoMore = true;
                                finishLoading();
                            }
						}
					}
				}

				@Override
				public void onFail(String errorMsg, int errorCode) {
					mLoadingDialog.dismiss();
					// A failed page keeps the comments already shown and only switches the base
					// class into its error state.
					finishLoadingWithError();
				}
			});
	}
}
