/*
 * Shows a dialog anchored to the bottom of the screen for picking a time slot from a schedule map,
 * where each key is a date and each value is an inner map from slot key to state. The outer keys
 * are sorted, and the first four fill four date buttons. Each button stores its date key and slot
 * map as view tags. Clicking a button selects it, records its date in mCurrentDate and reloads the
 * grid adapter with that date's slots. Item clicks on the grid go to the caller's listener, which
 * can read getCurrentDate. dismissAlert works only after displayAlert has created the dialog.
 */
package com.rallelia.app.artisan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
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

import com.rallelia.app.artisan.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PPSchedulePicker
{
	private AlertDialog mDialog = null;
	/**
	 * The date button currently shown as selected; each call to displayAlert resets it to the
	 * first button.
	 */
	private Button mCurrentButton = null;
	private String mCurrentDate = null;

	/**
	 * Returns null until displayAlert has run; after that, the first button's date key, then the
	 * date of whichever button was clicked.
	 */
	public String getCurrentDate()
	{
		return mCurrentDate;
	}

	/**
	 * 显示时间选择器
	 * @param context
	 * @param nailSchedule 排班信息
	 * @param itemOnClickHandler
	 */
	public void displayAlert(Context context, HashMap<String, Object> nailSchedule, AdapterView.OnItemClickListener itemOnClickHandler)
	{
		mDialog = new AlertDialog.Builder(context).create();

		LayoutInflater inflaterDl = LayoutInflater.from(context);
		View layout = inflaterDl.inflate(R.layout.layout_nail_schedule, null);

		final PPScheduleAdapter adapter = new PPScheduleAdapter(context);
		GridView gridView = (GridView) layout.findViewById(R.id.gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemOnClickHandler);

		Button date1 = (Button) layout.findViewById(R.id.date1);
		Button date2 = (Button) layout.findViewById(R.id.date2);
		Button date3 = (Button) layout.findViewById(R.id.date3);
		Button date4 = (Button) layout.findViewById(R.id.date4);

		date1.setSelected(true);
		mCurrentButton = date1;

		// Clicks on the already-selected button are ignored, so the grid is reloaded only when the
		// date changes; the date key and slot map are read back from the tags set in the loop
		// below.
		View.OnClickListener buttonClickHandler = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Button button = (Button) v;
				if (mCurrentButton != button)
				{
					mCurrentButton.setSelected(false);
					mCurrentButton = button;
					mCurrentButton.setSelected(true);
					mCurrentDate = (String) button.getTag(R.id.tag_key);
					adapter.setItems((HashMap<String, Object>) button.getTag(R.id.tag_value));
				}
			}
		};

		date1.setOnClickListener(buttonClickHandler);
		date2.setOnClickListener(buttonClickHandler);
		date3.setOnClickListener(buttonClickHandler);
		date4.setOnClickListener(buttonClickHandler);

		// Keys are sorted ascending as strings, so the four lowest keys in that order go to
		// buttons one to four; the loop reads exactly four entries.
		Object[] scheduleDates = nailSchedule.keySet().toArray();
		Arrays.sort(scheduleDates);
		Button button;
		String key;
		for (int i = 0; i < 4; i++)
		{
			key = (String) scheduleDates[i];
			if (i == 0)
			{
				button = date1;
			}
			else if (i == 1)
			{
				button = date2;
			}
			else if (i == 2)
			{
				button = date3;
			}
			else
			{
				button = date4;
			}
			HashMap<String, Object> val = (HashMap<String, Object>) nailSchedule.get(key);
			// Slot values may be a String or an Integer; the first value equal to 1 switches the
			// suffix to the other marker and ends the scan, and values of any other type are
			// skipped.
			String state = "(忙)";
			Iterator<Map.Entry<String, Object>> iter1 = val.entrySet().iterator();
			while (iter1.hasNext())
			{
				Object value1 = iter1.next().getValue();
				boolean is_break = false;
				if (value1 instanceof String)
				{
					int val1 = Integer.parseInt((String) value1);
					if (val1 != 1)
					{
						continue;
					}
					state = "(闲)";
					is_break = true;
				}
				else if (value1 instanceof Integer)
				{
					int val1 = (Integer) value1;
					if (val1 != 1)
					{
						continue;
					}
					state = "(闲)";
					is_break = true;
				}
				if (is_break)
				{
					break;
				}
			}
			// The label drops the first five characters of the date key.
			button.setText(key.substring(5) + state);
			button.setTag(R.id.tag_key, key);
			button.setTag(R.id.tag_value, val);
		}
		// This runs after the loop because the first button's tags are only set there, and the
		// click listener never fires for the preselected button.
		mCurrentDate = (String) date1.getTag(R.id.tag_key);
		adapter.setItems((HashMap<String, Object>) date1.getTag(R.id.tag_value));

		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
		// The content view is set after show, and the window is then made full width with wrapped
		// height and placed at the bottom.
		mDialog.setContentView(layout);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(mDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度
		lp.gravity = Gravity.BOTTOM;

		mDialog.getWindow().setAttributes(lp);
	}

	/**
	 * 隐藏时间选择器
	 */
	public void dismissAlert()
	{
		mDialog.dismiss();
	}

	/**
	 * Grid adapter over one date's slot map, with its keys sorted as strings.
	 */
	private class PPScheduleAdapter extends BaseAdapter
	{
		private Context mContext = null;

		private LayoutInflater mInflater = null;

		private HashMap<String, Object> mTimes = null;
		private Object[] mKeys = null;

		public PPScheduleAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		public void setItems(HashMap<String, Object> times)
		{
			// A null map is ignored, so the previous items stay on screen.
			if (times != null)
			{
				mTimes = times;
				mKeys = mTimes.keySet().toArray();
				Arrays.sort(mKeys);
				notifyDataSetChanged();
			}
		}

		public int getCount()
		{
			return mKeys == null ? 0 : mKeys.length;
		}

		public Object getItem(int position)
		{
			return mKeys [position];
		}

		@Override
		public boolean isEnabled(int position)
		{
			// A state that is missing or of another type counts as 1, so the cell stays enabled;
			// only state 1 is clickable.
			String title = (String) mKeys [position];
			Object state = mTimes.get(title);
			int stateInt = 1;
			if (state instanceof String)
			{
				stateInt = Integer.parseInt((String) state);
			}
			else if (state instanceof Integer)
			{
				stateInt = (Integer) state;
			}
			return stateInt == 1;
		}

		@Override
		public int getItemViewType(int position)
		{
			return 0;
		}

		/**
		 * Every id is zero, so a click listener should use the position and getItem to find the
		 * slot key.
		 */
		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_gridview_item_schedule, parent, false);
				holder.mTime = (TextView) convertView.findViewById(R.id.title);
				holder.mState = (TextView) convertView.findViewById(R.id.state);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			String title = (String) mKeys [position];
			Object state = mTimes.get(title);
			int stateInt = 1;
			if (state instanceof String)
			{
				stateInt = Integer.parseInt((String) state);
			}
			else if (state instanceof Integer)
			{
				stateInt = (Integer) state;
			}

			// A slot key such as "9" is shown as "9:00".
			holder.mTime.setText(title + ":00");
			// state=1是空闲，其余是忙碌
			if (stateInt == 1)
			{
				holder.mState.setVisibility(View.VISIBLE);
				holder.mTime.setTextColor(Color.WHITE);
				convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gridview_item_schedule_selector));
				convertView.setEnabled(true);
			}
			else
			{
				holder.mState.setVisibility(View.GONE);
				holder.mTime.setTextColor(mContext.getResources().getColor(R.color.theme_color_text_light));
				convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gridview_item_schedule_disable_selector));
				// Disabling the view here matches the result of isEnabled for the same position.
				convertView.setEnabled(false);
			}
			return convertView;
		}
	}

	/**
	 * Caches a grid cell's two text views in the cell's tag so reused views skip findViewById.
	 */
	class ViewHolder
	{
		public TextView mTime;
		public TextView mState;
	}

}
