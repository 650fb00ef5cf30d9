/*
 * Shows a popup with three wheels. Years run newest first and months from 1 to 12, and setDays
 * rebuilds the day wheel from the current year and month whenever either wheel changes. The
 * confirm button reads the three wheel positions, maps them to numbers and formats the date.
 * Cancel only dismisses the popup.
 */
package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.ui.wheel.widget.OnWheelChangedListener;
import com.rallelia.app.artisan.ui.wheel.widget.WheelView;
import com.rallelia.app.artisan.ui.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Birthday picker at the bottom of the screen: year (this year back to 1900), month and day
 * wheels. 确定 closes it and hands the date as yyyy-MM-dd to the OnBirthTextListener.
 */
public class DataPickPopupWindow extends PopupWindow {

	private static final int FIRST_YEAR = 1900;

	public interface OnBirthTextListener {
		void getbirth(String birth);
	}

	private Context mContext;
	private WheelView mYear;
	private WheelView mMonth;
	private WheelView mDay;
	private OnBirthTextListener mOnBirthTextListener;

	public DataPickPopupWindow(Context context) {
		super(context);
		mContext = context;
		// It is inflated with no parent, so the popup's own width and height settings below decide
		// its size.
		View view = LayoutInflater.from(context).inflate(R.layout.wheel_date_picker, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// ColorDrawable(0) is fully transparent. Some background must be set for outside touches
		// to close a PopupWindow on older platform versions.
		setBackgroundDrawable(new ColorDrawable(0));

		mYear = (WheelView) view.findViewById(R.id.year);
		mMonth = (WheelView) view.findViewById(R.id.month);
		mDay = (WheelView) view.findViewById(R.id.day);

		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		// Both ends are included. If this year is Y, the array has Y - 1899 entries, with Y at
		// index 0 and 1900 last.
		Integer[] years = new Integer[thisYear - FIRST_YEAR + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = thisYear - i;
		}
		mYear.setViewAdapter(new ArrayWheelAdapter<Integer>(context, years));
		mMonth.setViewAdapter(new ArrayWheelAdapter<Integer>(context, numbers(12)));
		// This must run after the year and month adapters are set, because setDays reads both
		// wheels.
		setDays();

		OnWheelChangedListener changeListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setDays();
			}
		};
		// Only year and month change the number of days. A change of year alone matters for
		// February: 29 days in a leap year, 28 otherwise.
		mYear.addChangingListener(changeListener);
		mMonth.addChangingListener(changeListener);

		view.findViewById(R.id.setbirth).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mOnBirthTextListener != null) {
					// Day wheel positions start at 0 for day 1, hence the + 1. With %02d, March
					// 5th of year Y gives "Y-03-05".
					mOnBirthTextListener.getbirth(String.format("%d-%02d-%02d", getYear(), getMonth(),
							mDay.getCurrentItem() + 1));
				}
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private int getYear() {
		// The years run newest first, so the position is looked up in the adapter rather than
		// added to FIRST_YEAR.
		return ((ArrayWheelAdapter<Integer>) mYear.getViewAdapter()).getItemAt(mYear.getCurrentItem());
	}

	private int getMonth() {
		return mMonth.getCurrentItem() + 1;
	}

	/**
	 * The day wheel gets as many days as the chosen month has.
	 */
	private void setDays() {
		// GregorianCalendar months are zero-based, hence getMonth() - 1. For example, April gives
		// 30 and February of a leap year gives 29.
		int days = new GregorianCalendar(getYear(), getMonth() - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		mDay.setViewAdapter(new ArrayWheelAdapter<Integer>(mContext, numbers(days)));
	}

	/**
	 * Returns the boxed values 1 to count for a wheel adapter. For example, 12 gives 1 through 12.
	 */
	private static Integer[] numbers(int count) {
		Integer[] numbers = new Integer[count];
		for (int i = 0; i < count; i++) {
			numbers[i] = i + 1;
		}
		return numbers;
	}

	public void setOnBirthTextListener(OnBirthTextListener listener) {
		mOnBirthTextListener = listener;
	}

	public void showPopupWindow(View anchor) {
		// Prevents a second show while the popup is already on screen.
		if (!isShowing()) {
			showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
}
