/*
 * Shows one artisan's profile and a paged list of comments left for that artisan. The artisan
 * comes in as a Serializable "artisan" extra. It fills the logo, the name, and a list header with
 * the description and up to three photos. It then asks the server for the first page of comments
 * after a short delay. Each page is added to a shared list that the adapter shows, and offset 0
 * starts the list over. The rank button passes the same artisan on to PPSafeAuthenActivity.
 */
package com.rallelia.app.artisan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.adapter.PPCommentAdapter;
import com.rallelia.app.artisan.bean.PPComment;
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 技师详情及评论列表
 */
@EActivity(R.layout.layout_activity_nail_authen)
public class PPNailAuthenActivity extends PPBaseActivity {
	@ViewById(R.id.nail_logo)
	RoundImageView mNailLogo ;
	@ViewById(R.id.nail_name)
	TextView mNailName ;
	
	/**
	 * These header views are assigned only in getHeader. afterViews writes to them, so getHeader
	 * must already have run.
	 */
	private View mHeader = null ;
	private TextView mNailDesc = null ;
	private RoundImageView mNailImage1 = null ;
	private RoundImageView mNailImage2 = null ;
	private RoundImageView mNailImage3 = null ;
	
	/**
	 * Used for the header content, as artisan_id in every comment request, and passed on when the
	 * rank button is tapped.
	 */
	private PPNail mDetail = null ;
	/**
	 * Holds every comment loaded so far, across pages. It is cleared only when a request starts at
	 * offset 0.
	 */
	private ArrayList<PPComment> itemList = new ArrayList<PPComment>() ;
	/**
	 * Shared by all three photo views. A tap shows the tapped image full screen.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageView preImage = (ImageView)v ;
			ImageUtil.showImageFullscreen(preImage, getMySelf()) ;
		} 
	} ;
	
	@AfterViews
	void afterViews() {
		Bundle bundle = getIntent().getExtras();
		assert(bundle != null) ;
		mDetail = (PPNail)bundle.getSerializable("artisan") ;
		// Gives the logo a 76dp corner radius so it looks round.
		mNailLogo.setRectAdius(Util.dp2px(this, 76)) ;
		ImageCacheUtil.getInstance().displayImage(mNailLogo, 
				mDetail.avatar, ImageCacheUtil.getInstance().getDisplayConfig
				(R.drawable.default_avatar, R.drawable.default_avatar, R.drawable.default_avatar));
		mNailName.setText(mDetail.nickname) ;
		
		String desc = mDetail.des ;
		// An empty or null description is replaced by a fixed placeholder text.
		if (TextUtils.isEmpty(desc)) {
			desc = "亲亲的来了，却什么都没留下！" ;
		}
		mNailDesc.setText(desc) ;
		
		ArrayList<String> pList = mDetail.photos ;
		// Only the first three photos are shown, and any extra ones are ignored. For example, with
		// two photos, views 1 and 2 become visible and view 3 keeps its layout visibility.
		if (pList != null && pList.size() > 0) {
			mNailImage1.setRectAdius(Util.dp2px(this, 4)) ;			
			mNailImage2.setRectAdius(Util.dp2px(this, 4)) ;			
			mNailImage3.setRectAdius(Util.dp2px(this, 4)) ;
			
			mNailImage1.setOnClickListener(mListener) ;
			mNailImage2.setOnClickListener(mListener) ;
			mNailImage3.setOnClickListener(mListener) ;
			
			if (pList.size() >= 1) {
				mNailImage1.setVisibility(View.VISIBLE) ;
				this.setImage(mNailImage1, pList.get(0)) ;
			}
			if (pList.size() >= 2) {
				mNailImage2.setVisibility(View.VISIBLE) ;
				this.setImage(mNailImage2, pList.get(1)) ;
			}
			if (pList.size() >= 3) {
				mNailImage3.setVisibility(View.VISIBLE) ;
				this.setImage(mNailImage3, pList.get(2)) ;
			}
		}
		
		// The first comment page is requested on the main thread 150 ms after setup, starting from
		// the base class's mOffset.
		ThreadUtil.runInMainThread(this, new Runnable() {
			@Override
			public void run() {
				requestData(mOffset) ;
			}
		}, 150) ;
	}
	
	/**
	 * Uses the non-scaling display config for the photo views.
	 */
	private void setImage(ImageView preView, String preImageUrl) {
		DisplayImageOptions options = ImageCacheUtil.getInstance().getNoneScaleDisplayConfig() ;
		ImageCacheUtil.getInstance().displayImage(preView, preImageUrl, options) ;
	}
	
