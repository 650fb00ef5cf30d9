/*
 * Fills a grid of artisan cards, each showing an avatar, up to three work thumbnails, a nickname
 * and a grade title. Card sizes are computed when a view is inflated, from the screen width read
 * in the constructor, so that two cards fit side by side and three thumbnails fit under each
 * avatar. Images are loaded through the shared ImageCacheUtil instance. The grade title is looked
 * up in the global Common.artisan_grading list by matching the item's grade against each filter's
 * label_id. getView also puts the position, the thumbnail list and the row view into view tags,
 * which nothing in this class reads back.
 */
package com.rallelia.app.artisan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.MLYFilter;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.ui.MLYMainGridView;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;

public class MLYArtisanMainAdapter extends PPBaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<PPNail> mItems = null;
    /**
     * Captured once in the constructor; the cell sizes in getView are derived from it and are
     * never recalculated.
     */
    private int screenWidth;
    private MLYMainGridView mGridView;

    public MLYArtisanMainAdapter(Context context, MLYMainGridView gridView) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        screenWidth = Util.getScreenWidth(mContext);
        mGridView = gridView;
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
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        View itemView;
        View view;
        ImageView artisan_imageview;
        ImageView produt_imageview1;
        ImageView produt_imageview2;
        ImageView produt_imageview3;
        TextView name;
        TextView position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_artisan_gridview_item, parent, false);
            holder.itemView = convertView;
            holder.artisan_imageview = (ImageView) convertView.findViewById(R.id.artisan_imageview);
            holder.produt_imageview1 = (ImageView) convertView.findViewById(R.id.produt_imageview1);
            holder.produt_imageview2 = (ImageView) convertView.findViewById(R.id.produt_imageview2);
            holder.produt_imageview3 = (ImageView) convertView.findViewById(R.id.produt_imageview3);
            holder.view = (View) convertView.findViewById(R.id.view);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.position = (TextView) convertView.findViewById(R.id.position);

            // Two square cards per row, with 15dp taken off the width: on a 1080px screen where
            // dp2px(15) gives 45px, each side is (1080 - 45) / 2 = 517px.
            int artisanWidth = (screenWidth - Util.dp2px(mContext, 15)) / 2;
            RelativeLayout.LayoutParams artisanparams = new RelativeLayout.LayoutParams(
                    artisanWidth, artisanWidth);
            // Three square thumbnails share the card width less 8dp, using integer division: (517
            // - 24) / 3 = 164px when dp2px(8) gives 24px.
            int produtWidth = (artisanWidth - Util.dp2px(mContext, 8)) / 3;
            LinearLayout.LayoutParams produtparams = new LinearLayout.LayoutParams(produtWidth,
                    produtWidth);
            // Sizes are set only when a view is first inflated and recycled views keep them, which
            // holds because screenWidth never changes after construction.
            holder.view.setLayoutParams(artisanparams);
            holder.artisan_imageview.setLayoutParams(artisanparams);
            holder.produt_imageview1.setLayoutParams(produtparams);
            holder.produt_imageview2.setLayoutParams(produtparams);
            holder.produt_imageview3.setLayoutParams(produtparams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PPNail nail = mItems.get(position);

        // The same placeholder drawable is passed for all three drawable arguments of the display
        // config.
        ImageCacheUtil.getInstance().displayImage(holder.artisan_imageview, nail.avatar,
                ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default,
                        R.drawable.img_loading_default, R.drawable.img_loading_default));

        // The thumbnail count follows the list size: URLs from index 0 upward go to the thumbnails
        // from left to right. Unused slots are set INVISIBLE rather than GONE, so they keep their
        // space and the card layout stays aligned.
        if (nail.imgs != null) {
            if (nail.imgs.size() == 3) {
                holder.produt_imageview1.setVisibility(View.VISIBLE);
                holder.produt_imageview2.setVisibility(View.VISIBLE);
                holder.produt_imageview3.setVisibility(View.VISIBLE);

                holder.produt_imageview1.setTag(nail.imgs);
                loadImg(holder.produt_imageview1, nail.imgs.get(0));

                holder.produt_imageview2.setTag(nail.imgs);
                loadImg(holder.produt_imageview2, nail.imgs.get(1));

                holder.produt_imageview3.setTag(nail.imgs);
                loadImg(holder.produt_imageview3, nail.imgs.get(2));

            } else if (nail.imgs.size() == 2) {
                holder.produt_imageview1.setVisibility(View.VISIBLE);
                holder.produt_imageview2.setVisibility(View.VISIBLE);
                holder.produt_imageview3.setVisibility(View.INVISIBLE);

                holder.produt_imageview1.setTag(nail.imgs);
                loadImg(holder.produt_imageview1, nail.imgs.get(0));
                holder.produt_imageview2.setTag(nail.imgs);
                loadImg(holder.produt_imageview2, nail.imgs.get(1));
                holder.produt_imageview3.setVisibility(View.INVISIBLE);
            } else if (nail.imgs.size() == 1) {
                holder.produt_imageview1.setVisibility(View.VISIBLE);
                holder.produt_imageview2.setVisibility(View.INVISIBLE);
                holder.produt_imageview3.setVisibility(View.INVISIBLE);

                holder.produt_imageview1.setTag(nail.imgs);
                loadImg(holder.produt_imageview1, nail.imgs.get(0));
            }
            // The avatar's tag records whether the item had a thumbnail list: false here, and true
            // in the branch where imgs is null.
            holder.position.setTag(position);
            holder.artisan_imageview.setTag(false);
        } else {
            holder.produt_imageview1.setVisibility(View.INVISIBLE);
            holder.produt_imageview2.setVisibility(View.INVISIBLE);
            holder.produt_imageview3.setVisibility(View.INVISIBLE);
            holder.position.setTag(position);
            holder.artisan_imageview.setTag(true);
        }
        holder.name.setTag(convertView);
        holder.name.setText(nail.nickname);

        // The grade is skipped both when it is null and when it holds the four-letter string
        // "null".
        if (nail.grade != null && !nail.grade.equals("null")) {

            if (Common.artisan_grading != null && Common.artisan_grading.size() > 0) {
                // The loop does not stop at a match, so if several filters share the grade's
                // label_id the last one sets the text; the title is the label name followed by a
                // fixed suffix.
                for (MLYFilter filter : Common.artisan_grading) {
                    if (filter.label_id.equals(nail.grade)) {
                        holder.position.setText(filter.label_name + "设计师");
                    }
                }
            }

        }
        return convertView;
    }

    /**
     * Wraps displayImage with the same placeholder config used for the avatar, so all four images
     * on a card load the same way.
     */
    private void loadImg(final ImageView imageView, String url) {

        ImageCacheUtil.getInstance().displayImage(imageView, url,
                ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default,
                        R.drawable.img_loading_default, R.drawable.img_loading_default));
    }

}
