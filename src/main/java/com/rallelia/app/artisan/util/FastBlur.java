package com.rallelia.app.artisan.util;

import android.graphics.Bitmap;

/**
 * Stack blur (Mario Klingemann's algorithm): a horizontal then a vertical pass, each a moving
 * weighted sum where pixel weights fall off linearly with distance, up to radius.
 */
public class FastBlur {

	/**
	 * Returns the blurred bitmap: src itself when canReuseInBitmap is true (and src is mutable),
	 * otherwise a copy. A radius below 1 leaves the pixels as they are.
	 */
	public static Bitmap doBlur(Bitmap src, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap;
		if (canReuseInBitmap && src.isMutable()) {
			bitmap = src;
		} else {
			bitmap = src.copy(src.getConfig(), true);
		}
		if (radius < 1) {
			return bitmap;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);

		int div = radius + radius + 1;
		// dv[sum] is a weighted sum divided by the sum of the weights, (radius + 1)^2.
		int divsum = (div + 1) >> 1;
		divsum *= divsum;
		int[] dv = new int[256 * divsum];
		for (int i = 0; i < 256 * divsum; i++) {
			dv[i] = i / divsum;
		}

		int[] stack = new int[div];
		int[] channel = new int[w * h];
		int[] rows = new int[w * h];
		// Red, green and blue one after the other; the alpha of the source pixel is kept.
		for (int shift = 16; shift >= 0; shift -= 8) {
			for (int i = 0; i < pix.length; i++) {
				channel[i] = (pix[i] >> shift) & 0xff;
			}
			for (int y = 0; y < h; y++) {
				blurLine(channel, rows, y * w, 1, w, radius, dv, stack);
			}
			for (int x = 0; x < w; x++) {
				blurLine(rows, channel, x, w, h, radius, dv, stack);
			}
			for (int i = 0; i < pix.length; i++) {
				pix[i] = (pix[i] & ~(0xff << shift)) | (channel[i] << shift);
			}
		}

		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * One pass over a line of one channel: the n values at start, start + step, ... of in, blurred
	 * into the same places of out. Past the ends of the line its end values count again.
	 */
	private static void blurLine(int[] in, int[] out, int start, int step, int n, int radius, int[] dv, int[] stack) {
		int div = stack.length;
		int last = n - 1;
		int sum = 0;
		int inSum = 0;
		int outSum = 0;
		for (int i = -radius; i <= radius; i++) {
			int value = in[start + Math.min(last, Math.max(i, 0)) * step];
			stack[i + radius] = value;
			sum += value * (radius + 1 - Math.abs(i));
			if (i > 0) {
				inSum += value;
			} else {
				outSum += value;
			}
		}
		int stackpointer = radius;

		for (int k = 0; k < n; k++) {
			out[start + k * step] = dv[sum];

			sum -= outSum;

			int stackstart = (stackpointer - radius + div) % div;
			outSum -= stack[stackstart];

			int value = in[start + Math.min(k + radius + 1, last) * step];
			stack[stackstart] = value;
			inSum += value;
			sum += inSum;

			stackpointer = (stackpointer + 1) % div;
			outSum += stack[stackpointer];
			inSum -= stack[stackpointer];
		}
	}
}
