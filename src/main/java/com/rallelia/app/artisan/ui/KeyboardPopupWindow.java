package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.util.RSAUtil;

/**
 * Digit keypad at the bottom of the screen for the six-digit payment password. Two uses:
 * - (context, outsideTouchable, amount): asks for the password of a balance payment, showing the
 *   amount; when six digits are in it closes and hands the password, RSA-signed like every
 *   password the app sends, to the OnPsdListener.
 * - (context, outsideTouchable, passWordView, screenHeight): only the keypad, a third of the
 *   screen high, typing into a PassWordView on the screen.
 */
public class KeyboardPopupWindow extends PopupWindow {

	public interface OnPsdListener {
		void inputPsd(String psd);
	}

	private static final int[] DIGIT_IDS = { R.id.keyboard_btn0, R.id.keyboard_btn1, R.id.keyboard_btn2,
			R.id.keyboard_btn3, R.id.keyboard_btn4, R.id.keyboard_btn5, R.id.keyboard_btn6,
			R.id.keyboard_btn7, R.id.keyboard_btn8, R.id.keyboard_btn9 };

	private PassWordView mPassWordView;
	private OnPsdListener mOnPsdListener;

	public KeyboardPopupWindow(Context context, boolean outsideTouchable, float balanceAmount) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.pay_psd_dialog, null);
		((TextView) view.findViewById(R.id.pay_price)).setText(String.format("￥%.2f", balanceAmount));
		view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mPassWordView = (PassWordView) view.findViewById(R.id.pwd_edittext);
		mPassWordView.setOnEditTextListener(new PassWordView.OnEditTextListener() {
			@Override
			public void inputComplete(int size, String s) {
				dismiss();
				if (mOnPsdListener != null) {
					mOnPsdListener.inputPsd(RSAUtil.sign(s, RSAUtil.Public_Key));
				}
			}
		});
		init(view, outsideTouchable, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public KeyboardPopupWindow(Context context, boolean outsideTouchable, PassWordView passWordView, int screenHeight) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.keyboard, null);
		mPassWordView = passWordView;
		init(view, outsideTouchable, screenHeight / 3);
	}

	private void init(View view, boolean outsideTouchable, int height) {
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(outsideTouchable);
		setBackgroundDrawable(new ColorDrawable(0));

		View.OnClickListener digitListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPassWordView.input(((TextView) v).getText().toString());
			}
		};
		for (int id : DIGIT_IDS) {
			view.findViewById(id).setOnClickListener(digitListener);
		}
		view.findViewById(R.id.keyboard_btn_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPassWordView.delete();
			}
		});
		view.findViewById(R.id.keyboard_btn_conf).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnPsdListener(OnPsdListener listener) {
		mOnPsdListener = listener;
	}

	public void showPopupWindow(View anchor) {
		if (!isShowing()) {
			showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
}
