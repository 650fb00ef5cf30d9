package com.rallelia.app.artisan.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * A second image loader for the home page images. Its disk cache lives under the app's files dir
 * ("local_images") with no size limit, so the system never clears it and the home page shown from
 * the saved home data still has its pictures offline.
 */
public class ImageCacheLocalUtil {

	private static ImageCacheLocalUtil mInstance;

	private final ImageLoader mImageLoader = new LocalImageLoader();

	/** ImageLoader's constructor is protected; this gives a loader separate from the shared one. */
	private static class LocalImageLoader extends ImageLoader {
	}

	public static synchronized ImageCacheLocalUtil getInstance() {
		if (mInstance == null) {
			mInstance = new ImageCacheLocalUtil();
		}
		return mInstance;
	}

	public void initImageCacheData(Context context) {
		File dir = new File(context.getFilesDir(), "local_images");
		dir.mkdirs();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(new UnlimitedDiskCache(dir, null, new Md5FileNameGenerator()))
				.build();
		mImageLoader.init(config);
	}

	public void displayImage(ImageView imageView, String url, DisplayImageOptions options) {
		mImageLoader.displayImage(url, imageView, options);
	}

	/** The same options as ImageCacheUtil's; 0 means no image for that state. */
	public DisplayImageOptions getDisplayConfig(int loadingRes, int emptyRes, int failRes) {
		return ImageCacheUtil.getInstance().getDisplayConfig(loadingRes, emptyRes, failRes);
	}
}
