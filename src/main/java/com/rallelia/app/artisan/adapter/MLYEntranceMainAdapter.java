/*
 * Binds banner entries to grid cells that each show one rounded image, loaded through
 * ImageCacheLocalUtil from the entry's img_path. The cell size is computed once in the constructor
 * from the screen width, so every cell has the same fixed 9:4 width-to-height shape.
 */
package com.rallelia.app.artisan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.PPBanners;
import com.rallelia.app.artisan.ui.RoundImageView;
import com.rallelia.app.artisan.util.ImageCacheLocalUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;

public class MLYEntranceMainAdapter extends PPBaseAdapter{
    private Context mContext;
    private ArrayList<PPBanners> mItems = null;
    private LayoutInflater mInflater;
    private int entranceViewWidth;
    private int entranceViewHeight;
    public MLYEntranceMainAdapter(Context context){
        mContext = context;
	mInflater = LayoutInflater.from(context);
        int screeenWidht = Util.getScreenWidth(mContext);
        // The width left after subtracting 15dp is cut into eighteenths with integer division;
        // height takes four of them and width nine. For example, a 1080-pixel screen where 15dp is
        // 45 pixels gives 1035 / 18 = 57, so cells are 228 high and 513 wide.
        entranceViewHeight = ((screeenWidht - Util.dp2px(mContext, 15.0f)) / 18)*4;
        entranceViewWidth = ((screeenWidht - Util.dp2px(mContext, 15.0f)) / 18)*9;
    }
    @Override
    public void setItems(ArrayList mItems) {
        this.mItems = mItems;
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
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
            return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_entrance_gridview_item, parent, false);
            holder.mImageView = (RoundImageView) convertView.findViewById(R.id.imageview);
            // Size, top margin and corner radius are applied only when a cell is inflated;
            // recycled cells keep what they were given then.
            RelativeLayout.LayoutParams entranceparams = new RelativeLayout.LayoutParams(entranceViewWidth,entranceViewHeight);
            entranceparams.setMargins(0, Util.dp2px(mContext, 5), 0, 0);
            holder.mImageView.setLayoutParams(entranceparams);
            holder.mImageView.setRectAdius(5.0f);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        PPBanners entraccne = mItems.get(position);
        // The banner object itself becomes the image view's tag, so any code holding the view can
        // recover which banner it shows.
        holder.mImageView.setTag(entraccne);
        // Runs on every bind, recycled cells included, so a reused view is pointed at the current
        // banner's path.
        ImageCacheLocalUtil.getInstance().displayImage(holder.mImageView, entraccne.img_path, ImageCacheLocalUtil.getInstance().getDisplayConfig( R.drawable.img_loading_default, R.drawable.img_loading_default, R.drawable.img_loading_default ) );
        return convertView;
    }
    private class ViewHolder{
        RoundImageView mImageView;
        
    }
}
