/*
 * Builds a home-screen activity block by inflating a layout whose resource name depends on a mode
 * number. It then binds banner data from a map onto an image view in that layout. The color array
 * is loaded once and cached in a static field for later calls.
 */
package com.rallelia.app.artisan.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.PPBanners;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 模板工厂
 */
public class TemplateFactory {

	/**
	 * Filled on the first call and kept for the life of the class.
	 */
	private static String[] mRandomColors = null;


	/**
	 * 首页活动View的生成，按mode选择布局
	 */
	public static LinearLayout getActivityViewByMode(Activity activity, int mode, HashMap<String, Object> activitys, View.OnClickListener clickListener) {

		if (mRandomColors == null) {
			mRandomColors = activity.getResources().getStringArray(R.array.product_random_colors);
		}
		LayoutInflater inflater = activity.getLayoutInflater();
		// The resource name is built from the mode; for example, mode 2 looks up layout
		// "layout_view_activity2".
		LinearLayout layout = (LinearLayout) inflater.inflate(Util.stringToResID(activity, "layout_view_activity" + mode, "layout"), null);

		Iterator<Map.Entry<String, Object>> iter = activitys.entrySet().iterator();
		int index = 1;
		// The iterator is tested but never advanced. A non-empty map therefore gives exactly three
		// passes, each reading the same fixed keys from the map itself, while an empty map gives
		// none and returns the unbound layout.
		while (iter.hasNext() && index <= 3) {
			PPBanners bannerObj = new PPBanners();
			bannerObj.title  = (String) activitys.get("title"); 
			bannerObj.description  = (String) activitys.get("description"); 
			bannerObj.url  = (String) activitys.get("url"); 
			bannerObj.img_path  = (String) activitys.get("img_path"); 
			bannerObj.type  = (String) activitys.get("type"); 
			bannerObj.param  = (Object) activitys.get("param"); 
			
			ImageView imageView = (ImageView) layout.findViewById(Util.stringToResID(activity, "activity_image1", "id"));
			// The tag carries the banner object so the shared click listener can tell what was
			// tapped.
			imageView.setTag(bannerObj);
			// The same default drawable is passed for all three placeholder arguments of the
			// display config.
			ImageCacheUtil.getInstance().displayImage(imageView, (String) activitys.get("img_path"), ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default, R.drawable.img_loading_default, R.drawable.img_loading_default));
			imageView.setOnClickListener(clickListener);
			
			index++;
		}

		return layout;
	}

	
}
