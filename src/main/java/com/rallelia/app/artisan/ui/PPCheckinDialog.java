package com.rallelia.app.artisan.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

/**
 * Small box in the middle of the screen telling the result of a check-in, e.g. the points won.
 * The caller closes it.
 */
public class PPCheckinDialog {

	private Dialog mDialog;

	public PPCheckinDialog(Context context, String msg) {
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		TextView text = new TextView(context);
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setGravity(Gravity.CENTER);
		text.setBackgroundColor(0xcc000000);
		text.setTextColor(0xffffffff);
		text.setTextSize(16);
		text.setText(msg);
		mDialog.setContentView(text);
	}

	public void display() {
		mDialog.show();
	}

	public void dismiss() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
