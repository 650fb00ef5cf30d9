/*
 * Fills comment rows with the author's avatar and name, rating, time, text and up to three photo
 * thumbnails. Tapping a thumbnail opens a full-screen image browser. Thumbnail height is computed
 * from the screen width when a row is first inflated, and rows are recycled through a ViewHolder
 * kept in the view tag. Each thumbnail's tag holds the comment's whole photo list, which onClick
 * passes to showImagerIntent together with the tapped slot (0, 1 or 2). The context given to the
 * constructor must be an Activity, since it is cast to one in order to start that browser.
 */
package com.rallelia.app.artisan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYImagerBrowserActivity;
import com.rallelia.app.artisan.bean.PPComment;
import com.rallelia.app.artisan.ui.RoundImageView;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;

public class PPCommentAdapter extends PPBaseAdapter implements View.OnClickListener {

    private Context mContext = null;
    private Activity mActivity = null;
    private LayoutInflater mInflater = null;
    private ArrayList<PPComment> mItems = null;
    /**
     * Maximum number of visible lines of comment text when the adapter is built with limit true.
     * Longer text is cut off with an ellipsis at the end.
     */
    private int Lines = 3;
    private boolean mLimit = false;
    /**
     * Screen width in pixels, read once in the constructor and used to size the thumbnails.
     */
    private int width;
    private int height;

    public PPCommentAdapter(Context context, boolean limit) {
        mContext = context;
        mLimit = limit;
        mActivity = (Activity) context;
        width = Util.getScreenWidth(mContext);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void setItems(ArrayList items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public ArrayList getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a recycled view from any position fits any other.
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_listview_item_comment, parent, false);
            holder.mUserLogo = (RoundImageView) convertView.findViewById(R.id.user_logo);
            holder.view = convertView.findViewById(R.id.view);
            holder.mUsername = (TextView) convertView.findViewById(R.id.user_name);
            holder.mCommentDesc = (TextView) convertView.findViewById(R.id.content);
            holder.mCommentTime = (TextView) convertView.findViewById(R.id.time);
            holder.imageview_one = (ImageView) convertView.findViewById(R.id.imageview_one);
            holder.imageview_two = (ImageView) convertView.findViewById(R.id.imageview_two);
            holder.imageview_three = (ImageView) convertView.findViewById(R.id.imageview_three);
            holder.mRatingbar = (RatingBar) convertView.findViewById(R.id.user_ratingbar);
            holder.mUserLogo.setRectAdius(Util.dp2px(mContext, 31));
            //获取获取图片的高度
            height = (width - Util.dp2px(mContext, 81)) / 3;
            // The three thumbnails share the width left after subtracting 81dp. For example, a
            // 1080px screen at density 3 gives (1080 - 243) / 3 = 279px each. Only the height is
            // set here; the width comes from the layout.
            ViewGroup.LayoutParams linearParams = holder.imageview_one.getLayoutParams();
            linearParams.height = height;
            holder.imageview_one.setLayoutParams(linearParams);
            // imageview_two keeps its own LayoutParams object. The cast needs a LinearLayout parent.
            LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) holder.imageview_two.getLayoutParams();
            linearParams2.height = height;
            holder.imageview_two.setLayoutParams(linearParams2);
            LinearLayout.LayoutParams linearParams3 = (LinearLayout.LayoutParams) holder.imageview_three.getLayoutParams();
            linearParams3.height = height;
            holder.imageview_three.setLayoutParams(linearParams3);
            // Applied once at inflation, so every row this adapter makes follows the same line
            // limit.
            if (mLimit) {
                holder.mCommentDesc.setMaxLines(Lines);
                holder.mCommentDesc.setEllipsize(TextUtils.TruncateAt.END);
            }

