package com.rallelia.app.artisan.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.MLYGetFilterInfo;
import com.rallelia.app.artisan.MLYGetShopList;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.bean.PPProduct;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Base of the list screens' tests: the category extras, showing a tab, reading and driving lists and drop-downs. */
public abstract class Lists extends AppTestCase {

	/** Loads the labels, artisan grades and shops, as the home screen does before a category opens. */
	public static void loadFilters() throws InterruptedException {
		MLYGetFilterInfo labels = MLYGetFilterInfo.getMLYGetFilterInfo(RuntimeEnvironment.getApplication());
		labels.getFilterInfo(RuntimeEnvironment.getApplication());
		labels.getConfigInfo(RuntimeEnvironment.getApplication());
		new MLYGetShopList(RuntimeEnvironment.getApplication()).getCurrentCityShopList(RuntimeEnvironment.getApplication());
		runOn();
	}

	/** The extras MLYMainActivity gives a category. */
	public static Bundle category(String type, String name) {
		Bundle extras = new Bundle();
		extras.putString("from", "category");
		extras.putString("type", type);
		extras.putString("title_name", name);
		return extras;
	}

	/** Shows the host's tab at that index, as a tap on its indicator does; gives the tab's activity. */
	public static <T extends Activity> T tab(ActivityGroup host, int index, Class<T> cls) throws InterruptedException {
		TabHost tabs = (TabHost) host.findViewById(R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(index).performClick();
		runOn();
		return cls.cast(host.getLocalActivityManager().getCurrentActivity());
	}

	/** The names of the products or artisans a list shows. */
	public static List<String> names(Activity activity, int listId) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof PPProduct) {
				names.add(((PPProduct) item).product_name);
			} else if (item instanceof PPNail) {
				names.add(((PPNail) item).nickname);
			}
		}
		return names;
	}

	/** Taps the item at that position, as a finger does. */
	public static void clickItem(Activity activity, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/** The shown view with that text, or null. */
	public static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The title of a tab of the filter tab row. */
	public static String title(Activity activity, int tabsId, int tab) {
		return ((TextView) ((ViewGroup) activity.findViewById(tabsId)).getChildAt(tab)).getText().toString();
	}

	/** Opens the drop-down under that tab of the filter tab row and picks an entry; gives the entries offered. */
	public static List<String> choose(Activity activity, int tabsId, int tab, int entry) throws InterruptedException {
		((ViewGroup) activity.findViewById(tabsId)).getChildAt(tab).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView options = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
		List<String> offered = new ArrayList<String>();
		for (int i = 0; i < options.getCount(); i++) {
			offered.add(((TextView) options.getAdapter().getView(i, null, options)).getText().toString());
		}
		options.performItemClick(null, entry, entry);
		runOn();
		return offered;
	}

	/** Drags the list up to its end, as a finger does. */
	public static void scrollToEnd(Activity activity, int listId) throws InterruptedException {
		AbsListView list = (AbsListView) activity.findViewById(listId);
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int y = 280; y > -20000; y -= 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 100, -20000, 0));
		runOn();
	}

	/** The intent as another activity gets it: through a Parcel, so the lists in it are copies (null stays null). */
	public static Intent parcelled(Intent intent) {
		if (intent == null) {
			return null;
		}
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}
}
