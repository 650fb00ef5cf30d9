/*
 * Shows a dialog anchored to the bottom of the screen where the user picks a day from up to seven
 * date buttons, then an hourly slot from a grid. Each date button carries its date key and its
 * hour-to-state map as view tags. Clicking a button swaps the grid's data and moves both underline
 * indicators to that button's index. When the schedule passed in is null or empty, a generated
 * seven-day local schedule is used instead. Tapping an open slot sends the current date and hour
 * key to the listener and closes the dialog.
 */
package com.rallelia.app.artisan.ui.schedule.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.ui.Underline;
import com.rallelia.app.artisan.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

public class PPSchedulePicker {
	private AlertDialog mDialog = null;
	private Button mCurrentButton = null;
	/**
	 * Date key of the button whose slots the grid shows; it is sent to the listener on a slot tap
	 * and compared against mSelectedDate when slots are drawn.
	 */
	private String mCurrentDate = null;
	private String mSelectedDate = null;
	private String mSelectedTime = null;
	/**
	 * Zero-based index of mCurrentButton among date1..date7, used to place the underline
	 * indicators.
	 */
	private int mCurrentCount = 0;
	private int mNewCount = 0;
	private String mProductType = Common.ProductType_MEIJIA;
	private boolean mIsLocalSchedule = false;
	/**
	 * Set by getLocalSchedule when today's last slot "20" is closed, which means every slot today
	 * is closed; it blocks preselecting today and makes date2 the default.
	 */
	private boolean mTodayNoSelect = false;
	private HashMap<String, Object> mLocalSchedule;
	private SchedulePickerListener mSelectLisener;
	
	class ViewHolder {
		TextView mTime;
		TextView mState;
	}

	public String getCurrentDate() {
		return mCurrentDate;
	}
	
	/**
	 * Takes effect only if called before displayAlert, which reads both values to preselect the
	 * date button and highlight the slot.
	 */
	public void setSelected(String date, String time){
		mSelectedDate = date;
		mSelectedTime = time;
	}
	
	private class PPScheduleAdapter extends BaseAdapter{
		private Context mContext = null;
		private LayoutInflater mInflater = null;
		private HashMap<String, Object> mTimes = null;
		private Object[] mKeys = null;
		
		public PPScheduleAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * A null map is ignored and the previous items stay shown. Keys are sorted as strings,
		 * which orders hours correctly only because every key has two digits ("10" through "21").
		 */
		public void setItems(HashMap<String, Object> times) {
			if (times != null) {
				mTimes = times;
				mKeys = mTimes.keySet().toArray();
				Arrays.sort(mKeys);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return mKeys == null ? 0 : mKeys.length;
		}

		@Override
		public Object getItem(int position) {
			return mKeys[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			boolean enabled = true;
			String title = (String) mKeys[position];
			Object state = mTimes.get(title);
			int stateInt = 1;
			if (state instanceof String) {
				stateInt = Integer.parseInt((String) state);
			} else if (state instanceof Integer) {
				stateInt = (Integer) state;
			}

			if (stateInt != 1) {
				enabled = false;
			}

			return enabled;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_gridview_item_schedule, parent, false);
				holder.mTime = (TextView) convertView.findViewById(R.id.title);
				holder.mState = (TextView) convertView.findViewById(R.id.state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Uses the same state parsing as isEnabled, so the cell's look and its clickability
			// agree.
			String title = (String) mKeys[position];
			Object state = mTimes.get(title);
			int stateInt = 1;
			if (state instanceof String) {
				stateInt = Integer.parseInt((String) state);
			} else if (state instanceof Integer) {
				stateInt = (Integer) state;
			}

			
			// The key is an hour, so "14" is shown as "14:00".
			holder.mTime.setText(title + ":00");
			if (stateInt == 1) {
				holder.mTime.setTextColor(mContext.getResources().getColor(
						R.color.theme_color));
				// The generated local schedule has no real bookings, so the state label is hidden
				// instead of showing an open or booked text.
				if (mIsLocalSchedule == true) {
					holder.mState.setVisibility(View.GONE);
				} else {
					holder.mState.setTextColor(mContext.getResources().getColor(
							R.color.theme_color));
					holder.mState.setText("可预约");
				}
				convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gridview_item_schedule_selector));
				convertView.setEnabled(true);
			} else {
				holder.mTime.setTextColor(mContext.getResources().getColor(
						R.color.theme_color_text_light));
				if (mIsLocalSchedule == true) {
					holder.mState.setVisibility(View.GONE);
				} else {
					holder.mState.setTextColor(mContext.getResources().getColor(
							R.color.theme_color_text_light));
					holder.mState.setText("已预约");
				}
				convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gridview_item_schedule_disable_selector));
				convertView.setEnabled(false);
			}

