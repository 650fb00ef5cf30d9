/*
 * Fills a list of artisan rows (`PPNail`) with avatar, rating, name, order count, price, service
 * icon and grade label. The row layout is one of three, chosen by the category and style flag
 * given to the constructor. Only the `ProductType_MEIFA` category with the new style binds extra
 * views: a strip of up to three sample images sized from screen width, a specialty line, a shop
 * row that opens shop details, and a reservation button. Because category and style are fixed per
 * adapter, every recycled view matches the layout its holder was built for. Grade labels are
 * looked up in the shared `Common.artisan_grading` list at bind time.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.PPActivityManager;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYShopDetailActivity;
import com.rallelia.app.artisan.activity.order.MLYEditOrderByDirectActivity;
import com.rallelia.app.artisan.bean.MLYFilter;
import com.rallelia.app.artisan.bean.MLYShop;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.ui.RoundImageView;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;

public class PPNailAdapter extends PPBaseAdapter {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private ArrayList<PPNail> mItems = null;
    /**
     * `width` is the screen width read once in the constructor; `height` is recomputed for each
     * inflated new-style row.
     */
    private int height;
    private int width;
	/**
	 * Left null when a null category is passed, which selects the generic row layout and price
	 * handling.
	 */
	private String mCategory=null;
	private boolean mIsNewStyle;
	private Activity mActivity;

    public PPNailAdapter(Context context, String category, boolean isNewStyle) {
        mContext = context;
        mIsNewStyle = isNewStyle;
        // The cast means the adapter must be built with an `Activity` context, otherwise
        // construction throws `ClassCastException`.
        mActivity = (Activity) mContext;
        width = Util.getScreenWidth(mContext);
		if (category!=null) {
			mCategory=category;
		}
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void setItems(ArrayList items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public ArrayList getItems() {return mItems;}

    @Override
    public int getCount() {
        return mItems == null ? 0 :mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type is enough because the layout choice depends only on the category and
        // style fixed at construction.
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGrop) {

        ViewHolder holder = null;
        
        if (null == view) {   

            holder = new ViewHolder();
            // `ProductType_MEIFA` uses one of two layouts picked by the style flag; any other or
            // null category uses the generic nail layout.
            if (mCategory!=null&&mCategory.equals(Common.ProductType_MEIFA)) {
            	if (mIsNewStyle) {
                    view = mInflater.inflate(R.layout.layout_listview_item_meifa_nail, viewGrop,false);
				}else {
                    view = mInflater.inflate(R.layout.layout_listview_item_select_meifa_nail, viewGrop,false);

				}

			}else {
				view = mInflater.inflate(R.layout.layout_listview_item_nail, viewGrop,false);
			}
            holder.mRatingBar = (RatingBar) view.findViewById(R.id.ratingbar_1);
            holder.mNailLogo = (RoundImageView) view.findViewById(R.id.nail_logo);
            holder.mGrade = (ImageView) view.findViewById(R.id.authen_superstar);
            holder.mNailName = (TextView) view.findViewById(R.id.nail_name);
            holder.mNailDistance = (TextView) view.findViewById(R.id.nail_distance);
            holder.mNailNumbers = (TextView) view.findViewById(R.id.nail_order_numbers);
            holder.nail_grading = (TextView) view.findViewById(R.id.nail_grading);
            holder.nail_line = view.findViewById(R.id.nail_line);
            holder.nail_service = (ImageView) view.findViewById(R.id.nail_service);
            holder.lineview = (ImageView) view.findViewById(R.id.lineview);
            holder.shop_name=(TextView) view.findViewById(R.id.shop_name);
            // These views exist only in the new-style meifa layout; in the other layouts the
            // holder fields stay null, and later code touches them only under this same condition.
            if (mCategory!=null&&mCategory.equals(Common.ProductType_MEIFA) && mIsNewStyle ){
            	holder.imageview_one=(ImageView) view.findViewById(R.id.imageview_one);
            	holder.imageview_two=(ImageView) view.findViewById(R.id.imageview_two);
            	holder.imageview_three=(ImageView) view.findViewById(R.id.imageview_three);
                holder.goodat = (TextView) view.findViewById(R.id.goodat);
                holder.ll_image = (LinearLayout) view.findViewById(R.id.ll_image);

            	 // Worked case: width 1080 px and 118 dp at density 3 (354 px) give (1080 - 354) /
            	 // 3 = 242 px for each sample image's height.
            	 height =(width-Util.dp2px(mContext, 118))/3;

				ViewGroup.LayoutParams params = holder.imageview_one.getLayoutParams();
				params.height=height;
				holder.imageview_one.setLayoutParams(params);

				params = (LinearLayout.LayoutParams) holder.imageview_two.getLayoutParams();
				params.height=height;
				holder.imageview_two.setLayoutParams(params);

				params = (LinearLayout.LayoutParams) holder.imageview_three.getLayoutParams();
				params.height=height;
				holder.imageview_three.setLayoutParams(params);

				holder.btn_reservation=(TextView) view.findViewById(R.id.btn_reservation);
                holder.rl_shop=(RelativeLayout) view.findViewById(R.id.rl_shop);
			}
            view.setTag(holder);
            // The radius is independent of position, so it is set once per inflated view.
            holder.mNailLogo.setRectAdius(Util.dp2px(mContext, 79));
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final PPNail object = (PPNail) mItems.get(position);
        holder.mItem = object;
        String  avatarUrl = object.avatar;
        // The avatar view's tag caches the last requested URL, so rebinding the same artisan to a
        // recycled view does not restart the image load.
        if (!avatarUrl.equals(holder.mNailLogo.getTag())) {
            holder.mNailLogo.setTag(avatarUrl);
            ImageCacheUtil.getInstance().displayImage(holder.mNailLogo, avatarUrl, ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.default_avatar, R.drawable.default_avatar, R.drawable.default_avatar));
        }
        // `star` must be a numeric string; for example "4.5" sets four and a half stars.
        holder.mRatingBar.setRating(Float.parseFloat(object.star));
        holder.mNailName.setText(object.nickname);
        holder.mNailNumbers.setText("接单" + object.order_num + "次");
        if (mCategory!=null&&mCategory.equals(Common.ProductType_MEIFA)) {
        	if (mIsNewStyle){
				String special_des=object.special_des;
				if (object.special_des!=null  && !"".equals(object.special_des)){
					 holder.goodat.setText(object.special_des);
					 holder.goodat.setVisibility(View.VISIBLE);
				}else {
					holder.goodat.setVisibility(View.GONE);
				}
				// In this layout the distance view shows the average price, truncated by the int
				// cast: "128.9" becomes ￥128.
				holder.mNailDistance.setText("￥"+(int)Float.parseFloat(object.avg_price));
				 // The shop row is shown only when the artisan has a shop, and the shop name is
				 // kept from before when `shop_name` is null.
				 if (object.mShop!=null) {
					 holder.rl_shop.setVisibility(View.VISIBLE);
					 if (object.mShop.shop_name!=null) {
						 holder.shop_name.setText(object.mShop.shop_name);
					}
					 // The listener reads the shop from the clicked view's tag rather than from a
					 // captured variable, so a recycled row opens the shop currently bound to it.
					 holder.rl_shop.setTag(object.mShop);
					 holder.rl_shop.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							final MLYShop shop= (MLYShop) arg0.getTag();
							Intent intent = new Intent(mContext, MLYShopDetailActivity.class);
							// Location updates are started on the application before shop details
							// open; the shop id is passed as a string extra.
							NailApplication app =(NailApplication) mActivity.getApplication();
							app.startLocation();
							Bundle data = new Bundle();
							data.putString("shop_id", shop.shop_id+"");
							data.putString("shop_name", shop.shop_name);
							intent.putExtras(data);
							mContext.startActivity(intent);
						}
					});
				}else {
					holder.rl_shop.setVisibility(View.GONE);
				}
        	}else {
        		// The old meifa style shows the shop name and, like the generic layout below,
        		// shows a truncated product price or hides the price view when it is null.
        		holder.shop_name.setText(object.mShop.shop_name);
        		if(object.product_price==null){
					holder.mNailDistance.setVisibility(View.GONE);
				}else {
					holder.mNailDistance.setText("￥"+(int)Float.parseFloat(object.product_price));
					holder.mNailDistance.setVisibility(View.VISIBLE);
        		}
			}
		}else {
			if(object.product_price==null){
				holder.mNailDistance.setVisibility(View.GONE);
			}else {
				holder.mNailDistance.setText("￥"+(int)Float.parseFloat(object.product_price));
				holder.mNailDistance.setVisibility(View.VISIBLE);
			}
		}
        
        // The service icon shows only when `is_service` is exactly "1"; any other value, including
        // null, hides it.
        if("1".equals(object.is_service)){
        	holder.nail_service.setVisibility(View.VISIBLE);
		}else {
			holder.nail_service.setVisibility(View.GONE);
		}
        // The star badge is reset first so a recycled row never keeps one from a previous artisan.
        holder.mGrade.setVisibility(View.GONE);
        // A grade that is null or the literal text "null" hides both the grade label and its
        // divider line.
        if (object.grade == null || object.grade.equals("null")) {
            holder.nail_grading.setVisibility(View.GONE);
            holder.nail_line.setVisibility(View.GONE);
        } else {
            if (Common.artisan_grading == null|| Common.artisan_grading.size()<=0) {
                holder.nail_grading.setVisibility(View.GONE);
                holder.nail_line.setVisibility(View.GONE);
            } else {
                // Everything is hidden before the loop and shown only on a `label_id` match. No
                // match leaves the label hidden, and if several entries match, the last one sets
                // the text and badge.
                holder.nail_grading.setVisibility(View.GONE);
                holder.nail_line.setVisibility(View.GONE);
                for (MLYFilter filter : Common.artisan_grading) {

                    if (filter.label_id.equals(object.grade)) {
                        holder.nail_grading.setText(filter.label_name);
                        holder.nail_grading.setVisibility(View.VISIBLE);
                        holder.nail_line.setVisibility(View.VISIBLE);
                        // The star badge appears only for one fixed grade label name.
                        if ("明星".equals(filter.label_name)) {
                            holder.mGrade.setVisibility(View.VISIBLE);
                        } else {
                            holder.mGrade.setVisibility(View.GONE);

                        }
                    }
                }
            }
        }
		if (mCategory!=null&&mCategory.equals(Common.ProductType_MEIFA)&&mIsNewStyle) {
			
		
			if (object.imgs!=null) {
				// Three images show all three slots, two hide the third, and one hides the last
				// two. INVISIBLE keeps the hidden slots' space, so the visible images keep their
				// size. List sizes other than one to three change nothing in this block.
				if(object.imgs.size() == 3){
				holder.imageview_one.setVisibility(View.VISIBLE);
				holder.imageview_two.setVisibility(View.VISIBLE);
				holder.imageview_three.setVisibility(View.VISIBLE);
				
				// Each image view's tag holds the artisan's full image list.
				holder.imageview_one.setTag(object.imgs);
				loadImg(holder.imageview_one,object.imgs.get(0));
				holder.imageview_two.setTag(object.imgs);
				loadImg(holder.imageview_two,object.imgs.get(1));
				holder.imageview_three.setTag(object.imgs);
				loadImg(holder.imageview_three,object.imgs.get(2));
					
				}else if (object.imgs.size() == 2) {
					holder.imageview_one.setVisibility(View.VISIBLE);
					holder.imageview_two.setVisibility(View.VISIBLE);
					holder.imageview_three.setVisibility(View.INVISIBLE);
					holder.imageview_one.setTag(object.imgs);
					loadImg(holder.imageview_one,object.imgs.get(0));
					holder.imageview_two.setTag(object.imgs);
					loadImg(holder.imageview_two,object.imgs.get(1));
					holder.imageview_three.setVisibility(View.INVISIBLE);
				}else if(object.imgs.size() == 1){

					holder.imageview_one.setVisibility(View.VISIBLE);
					holder.imageview_two.setVisibility(View.INVISIBLE);
					holder.imageview_three.setVisibility(View.INVISIBLE);
					holder.imageview_one.setTag(object.imgs);
					loadImg(holder.imageview_one,object.imgs.get(0));
				}
			}else {
				// A null list uses GONE, which collapses the whole strip instead of leaving empty
				// space.
				holder.imageview_one.setVisibility(View.GONE);
				holder.imageview_two.setVisibility(View.GONE);
				holder.imageview_three.setVisibility(View.GONE);
			}
			// The current artisan travels in the button's tag, so a recycled row's listener books
			// the artisan now shown.
			holder.btn_reservation.setTag(object);
			holder.btn_reservation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no signed-in user the sign-in screen opens. Otherwise the order editor
					// opens with the artisan as a serializable extra and the category as "type",
					// and a salon appointment event is recorded.
					if (Common.gUser==null) {
                        PPActivityManager.showSigninActivity(mActivity, mContext.toString());
					}else {
						PPNail artisan = (PPNail) v.getTag();
						Intent intent = new Intent(mActivity, MLYEditOrderByDirectActivity.class);
						Bundle data = new Bundle();
						data.putSerializable("artisan", artisan);
                        data.putString("type", mCategory);
                        intent.putExtras(data);
						mActivity.startActivity(intent);
                        EventStatistics.setStatService(mContext, EventStatistics.SALON_APPOINTMENT, null);
					}
				}
			});
		}    
        return view;
    }
    /**
     * Sample images use the loading placeholder for all three display states, unlike the avatar,
     * which uses the default avatar.
     */
    private void loadImg(ImageView view,String url){
    	ImageCacheUtil.getInstance().displayImage(view, url, ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default, R.drawable.img_loading_default, R.drawable.img_loading_default));
    }
    /**
     * Holds the child views found once per inflated row. The image strip, specialty, reservation
     * and shop-row fields are filled only for the new-style meifa layout, while `mItem` is
     * refreshed on every bind.
     */
    class ViewHolder {
        PPNail mItem;
        RoundImageView mNailLogo;
        TextView mNailName, mNailDistance, mNailNumbers, nail_grading;
        RatingBar mRatingBar;
        ImageView mGrade;
        View nail_line;
        ImageView nail_service;
    	ImageView imageview_one,imageview_two,imageview_three,lineview;
    	LinearLayout ll_image;
    	TextView btn_reservation;
        TextView shop_name;
        TextView goodat;
        RelativeLayout rl_shop;
    }
}
