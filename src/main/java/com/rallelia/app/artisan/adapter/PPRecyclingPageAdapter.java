/*
 * Feeds a view pager with images from a list of URIs. In infinite-loop mode, which is on by
 * default, it reports a huge page count so the user can keep swiping, and maps each page back to a
 * URI with a modulo. Pages are PPImageView instances reused through a holder, which also attaches
 * a click handler that reports the holder's banner to a registered listener.
 */
package com.rallelia.app.artisan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.PPBanners;
import com.rallelia.app.artisan.ui.PPImageView;
import com.rallelia.app.artisan.util.ImageCacheUtil;

import java.util.List;

public class PPRecyclingPageAdapter extends RecyclingPagerAdapter {

	public interface OnBannerClickListener
	{
		public void onClick(PPBanners mBanner);
	}


    private Context context;
    private List<String> mUris = null;
    private int size;
    private boolean isInfiniteLoop;
    private OnBannerClickListener mBannerClickListener = null;

    public OnBannerClickListener getBannerClickListener() {
		return mBannerClickListener;
	}

	public void setBannerClickListener(OnBannerClickListener mClickListener) {
		this.mBannerClickListener = mClickListener;
	}

	public PPRecyclingPageAdapter(Context context, List<String> uris) {
        this.context = context;
        this.mUris = uris;
        // The size is captured once, so later changes to the list are not seen by getPosition. It
        // must be non-zero while infinite looping is on, because getPosition divides by it.
        this.size = uris.size();
        isInfiniteLoop = true;
    }

    @Override
    public int getCount() {
        // Infinite loop
    	return isInfiniteLoop ? Integer.MAX_VALUE : mUris.size();
    }
/**
 * get really position
 */
    public int getPosition(int position) {
    	// For example, with 4 URIs, page 10 maps to index 2.
    	return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        // A new page view gets its click handler once, here; recycled views keep the one they
        // already have.
        if (view == null) {
            holder = new ViewHolder();
            view = new PPImageView(context);
            holder.mImageView = (ImageView)view;
            holder.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setTag(holder);
			holder.setOnClickListener();
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String uri = mUris.get(getPosition(position));
        ImageCacheUtil.getInstance().displayImage(holder.mImageView, uri, 
        		ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default,
        				R.drawable.img_loading_default,
        				R.drawable.img_loading_default));
        return view;
    }


    private class ViewHolder {
        ImageView mImageView;
		PPBanners mBanner;
        public void setOnClickListener()
		{
			if (mImageView != null) {
				mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click is forwarded only when both a banner and a listener are set;
						// otherwise it is ignored.
						if (mBanner != null && mBannerClickListener != null)
						{
							mBannerClickListener.onClick(mBanner);
						}
					}
				});
			}
		}
    }

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public PPRecyclingPageAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}
}
