/*
 * One shared Random serves every call. n must be positive or nextInt throws.
 */
package com.rallelia.app.artisan.util;

import java.util.Random;

public class RandomHelper {

	private static final Random mRandom = new Random();

	/** 返回 [0, n) 之间的随机整数 */
	public static int random(int n) {
		return mRandom.nextInt(n);
	}
}
