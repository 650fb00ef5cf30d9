/*
 * Supplies image pages for a banner pager, loading each banner's image through the shared image
 * cache and passing taps to an optional OnBannerClickListener. The constructor turns infinite
 * looping on. In that mode getCount reports Integer.MAX_VALUE and getPosition folds any page index
 * back into the banner list with a modulo, so the pager scrolls without an end. A single banner
 * gets exactly one page. The cached size must match mBanners, so lists are replaced only through
 * the constructor or setBanners.
 */
package com.rallelia.app.artisan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.PPBanners;
import com.rallelia.app.artisan.util.ImageCacheUtil;

import java.util.ArrayList;

public class PPBannerAdapter extends RecyclingPagerAdapter {

    private ArrayList<PPBanners> mBanners = null;
    private OnBannerClickListener mBannerClickListener = null;
    private Context context;
    private  boolean isInfiniteLoop;

    /**
     * Copy of mBanners.size() used by getPosition. The constructor and setBanners both read it
     * from the list passed in, so that list must not be null.
     */
    private int size;

    public OnBannerClickListener getBannerClickListener() {
        return mBannerClickListener;
    }

    public void setBannerClickListener(OnBannerClickListener mClickListener) {
        this.mBannerClickListener = mClickListener;
    }

    public PPBannerAdapter(Context context, ArrayList<PPBanners> banners) {
        this.context = context;
        this.mBanners = banners;
        this.size = banners.size();
        isInfiniteLoop = true;
    }

    public void setBanners(ArrayList<PPBanners> banners) {
        mBanners = banners;
        size = banners.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty list gives 0 pages and one banner gives 1, so it cannot loop. Otherwise the
        // count is Integer.MAX_VALUE when looping, or the list size when not.
        return mBanners.size() > 0 ? (mBanners.size() == 1 ? 1 : (isInfiniteLoop ? Integer.MAX_VALUE : mBanners.size())) : 0;
    }

    /**
     * get really position
     * @param position
     * @return
     */
    public int getPosition(int position) {
        // With 3 banners, page 7 maps to 7 % 3 = 1. With looping off the page index is used as is.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            ImageView imageView = new ImageView(context);
            view = imageView;
            holder.mImageView = imageView;
            holder.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if(mBanners!=null){
            // The holder keeps the bound banner, so the click listener reports whichever banner
            // the page shows at tap time.
            PPBanners banner = mBanners.get(getPosition(position));
            holder.mBanner = banner;
            ImageCacheUtil.getInstance().displayImage(holder.mImageView,
                    banner.img_path, ImageCacheUtil.getInstance().getDisplayConfig(
                            R.drawable.img_loading_default,
                            R.drawable.img_loading_default,
                            R.drawable.img_loading_default));
            holder.setOnClickListener();
        }else
            ImageCacheUtil.getInstance().displayImage(holder.mImageView,null, ImageCacheUtil.getInstance().getDisplayConfig(
                    R.drawable.img_loading_default,
                    R.drawable.img_loading_default,
                    R.drawable.img_loading_default));
        return view;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this for chaining. getCount reads the flag each time the pager asks.
     */
    public PPBannerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private class ViewHolder {
        ImageView mImageView;
        PPBanners mBanner;

        public void setOnClickListener() {
            if(mImageView != null) {
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads mBanner at click time, not when the listener was created, so a
                        // recycled page reports its current banner.
                        if(mBanner != null && mBannerClickListener != null) {
                            mBannerClickListener.onClick(mBanner);
                        }
                    }
                });
            }
        }
    }

    public static interface OnBannerClickListener {
        public void onClick(PPBanners banner);
    }
}
