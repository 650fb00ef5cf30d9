package com.rallelia.app.artisan.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal spinner shown while a request runs. The dialog is made at once, so mDialog can be asked
 * whether it is showing before display() was ever called.
 */
public class MLYLoadingDialog {

	public Dialog mDialog;
	private Handler mHandler = new Handler();

	private Runnable mShowRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		}
	};

	public MLYLoadingDialog(Context context) {
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mDialog.setCanceledOnTouchOutside(false);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xaa000000);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("加载中...");
		text.setTextColor(0xffffffff);
		layout.addView(text);
		mDialog.setContentView(layout);
	}

	public void display() {
		display(0);
	}

	/**
	 * Shows the spinner after delayMs; zero or less shows it at once. A request that ends within
	 * the delay (dismiss comes first) never shows it, so quick page loads do not flash it.
	 */
	public void display(int delayMs) {
		mHandler.removeCallbacks(mShowRunnable);
		if (delayMs <= 0) {
			mShowRunnable.run();
		} else {
			mHandler.postDelayed(mShowRunnable, delayMs);
		}
	}

	public void dismiss() {
		mHandler.removeCallbacks(mShowRunnable);
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public void setCancelabled(boolean cancelable) {
		mDialog.setCancelable(cancelable);
	}
}