			// Overrides the open style for the previously selected slot, but only if that slot is
			// still open and the selected date contains the date now shown.
			if(mSelectedDate != null && mSelectedTime != null && title.equals(mSelectedTime) && mSelectedDate.contains(mCurrentDate) && stateInt == 1){
				holder.mTime.setTextColor(mContext.getResources().getColor(R.color.White));
				if (mIsLocalSchedule == true) {
					holder.mState.setVisibility(View.GONE);
				} else {
					holder.mState.setTextColor(mContext.getResources().getColor(
							R.color.White));
					holder.mState.setText("已选择");
				}
				convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gridview_item_schedule_selected_selector));
				convertView.setEnabled(true);
			}
			
			return convertView;
		}
	}

	/**
	 * Builds a new dialog, adapter and listeners on every call. State fields such as mSelectedDate
	 * and mTodayNoSelect persist between calls.
	 */
	public void displayAlert(Context context, HashMap<String, Object> nailSchedule, String productType, SchedulePickerListener selectLisener) {
		mDialog = new AlertDialog.Builder(context).create();
		mProductType = productType;
		mSelectLisener = selectLisener;
		LayoutInflater inflaterDl = LayoutInflater.from(context);
		View layout = inflaterDl.inflate(R.layout.layout_nail_schedule, null);

		PPScheduleAdapter adapter = new PPScheduleAdapter(context);
		GridView gridView = (GridView) layout.findViewById(R.id.gridView);
		gridView.setAdapter(adapter);
		// Taps on disabled cells never arrive here, because isEnabled returns false for them.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mSelectLisener.OnSelectSchedule(getCurrentDate(), (String)parent.getItemAtPosition(position));
				dismissAlert();
			}
		});

		Button date1 = (Button) layout.findViewById(R.id.date1);
		Button date2 = (Button) layout.findViewById(R.id.date2);
		Button date3 = (Button) layout.findViewById(R.id.date3);
		Button date4 = (Button) layout.findViewById(R.id.date4);
		Button date5 = (Button) layout.findViewById(R.id.date5);
		Button date6 = (Button) layout.findViewById(R.id.date6);
		Button date7 = (Button) layout.findViewById(R.id.date7);

		HashMap<String, Object> schedule = nailSchedule;
		// Falls back to a generated week; getLocalSchedule also sets mIsLocalSchedule and possibly
		// mTodayNoSelect, which the code below reads.
		if(schedule == null || schedule.size() == 0){
			schedule = getLocalSchedule();
		} 
		
		final Underline underlineTop = (Underline) layout.findViewById(R.id.underline_top);
		final Underline underlineBottom = (Underline) layout.findViewById(R.id.underline_bottom);
		underlineTop.setUnderlineColor(R.color.theme_color);
		// One underline segment per day in the schedule.
		underlineTop.setCount(schedule.size());
		underlineTop.initUnderline(context);
		
		underlineBottom.setUnderlineColor(R.color.theme_color);
		underlineBottom.setCount(schedule.size());
		underlineBottom.initUnderline(context);
		
		// Assumes mCurrentButton is already set, which the code below guarantees before the dialog
		// is shown.
		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button b = (Button) v;
				if (mCurrentButton != b) {
					// Restores the previous button to the unselected text color before switching.
					mCurrentButton.setTextColor(context.getResources().getColor(R.color.theme_color_333333));
					mCurrentButton.setSelected(false);
					mCurrentButton = b;
					mCurrentButton.setTextColor(context.getResources().getColor(R.color.theme_color));
					mCurrentButton.setSelected(true);
					setCurrentCount();
					underlineTop.setCurrentItem(mCurrentCount);
					underlineBottom.setCurrentItem(mCurrentCount);
					// The date key and its slot map were stored on the button as tags in the loop
					// below.
					mCurrentDate = (String) b.getTag(R.id.tag_key);
					adapter.setItems((HashMap<String, Object>) b.getTag(R.id.tag_value));
				}
			}
		};
		date1.setOnClickListener(listener);
		date2.setOnClickListener(listener);
		date3.setOnClickListener(listener);
		date4.setOnClickListener(listener);
		date5.setOnClickListener(listener);
		date6.setOnClickListener(listener);
		date7.setOnClickListener(listener);

		
		// Keys in yyyy-MM-dd form sort lexically in date order, so index 0 is the earliest day.
		// The first three buttons get fixed relative-day labels and the rest keep the weekday
		// name. Any index past 5 uses date7, so a later key replaces that button's tags.
		Object[] s = schedule.keySet().toArray();
		Arrays.sort(s);
		for(int i = 0; i < s.length; i++){
			
			String key = (String) s[i];
			HashMap<String, Integer> val = (HashMap<String, Integer>) schedule.get(key);
			String week = TimeUtil.getWeekNew(TimeUtil.stringToCalendar(key));
			
			Button b = null;
			if (i == 0) {
				b = date1;
				week = "今天";
			} else if (i == 1) {
				b = date2;
				week = "明天";
			} else if (i == 2) {
				b = date3;
				week = "后天";
			} else if (i == 3) {
				b = date4;
			} else if (i == 4) {
				b = date5;
			} else if (i == 5) {
				b = date6;
			} else  {
				b = date7;
			}
			b.setVisibility(View.VISIBLE);
			// Drops the first five characters and swaps dashes for dots, so yyyy-MM-dd is shown as
			// MM.dd.
			b.setText(week + "\n" + key.substring(5).replace("-", "."));
			b.setTag(R.id.tag_key, key);
			b.setTag(R.id.tag_value, val);
			
			// Preselects the button whose key equals the earlier selection, unless no slot is left
			// today.
			if(mSelectedDate != null && key.equals(mSelectedDate) &&  mTodayNoSelect == false){
				b.setSelected(true);
				mCurrentButton = b;
				mCurrentDate = (String) b.getTag(R.id.tag_key);
				setCurrentCount();
				adapter.setItems((HashMap<String, Object>) b.getTag(R.id.tag_value));
			}
		}
				
		// With no earlier selection, defaults to the first day, or to the second day when today
		// has no open slot.
		if(mSelectedDate == null){
			if(mTodayNoSelect == true){
				date2.setSelected(true);
				mCurrentCount = 1;
				mCurrentButton = date2;
				mCurrentDate = (String) date2.getTag(R.id.tag_key);
				adapter.setItems((HashMap<String, Object>) date2.getTag(R.id.tag_value));
			}else{
				date1.setSelected(true);
				mCurrentCount = 0;
				mCurrentButton = date1;
				mCurrentDate = (String) date1.getTag(R.id.tag_key);
				adapter.setItems((HashMap<String, Object>) date1.getTag(R.id.tag_value));
			}
		}
	
		// Covers a selected date that matched no key, or one blocked by mTodayNoSelect; the second
		// day becomes current.
		if(mCurrentButton == null){
			date2.setSelected(true);
			mCurrentCount = 1;
			mCurrentButton = date2;
			mCurrentDate = (String) date2.getTag(R.id.tag_key);
			adapter.setItems((HashMap<String, Object>) date2.getTag(R.id.tag_value));
		}
		
		// Places the indicators directly at the starting index, without animating from zero.
		underlineTop.setCurrentItemWithoutAni(mCurrentCount);
		underlineBottom.setCurrentItemWithoutAni(mCurrentCount);
		mCurrentButton.setTextColor(context.getResources().getColor(R.color.theme_color));

		mDialog.setCanceledOnTouchOutside(true);
		// setContentView runs after show, so the custom layout replaces the content the dialog
		// installs while it is being shown.
		mDialog.show();
		mDialog.setContentView(layout);
		
		// Copies the current window attributes, then makes the dialog full width, as tall as its
		// content, and anchored at the bottom.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(mDialog.getWindow().getAttributes());
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		mDialog.getWindow().setAttributes(lp);
		
	}
	
	/**
	 * Maps the current button's view id to its 0..6 index. An unknown id leaves mCurrentCount
	 * unchanged.
	 */
	public void setCurrentCount(){
		switch (mCurrentButton.getId()) {
        case R.id.date1:
        	mCurrentCount = 0;
            break;
        case R.id.date2:
        	mCurrentCount = 1;
        	break;
        case R.id.date3:
        	mCurrentCount = 2;
        	break;
        case R.id.date4:
        	mCurrentCount = 3;
        	break;
        case R.id.date5:
        	mCurrentCount = 4;
        	break;
        case R.id.date6:
        	mCurrentCount = 5;
        	break;
        case R.id.date7:
        	mCurrentCount = 6;
        	break;
        default:
            break;
        }
	}

	public void dismissAlert() {
		mDialog.dismiss();
	}

	/**
	 * Builds seven days from today using one reused map. Hours 10 to 20 are open on every future
	 * day and hour 21 is always closed; today's hours depend on the current time and the product
	 * type.
	 */
	private HashMap<String, Object> getLocalSchedule() {
		
		Log.d(PPSchedulePicker.class.getSimpleName(),"getLocalSchedule");
		
		mIsLocalSchedule = true;
		if (mLocalSchedule == null) {
			mLocalSchedule = new HashMap<String, Object>();
		} else {
			mLocalSchedule.clear();
		}
		
		HashMap<String, Integer> schedule = new HashMap<String, Integer>();
		for (int i = 10; i < 21; i++) {
			schedule.put(i + "", 1);
		}
		schedule.put("21", 0);
		
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd"); 
		HashMap<String, Integer> todaySchedule = new HashMap<String, Integer>();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		for (int i = 10; i < 21; i++) {
			// For MEIFA a slot is open only if it starts after the current hour; at 14:50, slots
			// 15 through 20 are open.
			if(mProductType.equals(Common.ProductType_MEIFA)){//美发产品：当前小时之后的时段均可预约
				if(hour < i){
					todaySchedule.put(i + "", 1);
				}else{
					todaySchedule.put(i + "", 0);
					// Open slots form a suffix of the day, so when 20 is closed every slot today
					// is closed.
					if(i == 20){
						mTodayNoSelect = true;
					}
				}
			}else if(i - 2 > hour || (i - 2 == hour && minute < 20)){
				todaySchedule.put(i + "", 1);
			} else {
				todaySchedule.put(i + "", 0);
				if(i == 20){
					mTodayNoSelect = true;
				}
			}
		}
		todaySchedule.put("21", 0);
		
		// The first pass sets the day to itself, which leaves it unchanged; each later pass adds
		// one day, and the lenient Calendar rolls past the end of the month.
		for (int i = 0; i < 7; i++) {
			if (i == 0) {
				calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DATE));
				String dateString = format.format(calendar.getTime());
				mLocalSchedule.put(dateString,todaySchedule);
			} else {
				calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DATE)+1);
				String dateString = format.format(calendar.getTime());
				// Every future day shares the same schedule map instance.
				mLocalSchedule.put(dateString,schedule);
			}
		}

		return mLocalSchedule;
	}
}