	@Click({R.id.nail_rank})
	void onClickListener(View view) {
		switch (view.getId()) {
		// Opens the certificate screen with the same artisan, under the same "artisan" key that
		// screen reads.
		case R.id.nail_rank:
			Bundle bundle = new Bundle() ;
			bundle.putSerializable("artisan", mDetail) ;
			showIntent(PPSafeAuthenActivity_.class, bundle) ;
			break ;
		default:
			break ;
		}
	}
	
	@Override
	protected View getHeader() {
		// Inflates the list header and keeps its child views so afterViews can fill them.
		mHeader = getLayoutInflater().inflate(R.layout.layout_activity_nail_authen_header, null); ;
		mNailDesc = (TextView)mHeader.findViewById(R.id.nail_desc) ;
		mNailImage1 = (RoundImageView)mHeader.findViewById(R.id.nail_image1) ;
		mNailImage2 = (RoundImageView)mHeader.findViewById(R.id.nail_image2) ;
		mNailImage3 = (RoundImageView)mHeader.findViewById(R.id.nail_image3) ;
		
		return mHeader ;
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return new PPCommentAdapter(this, false) ;
	}
	
	/**
	 * Loads one page of comments. Offset 0 first clears the list, resets the no-more flag and
	 * refreshes the adapter, so stale rows are not shown while the request runs.
	 */
	@Override
	protected void requestData(int offset) {
		if (offset == 0) {
			mHasNoMore = false ;
			itemList.clear() ;
			mAdapter.notifyDataSetChanged() ;
		}

		mLoadingDialog.display() ;
		HashMap<String, String> paramMap = new HashMap<String, String>() ;
		paramMap.put("artisan_id", mDetail.artisan_id) ;
		paramMap.put("offset", "" + offset) ;
		// The page size is ONE_PAGE_SIZE. The offset is sent as a decimal string.
		paramMap.put("size", "" + ONE_PAGE_SIZE) ;
		HttpConnection.postData(HttpConnection.SERVER_URL +
				HttpConnection.GET_COMMENT_LIST_URL, paramMap, this, new HttpConnection.OnConnectionListener(){
			@Override
			public void onSucceed(Object object) {
				mLoadingDialog.dismiss() ;
				// A non-empty reply is a map whose "comment" entry holds a list of maps. The
				// fields of each map are copied as strings into a PPComment.
				if (object != null && "" != object) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> templeItems = 
					(ArrayList<HashMap<String, Object>>)((HashMap
							<String, Object>)object).get("comment") ;
					if (templeItems != null && templeItems.size() > 0) {
						for (HashMap<String, Object> templeItem : templeItems) {
							PPComment itemObj = new PPComment() ;
							itemObj.comment_id = (String)templeItem.get("comment_id") ;
							itemObj.user_id = (String)templeItem.get("user_id") ;
							itemObj.mobile = (String)templeItem.get("mobile") ;
							itemObj.nickname = (String)templeItem.get("nickname") ;
							itemObj.avatar = (String)templeItem.get("avatar") ;
							itemObj.is_modified = (String)templeItem.get("is_modified") ;
							itemObj.content = (String)templeItem.get("content") ;
							itemObj.professional = (String)templeItem.get("professional") ;
							itemObj.communication = (String)templeItem.get("communication") ;
							itemObj.punctuality = (String)templeItem.get("punctuality") ;
							itemObj.score = (String)templeItem.get("score") ;
							itemObj.created_ts = (String)templeItem.get("created_ts") ;
							itemObj.content = (String)templeItem.get("content") ;
							itemObj.comment_star = (String)templeItem.get("comment_star") ;
							@SuppressWarnings("unchecked")
							ArrayList<String> photoList = (ArrayList<String>)templeItem.get("photo") ;
							// Photos are set only when the list has at least one entry. Otherwise
							// the PPComment keeps its default.
							if (photoList != null && photoList.size() > 0) {
								itemObj.photos = photoList ;
							}
							itemList.add(itemObj) ;
						}
						// The whole accumulated list is passed to the adapter, not just the new
						// page.
						mAdapter.setItems(itemList) ;
						finishLoading() ;
					} else {
						// An empty page ends paging. If nothing has been loaded at all, the offset
						// goes back to 0 and the loading views are reset. Otherwise loading
						// finishes with the rows already shown.
						if (itemList.size() == 0) {
							mHasNoMore = true ;
							mOffset = 0 ;
							resetLoadingViews() ;
						} else {
							mHasNoMore = true ;
							finishLoading() ;
						}
					}
				} else {
					// A null response is reported as an empty result.
					finishLoadingWithEmpty() ;
				}
			}
			@Override
			public void onFail(String errMsg, int errCode) {
				mLoadingDialog.dismiss() ;
				// The loading dialog is closed and the list shows its error state. Rows loaded
				// earlier stay.
				finishLoadingWithError() ;
			}
			
		}) ;
	}
}
