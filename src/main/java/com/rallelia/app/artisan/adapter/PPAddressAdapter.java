/*
 * Binds a list of addresses to recycled row views. Rows with a non-zero is_default get a colored
 * label in front of the address text, and only the row whose address_id matches the current
 * address shows its check image. Deleting a row goes through performDismiss, which shrinks the row
 * with a height animation in collapse. When that animation ends, the item is removed and the row's
 * ViewHolder is flagged so getView inflates a fresh row instead of reusing the collapsed one.
 * collapse takes its duration from the platform short animation time that getView last read.
 */
package com.rallelia.app.artisan.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.PPAddress;

import java.util.ArrayList;

public class PPAddressAdapter extends PPBaseAdapter {
    private ArrayList<PPAddress> mItems = null;
    private LayoutInflater mInflater = null;
    private boolean mJustSelect = false;
    private PPAddress mCurrentAddress = null;
    private long mAnimationTime;
    private final Context mContext;

    public PPAddressAdapter(Context context, boolean justSelect) {
        mJustSelect = justSelect;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setJustSelect(boolean justSelect) {
        mJustSelect = justSelect;
    }

    public void setCurrentAddress(PPAddress address) {
        mCurrentAddress = address;
    }

    @Override
    public void setItems(ArrayList items) {
        mItems = items;
        notifyDataSetChanged();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
        // Stored here because collapse has no other source for its duration.
        mAnimationTime = mContext.getResources().getInteger(android.R.integer.config_shortAnimTime);
        // a view collapsed by performDismiss must not be reused
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_listview_item_address, parent, false);
            setViewHolder(convertView);
        } else {
            // mNeedInflate is set only in performDismiss's end callback, and every holder made by
            // setViewHolder starts with it cleared.
            if (((ViewHolder)convertView.getTag()).mNeedInflate) {
                convertView = mInflater.inflate(R.layout.layout_listview_item_address, parent, false);
                setViewHolder(convertView);
            }
        }
		holder = (ViewHolder) convertView.getTag();
		PPAddress item = mItems.get(position);
		// is_default must be an integer string. Any non-zero value, such as "1", selects the
		// prefixed text built with Html.fromHtml.
		int is_default = Integer.parseInt(item.is_default);
		if (is_default != 0) {
			holder.mAddressTextView.setText(Html
					.fromHtml("<font color='#1BB7AC'>[默认地址] </font>"
							+ item.detailAddress()));
		} else {
			holder.mAddressTextView.setText(item.detailAddress());
		}
		// do not display marks
		holder.mImageView.setVisibility(View.GONE);
		// With no current address the check image stays hidden on every row. Otherwise only rows
		// whose address_id equals the current one show it.
		if (mCurrentAddress != null) {
			if (item.address_id.equals(mCurrentAddress.address_id)) {
				holder.mImageView.setVisibility(View.VISIBLE);
			}
		} else {
			holder.mImageView.setVisibility(View.GONE);
		}
        return convertView;
    }

    @Override
    public ArrayList getItems() {
        return mItems;
    }

    /**
     * Handle delete address
     * @param index
     * @param v
     */
    public void performDismiss(final int index, final View v) {
        // The item at index is removed only when the animation ends, so index must still point at
        // the same item then. v must be a row whose tag is a ViewHolder from setViewHolder.
        Animation.AnimationListener listener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mItems.remove(index);
				((ViewHolder)v.getTag()).mNeedInflate = true;
				PPAddressAdapter.this.notifyDataSetChanged();
			}
		};
		collapse(v,listener);
    }
    
    private void collapse(final View v, Animation.AnimationListener listener) {
		// Captured once, so every frame shrinks from the same starting height.
		final int initialHeight = v.getMeasuredHeight();
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
                // The last frame hides the view instead of setting its height to 0. Earlier frames
                // lower the height linearly: initialHeight 200 at interpolatedTime 0.25 gives 200
                // - 50 = 150.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
			}
			@Override
			public boolean willChangeBounds() {
				// Tells the animation system that the view's bounds change on each frame.
				return true;
			}
		};
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
		anim.setDuration(mAnimationTime);
		v.startAnimation(anim);
	}
	
    /**
     * reset the convertView
     * @param convertView
     */
    private void setViewHolder(View convertView) {
		// Runs for every new inflation, so each fresh row has its own ViewHolder as its tag, with
		// mNeedInflate false.
		ViewHolder holder;
		holder = new ViewHolder();
		holder.mAddressTextView = (TextView)convertView.findViewById(R.id.address);
		holder.mImageView = (ImageView)convertView.findViewById(R.id.image_selected);
		holder.mNeedInflate = false;
		holder.setClickListener();
		convertView.setTag(holder);
    }

    private class ViewHolder  {
        TextView mAddressTextView;
        ImageView mImageView;
        boolean mNeedInflate;

        public void setClickListener() {
        }
    }
}
