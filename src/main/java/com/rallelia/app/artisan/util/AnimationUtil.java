/*
 * Loads an animation resource by id for the given context through the platform's AnimationUtils.
 */
package com.rallelia.app.artisan.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationUtil {

	public static Animation createAnimation(Context context, int animRes) {
		return AnimationUtils.loadAnimation(context, animRes);
	}
}
