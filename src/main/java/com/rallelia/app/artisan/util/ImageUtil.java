/*
 * Static image helpers that share no state: they turn a bitmap into JPEG bytes, put one of the ten
 * pull-to-refresh frames on a view's background, and show a view's current picture in a
 * full-screen dialog.
 */
package com.rallelia.app.artisan.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallelia.app.artisan.R;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

	/** 下拉刷新 logo 的帧，0~10 */
	private static final int[] FRAMES = { R.drawable.loading_01, R.drawable.loading_02, R.drawable.loading_03,
			R.drawable.loading_04, R.drawable.loading_05, R.drawable.loading_06, R.drawable.loading_07,
			R.drawable.loading_08, R.drawable.loading_09, R.drawable.loading_10 };

	/** 图片压缩成 JPEG（质量 80）的字节 */
	public static byte[] getBitmapByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	/**
	 * 帧 0 和 1 都是第一张，10 是最后一张。设为背景，和刷新时的帧动画是同一位置。
	 */
	public static void setImage(ImageView imageView, int frame) {
		// The frame is clamped into the array. Frame 0 or 1 gives index 0, frame 5 gives index 4,
		// and frame 10 or more gives index 9. Negative frames also end at 0, so the array is never
		// read out of range.
		int index = Math.max(0, Math.min(frame, FRAMES.length) - 1);
		imageView.setBackgroundResource(FRAMES[index]);
	}

	/** 全屏显示该 ImageView 当前的图片，点一下关闭 */
	public static void showImageFullscreen(ImageView imageView, Activity activity) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView fullImage = new ImageView(activity);
		fullImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The dialog shows the same Drawable object the source view holds, so nothing is decoded
		// or downloaded again.
		fullImage.setImageDrawable(imageView.getDrawable());
		fullImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(fullImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.show();
	}
}
