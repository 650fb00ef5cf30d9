package com.rallelia.app.artisan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Network images through Universal-Image-Loader's shared ImageLoader (the one the lists'
 * PauseOnScrollListener pauses). Images are kept in memory and in the disk cache under the app's
 * cache dir.
 */
public class ImageCacheUtil {

	private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;

	private static ImageCacheUtil mInstance;

	public static synchronized ImageCacheUtil getInstance() {
		if (mInstance == null) {
			mInstance = new ImageCacheUtil();
		}
		return mInstance;
	}

	public void initImageCacheData(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(DISK_CACHE_SIZE)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(getDisplayConfig(0, 0, 0))
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Loaded images are already written to the disk cache as they arrive, so only the memory
	 * copies are left to release.
	 */
	public void saveImageCacheData() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	public void displayImage(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	public void displayImage(ImageView imageView, String url, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public void displayImage(ImageView imageView, String url, DisplayImageOptions options,
			ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, imageView, options, listener);
	}

	/** 0 means no image for that state. */
	public DisplayImageOptions getDisplayConfig(int loadingRes, int emptyRes, int failRes) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingRes)
				.showImageForEmptyUri(emptyRes)
				.showImageOnFail(failRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** The image is decoded at full size, not scaled down to the view. */
	public DisplayImageOptions getNoneScaleDisplayConfig() {
		return new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.NONE)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}
}
