/*
 * Shows banners, each as a title over an image whose height is set from the screen width. Tapping
 * a banner's container opens one of three activities chosen by the banner's type string. The
 * banner is carried to the click through a keyed view tag. Rows are recycled through a ViewHolder
 * kept in the row view's main tag.
 */
package com.rallelia.app.artisan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYWebviewActivity;
import com.rallelia.app.artisan.activity.artisan.MLYInviteArtisanActivity;
import com.rallelia.app.artisan.activity.product.MLYRecommendProductActivity;
import com.rallelia.app.artisan.bean.PPBanners;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MLYThemeAdapter extends PPBaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Static, so the resource array is read only when a constructor finds it still null, and every
	 * instance then shares it.
	 */
	private static String[] mRandomColors = null;
	private ArrayList<PPBanners> mItems = null;

	public MLYThemeAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// 加载随机颜色资源文件
		if (mRandomColors == null) {
			mRandomColors = mContext.getResources().getStringArray(
					R.array.product_random_colors);
		}
	}

	@Override
	public void setItems(ArrayList items) {
		mItems = (ArrayList<PPBanners>) items;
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
		// A single row layout is used, so every position reports type 0.
		return 0;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_itme_theme, parent,
					false);

			holder.activity_image1 = (ImageView) convertView
					.findViewById(R.id.activity_image1);
			holder.theme_title_content = (TextView) convertView
					.findViewById(R.id.theme_title_content);
			holder.rl_theme = (LinearLayout) convertView
					.findViewById(R.id.rl_theme);
			
			convertView.setTag(holder);
			
			
			// 按屏幕宽度设置banner高度
			int height = (int) (Util.getScreenWidth(mContext)/2.14);
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,height);
			holder.activity_image1.setLayoutParams(layoutParam);
			
			// This padding is chosen only when a row is inflated, so a recycled row keeps the
			// padding picked for the position it was first created at.
			if(position == mItems.size() -1 ){
				convertView.setPadding(0, Util.dp2px(mContext, 15), 0, Util.dp2px(mContext, 15));
			}else{
				convertView.setPadding(0, Util.dp2px(mContext, 15), 0, 0);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PPBanners banner = mItems.get(position);
		holder.mItem = banner;
		holder.theme_title_content.setText(banner.title);
		// Unlike the other adapters here, no tag check is made, so the image is requested on every
		// bind.
		ImageCacheUtil.getInstance().displayImage(
				holder.activity_image1,
				banner.img_path,
				ImageCacheUtil.getInstance().getDisplayConfig(
						R.drawable.img_loading_default,
						R.drawable.img_loading_default,
						R.drawable.img_loading_default));
		
		// The banner is stored on the container under a key so the click reads the banner bound
		// now. The main tag is left free for the ViewHolder.
		holder.rl_theme.setTag(R.id.tag_key, holder.mItem);
		holder.rl_theme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				PPBanners banner = (PPBanners) view.getTag(R.id.tag_key);
				showActivity(banner);
			}
		});
		


		return convertView;
	}

	class ViewHolder {
		LinearLayout rl_theme;
		ImageView activity_image1;
		TextView theme_title_content;
		PPBanners mItem;
	}

	/**
	 * Chooses the screen by type. "link" opens the web view with url, title and description.
	 * "product" and "artisan" each open their list screen with from, url, title_name and optional
	 * params. Comparing against the literal means a null or unknown type does nothing.
	 */
	private void showActivity(PPBanners banner) {
		
		if ("link".equals(banner.type)) {
			Bundle bundle = new Bundle();
			bundle.putString("url", banner.url);
			bundle.putString("title", banner.title);
			bundle.putString("description", banner.description);
			Intent intent = new Intent();
			intent.setClass(mContext, MLYWebviewActivity.class);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		} else if ("product".equals(banner.type)) {
			Bundle bundle = new Bundle();
			bundle.putString("from", "MLYMoreDiscoverActivity");
			bundle.putString("url", banner.url);
			// params is added only when param is a HashMap; instanceof is false for null, so a
			// missing param is skipped.
			if (banner.param instanceof HashMap) {
				bundle.putSerializable("params",
						(HashMap<String, Object>) banner.param);
			}
			bundle.putString("title_name", banner.title);
			Intent intent = new Intent();
			intent.setClass(mContext, MLYRecommendProductActivity.class);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		} else if ("artisan".equals(banner.type)) {
			Bundle bundle = new Bundle();
			bundle.putString("from", "MLYMoreDiscoverActivity");
			bundle.putString("url", banner.url);
			bundle.putString("title_name", banner.title);
			if (banner.param instanceof HashMap) {
				bundle.putSerializable("params",
						(HashMap<String, Object>) banner.param);
			}
			Intent intent = new Intent();
			intent.setClass(mContext, MLYInviteArtisanActivity.class);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}

}
