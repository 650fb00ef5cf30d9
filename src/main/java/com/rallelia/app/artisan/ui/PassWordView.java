package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.R;

/**
 * Six boxes for a six-digit payment password. It takes no system keyboard: touching it asks for
 * the app's keypad (OnShowKeyboardListener), which types into it through input() and delete().
 * Each digit shows as a dot. With the sixth digit the listeners get the password and the keypad
 * is asked to close.
 */
public class PassWordView extends LinearLayout {

	public static final int PASSWORD_LENGTH = 6;

	public interface OnShowKeyboardListener {
		void show();
	}

	public interface OnCloseKeyboardListener {
		void close();
	}

	public interface OnEditTextListener {
		void inputComplete(int size, String s);
	}

	private TextView[] mBoxes = new TextView[PASSWORD_LENGTH];
	private StringBuilder mPassword = new StringBuilder();
	private OnShowKeyboardListener mOnShowKeyboardListener;
	private OnCloseKeyboardListener mOnCloseKeyboardListener;
	private OnEditTextListener mOnEditTextListener;

	public PassWordView(Context context) {
		super(context);
		init(context);
	}

	public PassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.cus_edit, this, true);
		mBoxes[0] = (TextView) findViewById(R.id.mEdt_parking_one);
		mBoxes[1] = (TextView) findViewById(R.id.mEdt_parking_two);
		mBoxes[2] = (TextView) findViewById(R.id.mEdt_parking_three);
		mBoxes[3] = (TextView) findViewById(R.id.mEdt_parking_four);
		mBoxes[4] = (TextView) findViewById(R.id.mEdt_parking_five);
		mBoxes[5] = (TextView) findViewById(R.id.mEdt_parking_six);
	}

	public void setOnShowKeyboardListener(OnShowKeyboardListener listener) {
		mOnShowKeyboardListener = listener;
	}

	public void setOnCloseKeyboardListener(OnCloseKeyboardListener listener) {
		mOnCloseKeyboardListener = listener;
	}

	public void setOnEditTextListener(OnEditTextListener listener) {
		mOnEditTextListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mOnShowKeyboardListener != null) {
			mOnShowKeyboardListener.show();
		}
		return true;
	}

	/**
	 * Adds one digit; ignored once six are in.
	 */
	public void input(String digit) {
		if (mPassword.length() >= PASSWORD_LENGTH) {
			return;
		}
		mPassword.append(digit);
		showDots();
		if (mPassword.length() == PASSWORD_LENGTH) {
			if (mOnEditTextListener != null) {
				mOnEditTextListener.inputComplete(PASSWORD_LENGTH, mPassword.toString());
			}
			if (mOnCloseKeyboardListener != null) {
				mOnCloseKeyboardListener.close();
			}
		}
	}

	/**
	 * Removes the last digit.
	 */
	public void delete() {
		if (mPassword.length() > 0) {
			mPassword.deleteCharAt(mPassword.length() - 1);
			showDots();
		}
	}

	private void showDots() {
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			mBoxes[i].setText(i < mPassword.length() ? "●" : "");
		}
	}
}
