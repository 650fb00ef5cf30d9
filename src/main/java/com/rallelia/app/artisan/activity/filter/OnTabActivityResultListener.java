/*
 * Declares a single callback that takes the request code, result code and data Intent of an
 * activity result.
 */
package com.rallelia.app.artisan.activity.filter;

import android.content.Intent;

public interface OnTabActivityResultListener {
	void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