            // The adapter itself handles all three clicks and tells them apart by view id in
            // onClick.
            holder.imageview_one.setOnClickListener(this);
            holder.imageview_two.setOnClickListener(this);
            holder.imageview_three.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PPComment item = mItems.get(position);
        // The avatar is reloaded only when its URL differs from the one last loaded into this
        // recycled view, which is kept in the view's tag.
        if (!item.avatar.equals(holder.mUserLogo.getTag())) {
            holder.mUserLogo.setTag(item.avatar);
            ImageCacheUtil.getInstance().displayImage(holder.mUserLogo, item.avatar, ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.default_avatar, R.drawable.default_avatar, R.drawable.default_avatar));
        }
        // Falls back to the mobile number when the nickname is empty or null.
        if ("".equals(item.nickname) || null == item.nickname) {
            holder.mUsername.setText(item.mobile);
        } else {
            holder.mUsername.setText(item.nickname);
        }
        if (null != item.content && !"".equals(item.content)) {
            holder.mCommentDesc.setVisibility(View.VISIBLE);
            holder.mCommentDesc.setText(item.content);
        } else {
            holder.mCommentDesc.setVisibility(View.GONE);
        }
        holder.mCommentTime.setText(item.created_ts);
        // The view with id view is hidden only when the list holds exactly one comment.
        if (mItems.size() == 1) {
            holder.view.setVisibility(View.GONE);
        } else {
            holder.view.setVisibility(View.VISIBLE);
        }
        // comment_star must parse as a float. For example, "4.5" sets a rating of 4.5.
        float star = Float.parseFloat(item.comment_star);
        holder.mRatingbar.setRating(star);
        // Slots after the last photo become INVISIBLE, so the visible thumbnails keep their size
        // and place. With no photo list, all three are GONE and take no space.
        if (item.photos != null) {
            if (item.photos.size() == 3) {
                holder.imageview_one.setVisibility(View.VISIBLE);
                holder.imageview_two.setVisibility(View.VISIBLE);
                holder.imageview_three.setVisibility(View.VISIBLE);

                // The tag carries the full list, so a tap on any slot can open the browser at that
                // slot's photo.
                holder.imageview_one.setTag(item.photos);
                setImageCallback(holder.imageview_one, item.photos.get(0));
                holder.imageview_two.setTag(item.photos);
                setImageCallback(holder.imageview_two, item.photos.get(1));
                holder.imageview_three.setTag(item.photos);
                setImageCallback(holder.imageview_three, item.photos.get(2));

            } else if (item.photos.size() == 2) {
                holder.imageview_one.setVisibility(View.VISIBLE);
                holder.imageview_two.setVisibility(View.VISIBLE);
                holder.imageview_three.setVisibility(View.INVISIBLE);

                holder.imageview_one.setTag(item.photos);
                setImageCallback(holder.imageview_one, item.photos.get(0));
                holder.imageview_two.setTag(item.photos);
                setImageCallback(holder.imageview_two, item.photos.get(1));
                holder.imageview_three.setVisibility(View.INVISIBLE);

            } else if (item.photos.size() == 1) {
                holder.imageview_one.setVisibility(View.VISIBLE);
                holder.imageview_two.setVisibility(View.INVISIBLE);
                holder.imageview_three.setVisibility(View.INVISIBLE);
                holder.imageview_one.setTag(item.photos);
                setImageCallback(holder.imageview_one, item.photos.get(0));
            }
        } else {
            holder.imageview_one.setVisibility(View.GONE);
            holder.imageview_two.setVisibility(View.GONE);
            holder.imageview_three.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The photo list is serialized into the Bundle and the position is sent as a string, such as
     * "2" for the third slot. The browser then opens with a zoom-in transition.
     */
    private void showImagerIntent(View view, int position) {
        ArrayList<String> mPhotos = (ArrayList<String>) view.getTag();
        Intent intent = new Intent(mActivity, MLYImagerBrowserActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("photos", mPhotos);
        data.putString("position", position + "");
        intent.putExtras(data);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
    }

    /**
     * Requests the image from the shared cache, passing the same loading drawable for all three
     * display-config slots.
     */
    private void setImageCallback(ImageView view, String path) {
        if (!path.equals(view.getTag())) {
            ImageCacheUtil.getInstance().displayImage(view, path, ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default, R.drawable.img_loading_default, R.drawable.img_loading_default));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the three thumbnail ids are handled. The index passed is that slot's position in
        // the photo list.
        switch (view.getId()) {
            case R.id.imageview_one:
                showImagerIntent(view, 0);
                break;
            case R.id.imageview_two:
                showImagerIntent(view, 1);
                break;
            case R.id.imageview_three:
                showImagerIntent(view, 2);
                break;
            default:
                break;
        }
    }

	class ViewHolder {
		public View view;
		RoundImageView mUserLogo;
		TextView mUsername;
		TextView mCommentTime;
		TextView mCommentDesc;
		ImageView imageview_one;
		ImageView imageview_two;
		ImageView imageview_three;
		RatingBar mRatingbar;
	}
}
