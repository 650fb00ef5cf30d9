package com.rallelia.app.artisan;

import android.content.Context;
import android.widget.ImageView;

import com.rallelia.app.artisan.util.ImageCacheUtil;

/**
 * Builds the image pages of the banner carousels.
 */
public class MLYViewFactory {

	/**
	 * An ImageView filling its page, loading url in the background.
	 */
	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageCacheUtil.getInstance().displayImage(imageView, url,
				ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default,
						R.drawable.img_loading_default, R.drawable.img_loading_default));
		return imageView;
	}
}
