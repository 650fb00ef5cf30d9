/*
 * Binds artisan entries to list rows showing an avatar, star rating, nickname, order count,
 * service and grade markers and, when present, a price. Rows use one of two layouts, chosen once
 * at construction. The new style adds up to three equal-height work images and a reservation
 * button. That button starts MLYEditOrderByDirectActivity for the row's artisan, or the sign-in
 * screen when Common.gUser is null. The grade label comes from looking up the entry's grade in the
 * shared Common.artisan_grading list, so its text depends on that list being filled before rows
 * are bound.
 */
package com.rallelia.app.artisan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.PPActivityManager;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.order.MLYEditOrderByDirectActivity;
import com.rallelia.app.artisan.bean.MLYFilter;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.ui.RoundImageView;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;

public class MLYNailAdapter extends PPBaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ArrayList<PPNail> mItems = null;
	/**
	 * Passed on as the order type when booking; stays null when the constructor receives null.
	 */
	private String mCategory = null;
        /**
         * Fixed for the adapter's life, so every row uses the same layout and a recycled view
         * always carries the holder fields that layout provides.
         */
        private boolean mIsNewStyle;
        /**
         * The same object as mContext cast once, so the constructor throws ClassCastException
         * unless it is given an Activity.
         */
        private Activity mActivity;
        /**
         * Screen width in pixels, read once in the constructor; height is recomputed from it each
         * time a new-style row is inflated.
         */
        private int width;
        private int height;
	/**
	 * Constructor.
	 * 
	 * @param context
	 *            The caller activity.
	 */
	public MLYNailAdapter(Context context,String category,boolean isNewStyle) {
		mContext = context;
                mIsNewStyle = isNewStyle;
                mActivity = (Activity) mContext;
                width = Util.getScreenWidth(mContext);
                if(category != null){
                    mCategory = category;
                }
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
	public long getItemId(int i) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		// A single view type, which lets any recycled view be reused at any position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
                        // If a layout lacks one of the IDs looked up below, findViewById returns
                        // null; of the fields read later, only mNailDistance is checked for that.
                        if(mIsNewStyle){
                            convertView = mInflater.inflate(R.layout.layout_listview_item_meizhuang_nail, parent, false);
                        }else{
                            convertView = mInflater.inflate(R.layout.layout_listview_item_nail, parent, false);
                        }
			holder.mRatingBar = (RatingBar) convertView.findViewById(R.id.ratingbar_1);
			holder.mNailLogo = (RoundImageView) convertView.findViewById(R.id.nail_logo);
			holder.mGrade = (ImageView) convertView.findViewById(R.id.authen_superstar);
			holder.mNailName = (TextView) convertView.findViewById(R.id.nail_name);
			holder.mNailNumbers = (TextView) convertView.findViewById(R.id.nail_order_numbers);
                        holder.nail_grading = (TextView) convertView.findViewById(R.id.nail_grading);
                        holder.nail_line = convertView.findViewById(R.id.nail_line);
			holder.nail_service = (ImageView) convertView.findViewById(R.id.nail_service);
			holder.mNailDistance = (TextView) convertView.findViewById(R.id.nail_distance);
			holder.lineview = (ImageView) convertView.findViewById(R.id.lineview);
                        if(mIsNewStyle){
                            holder.imageview_one = (ImageView) convertView.findViewById(R.id.imageview_one);
                            holder.imageview_two = (ImageView) convertView.findViewById(R.id.imageview_two);
                            holder.imageview_three = (ImageView) convertView.findViewById(R.id.imageview_three);
                            holder.ll_image = (LinearLayout) convertView.findViewById(R.id.ll_image);
                            // 三张作品图等高，按屏幕宽度平分
                            height = (width-Util.dp2px(mContext, 118))/3;
                            // For example, a 1080-pixel screen where 118dp is 354 pixels gives
                            // (1080 - 354) / 3 = 242 pixels of height for each image; width is
                            // left to the layout.
                            android.view.ViewGroup.LayoutParams linearParams = holder.imageview_one.getLayoutParams();
                            linearParams.height = height;
                            holder.imageview_one.setLayoutParams(linearParams);
                           // These two casts require the images' parent to be a LinearLayout,
                           // while the first image uses the base LayoutParams type and needs no
                           // cast.
                           LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) holder.imageview_two.getLayoutParams();
                           linearParams1.height = height;
                            holder.imageview_two.setLayoutParams(linearParams1);
                           LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) holder.imageview_three.getLayoutParams();
                            linearParams2.height = height;
                            holder.imageview_three.setLayoutParams(linearParams2);
                            holder.btn_reservation = (TextView) convertView.findViewById(R.id.btn_reservation);
                        
                        }
			convertView.setTag(holder);
			// Applied once per inflated view; recycled views keep this radius.
			holder.mNailLogo.setRectAdius(Util.dp2px(mContext, 79));
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PPNail item = mItems.get(position);
		holder.mItem = item;
		// The avatar URL is kept as the view's tag, so a recycled view already showing the same
		// avatar skips a reload; item.avatar must not be null, since equals is called on it.
		if(!item.avatar.equals(holder.mNailLogo.getTag())){
			holder.mNailLogo.setTag(item.avatar);
			ImageCacheUtil.getInstance().displayImage(holder.mNailLogo, item.avatar, ImageCacheUtil.getInstance().getDisplayConfig( R.drawable.default_avatar, R.drawable.default_avatar, R.drawable.default_avatar ) );
		}
		// product_price is shown in the view named for distance. The string is parsed as a float
		// and truncated toward zero, so "88.9" shows as ￥88, while a non-numeric string throws
		// NumberFormatException.
		if(item.product_price == null){
			if(holder.mNailDistance != null){
				holder.mNailDistance.setVisibility(View.GONE);
			}
		}else{
			if(holder.mNailDistance != null){
				holder.mNailDistance.setText("￥"+(int)Float.parseFloat(item.product_price));
				holder.mNailDistance.setVisibility(View.VISIBLE);
			}
		}
                
		// star must parse as a float, or parseFloat throws; order_num is inserted as received.
		holder.mRatingBar.setRating(Float.parseFloat(item.star));
		holder.mNailName.setText(item.nickname);
		holder.mNailNumbers.setText("共接单" + item.order_num + "次");
                
                // Only the exact string "1" shows the service icon; null or any other value hides
                // it.
                if("1".equals(item.is_service)){
                    holder.nail_service.setVisibility(View.VISIBLE);
                }else{
                    holder.nail_service.setVisibility(View.GONE);
                }
                // The badge is hidden first, so it ends visible only when a matching grade label
                // is found below.
                holder.mGrade.setVisibility(View.GONE);
                // The literal string "null" counts as no grade, the same as a null reference.
                if(item.grade!=null&&(!item.grade.equals("null"))){
                    if(Common.artisan_grading!=null && Common.artisan_grading.size() > 0){
                        holder.nail_grading.setVisibility(View.GONE);
                        holder.nail_line.setVisibility(View.GONE);
                        // Label and divider are hidden before the search, so an unmatched grade
                        // shows neither; if several entries share the ID, the last match sets the
                        // text and badge.
                        for(MLYFilter mItem: Common.artisan_grading){
                            
                            if(mItem.label_id.equals(item.grade)){
                                holder.nail_grading.setText(mItem.label_name);
                                holder.nail_grading.setVisibility(View.VISIBLE);
                                holder.nail_line.setVisibility(View.VISIBLE);
                               // The badge appears only for one label name, compared by exact
                               // text.
                               if("明星".equals(mItem.label_name)){
                                   holder.mGrade.setVisibility(View.VISIBLE);
                               }else{
                                   holder.mGrade.setVisibility(View.GONE);
                               }
                            }
                        }
                    }else {
                        holder.nail_grading.setVisibility(View.GONE);
                        holder.nail_line.setVisibility(View.GONE);
                    }
                }else{
                    holder.nail_grading.setVisibility(View.GONE);
                    holder.nail_line.setVisibility(View.GONE);
                    
                }
                if(mIsNewStyle){
                    // A null image list hides all three views with GONE; otherwise one, two or
                    // three paths fill the slots from the left.
                    if(item.imgs!=null){
                       if(item.imgs.size() == 3){
                           holder.imageview_one.setVisibility(View.VISIBLE);
                            holder.imageview_two.setVisibility(View.VISIBLE);
                            holder.imageview_three.setVisibility(View.VISIBLE);
                            // Each image view is tagged with its row's whole path list.
                            holder.imageview_one.setTag(item.imgs);
                            loadImg(holder.imageview_one,item.imgs.get(0));
                            holder.imageview_two.setTag(item.imgs);
                            loadImg(holder.imageview_two,item.imgs.get(1));
                           holder.imageview_three.setTag(item.imgs);
                            loadImg(holder.imageview_three, item.imgs.get(2));
                        }
                       else if(item.imgs.size() == 2){
                             holder.imageview_one.setVisibility(View.VISIBLE);
                            holder.imageview_two.setVisibility(View.VISIBLE);
                           // INVISIBLE rather than GONE keeps the empty slot's space, so the shown
                           // images keep the size and place they have in a full row.
                           holder.imageview_three.setVisibility(View.INVISIBLE);
                            holder.imageview_one.setTag(item.imgs);
                            loadImg(holder.imageview_one,item.imgs.get(0));
                            holder.imageview_two.setTag(item.imgs);
                            loadImg(holder.imageview_two, item.imgs.get(1));
                            holder.imageview_three.setVisibility(View.INVISIBLE);
                        } 
                       else if(item.imgs.size() == 1){
                             holder.imageview_one.setVisibility(View.VISIBLE);
                           holder.imageview_two.setVisibility(View.INVISIBLE);
                            holder.imageview_three.setVisibility(View.INVISIBLE);
                            holder.imageview_one.setTag(item.imgs);
                            loadImg(holder.imageview_one,item.imgs.get(0));
                        
                        }
 
                    }else{
                    holder.imageview_one.setVisibility(View.GONE);
                        holder.imageview_two.setVisibility(View.GONE);
                            holder.imageview_three.setVisibility(View.GONE);
                    }

                    // The button carries its row's entry as a tag, and the listener reads the tag
                    // at click time, so it acts on the entry the row shows when tapped.
                    holder.btn_reservation.setTag(item);
                    holder.btn_reservation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void  onClick(View v) {
                            // With no signed-in user, the sign-in screen opens and the order
                            // screen does not start; mContext.toString() is passed as the second
                            // argument.
                            if(Common.gUser==null){
                                PPActivityManager.showSigninActivity(mActivity, mContext.toString());
                                return ;
                            }
                                PPNail tag = (PPNail) v.getTag();
                                Intent intent = new Intent(mActivity, MLYEditOrderByDirectActivity.class);
                                Bundle bundle = new Bundle();
                                // putSerializable accepts the entry because PPNail is
                                // Serializable; the order screen gets the artisan under "artisan"
                                // and the category, possibly null, under "type".
                                bundle.putSerializable("artisan", tag);
                                bundle.putString("type", mCategory);                          
                                intent.putExtras(bundle);
                                mActivity.startActivity(intent);
                        }
                    });
                
                }
		return convertView;
	}

        /**
         * Loads one work image with the same default drawable for all three states passed to
         * getDisplayConfig.
         */
        private void loadImg(ImageView iv,String path){
		ImageCacheUtil.getInstance().displayImage(iv,path, ImageCacheUtil.getInstance().getDisplayConfig( R.drawable.img_loading_default, R.drawable.img_loading_default, R.drawable.img_loading_default ) );
		}
	/**
	 * Views of one inflated row; the three work images, btn_reservation and ll_image are set only
	 * for the new-style layout and stay null otherwise.
	 */
	class ViewHolder {
		RoundImageView mNailLogo;
		ImageView mGrade;
                ImageView nail_service;
		RatingBar mRatingBar;
		TextView mNailName;
		TextView mNailNumbers;
                TextView nail_grading;
                View nail_line;
		TextView mNailDistance;
		ImageView lineview;
		/**
		 * The entry this row currently shows, replaced on every bind.
		 */
		PPNail mItem;
                ImageView imageview_one;
                ImageView imageview_two;
                ImageView imageview_three;
                TextView btn_reservation;
                LinearLayout ll_image;
	}

}
