/*
 * Static helpers whose only shared state is the last accepted click time behind isFastDoubleClick.
 * All dialog overloads funnel into showDialog. The schedule-picker overload either shows a given
 * schedule at once or first posts the artisan id to the server and shows whatever comes back,
 * falling back to the picker's own table. The other helpers wrap preferences, private files,
 * package lookups, intents, text layout measurement and date parsing.
 */
package com.rallelia.app.artisan.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelia.app.artisan.BuildConfig;
import com.rallelia.app.artisan.ui.schedule.picker.PPSchedulePicker;
import com.rallelia.app.artisan.ui.schedule.picker.SchedulePickerListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Util {

	/**
	 * Both flags come from the generated build config. RELEASE is true only for a build type named
	 * exactly "release".
	 */
	public static boolean DEBUG = BuildConfig.DEBUG;
	public static boolean RELEASE = "release".equals(BuildConfig.BUILD_TYPE);

	private static final String TAG = "Util";
	private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
	/** 技师的可预约时段（没有对应的 HttpConnection 常量） */
	private static final String ARTISAN_SCHEDULE_URL = "get_artisan_schedule";
	/** 两次点击间隔小于此值视为重复点击 */
	private static final long DOUBLE_CLICK_INTERVAL = 500;
	/**
	 * Shared by all callers, so a click on one button within the interval also blocks a click on
	 * another.
	 */
	private static long mLastClickTime = 0;

	public static void log(String msg) {
		// Logging is controlled by the separate LOG_DEBUG build flag, not by DEBUG above.
		if (BuildConfig.LOG_DEBUG) {
			Log.d(TAG, msg);
		}
	}

	public static void displayToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void displayToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/** 只有“确定”按钮的提示框 */
	public static void displayDialog(String title, String msg, Context context) {
		showDialog(title, msg, "确定", null, context, true, null, null);
	}

	/** cancelListener 为 null 时不显示“取消”按钮 */
	public static void displayDialog(String title, String msg, Context context,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		showDialog(title, msg, "确定", cancelListener == null ? null : "取消", context, true, okListener, cancelListener);
	}

	public static void displayDialog(String title, String msg, Context context, boolean cancelable,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		showDialog(title, msg, "确定", cancelListener == null ? null : "取消", context, cancelable, okListener,
				cancelListener);
	}

	public static void displayDialog(String title, String msg, String okText, String cancelText, Context context,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		showDialog(title, msg, okText, cancelText, context, true, okListener, cancelListener);
	}

	public static void displayDialog(String title, String msg, String okText, String cancelText, Context context,
			boolean cancelable, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		showDialog(title, msg, okText, cancelText, context, cancelable, okListener, cancelListener);
	}

	private static void showDialog(String title, String msg, String okText, String cancelText, Context context,
			boolean cancelable, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setCancelable(cancelable);
		builder.setPositiveButton(okText, okListener);
		// A negative button is added only when a label is given. A null okListener still shows the
		// positive button, which then just closes the dialog.
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, cancelListener);
		}
		builder.show();
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 5 dp at density 1.5
		// is 7.5, plus 0.5 gives 8; 3 dp at 2.75 is 8.25, plus 0.5 is 8.75, cast to 8.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 防止按钮被连续点击 */
	public static boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		// A click at 1,000 ms is accepted. One at 1,300 ms returns true and leaves the stamp
		// alone, so one at 1,600 ms is measured from 1,000 and accepted.
		if (now - mLastClickTime < DOUBLE_CLICK_INTERVAL) {
			return true;
		}
		mLastClickTime = now;
		return false;
	}

	/**
	 * 百度推送是否已绑定：绑定成功后 channel_id 和 user_id 存在默认 SharedPreferences 里。
	 */
	public static boolean hasBind(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The answer rests on channel_id alone; a missing or empty value counts as not bound.
		return !TextUtils.isEmpty(preferences.getString("channel_id", ""));
	}

	public static void hideInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With no focused view, the decor view's window token is used, so the keyboard of the
			// activity's window is still hidden.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 输入框左侧图标，size 为图标边长（像素） */
	public static void setEditTextLeftCompound(TextView textView, Context context, int drawableRes, int size) {
		Drawable drawable = context.getResources().getDrawable(drawableRes);
		// setCompoundDrawables uses the bounds already on the drawable, so they must be set first;
		// here they form a size by size square.
		drawable.setBounds(0, 0, size, size);
		textView.setCompoundDrawables(drawable, null, null, null);
	}

	/** 输入有误时左右晃动该输入框 */
	public static void errorPrompt(Context context, TextView textView) {
		TranslateAnimation shake = new TranslateAnimation(0, dp2px(context, 5), 0, 0);
		shake.setDuration(500);
		// CycleInterpolator(3) swings the 5 dp offset back and forth three times within the 500
		// ms.
		shake.setInterpolator(new CycleInterpolator(3));
		textView.startAnimation(shake);
	}

	/**
	 * schedule 为 null 或空时，选择器自己生成七天的本地时间表。
	 */
	public static void displaySchedulePicker(Context context, HashMap<String, Object> schedule, String productType,
			String date, String time, SchedulePickerListener listener) {
		PPSchedulePicker picker = new PPSchedulePicker();
		picker.setSelected(date, time);
		picker.displayAlert(context, schedule, productType, listener);
	}

	/**
	 * Without a schedule, fetches the artisan's free hours from the server, hands them to the
	 * listener (getSchedule) and shows them; if that fails, the picker's local schedule shows.
	 */
	public static void displaySchedulePicker(final Context context, HashMap<String, Object> schedule,
			final String productType, String artisanId, final String date, final String time,
			final SchedulePickerListener listener) {
		// A given schedule, or no artisan to ask about, skips the network request and shows the
		// picker at once.
		if (schedule != null || artisanId == null) {
			displaySchedulePicker(context, schedule, productType, date, time, listener);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("artisan_id", artisanId);
		HttpConnection.postData(HttpConnection.SERVER_URL + ARTISAN_SCHEDULE_URL, params, context,
				new HttpConnection.OnConnectionListener() {
					@Override
					public void onSucceed(Object result) {
						// When nothing usable comes back, fetched stays null, the listener's
						// getSchedule is not called, and the picker falls back to its own local
						// table.
						HashMap<String, Object> fetched = null;
						if (result != null && "" != result) {
							// A non-null result must be a HashMap holding the schedule, or this
							// cast throws ClassCastException.
							fetched = (HashMap<String, Object>) result;
							listener.getSchedule(fetched);
						}
						displaySchedulePicker(context, fetched, productType, date, time, listener);
					}

					@Override
					public void onFail(String errorMsg, int errorCode) {
						displaySchedulePicker(context, null, productType, date, time, listener);
					}
				});
	}

	/** 是否魅族 Flyme 系统 */
	public static boolean isFlymeSys() {
		// Locale.US keeps lower-casing independent of the device language, as in the Turkish
		// dotted i.
		return Build.DISPLAY != null && Build.DISPLAY.toLowerCase(Locale.US).contains("flyme");
	}

	/**
	 * 用 Java 序列化把 value 存成应用 files 目录下名为 key 的文件。
	 */
	public static void saveObject(Context context, String key, Object value) {
		// try-with-resources closes both streams even when writing fails. The value and everything
		// it references must be Serializable, or writeObject throws and the failure is only
		// logged.
		try (FileOutputStream fos = new FileOutputStream(new File(context.getFilesDir(), key));
				ObjectOutputStream out = new ObjectOutputStream(fos)) {
			out.writeObject(value);
		} catch (Exception e) {
			log("保存缓存失败: " + key + " " + e);
		}
	}

	/** 没有保存过或读取失败时返回 null */
	public static Object getObject(Context context, String key) {
		File file = new File(context.getFilesDir(), key);
		if (!file.exists()) {
			return null;
		}
		try (FileInputStream fis = new FileInputStream(file);
				ObjectInputStream in = new ObjectInputStream(fis)) {
			// Any read failure, such as a truncated file, is logged and returns null, so callers
			// cannot tell it apart from a file that was never saved.
			return in.readObject();
		} catch (Exception e) {
			log("读取缓存失败: " + key + " " + e);
			return null;
		}
	}

	/** Manifest 里 application 的 meta-data 值，没有时返回 null */
	public static String getMetaValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none. getString also returns null for a
			// missing name or a value that is not a string.
			if (info.metaData != null) {
				return info.metaData.getString(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			log("getMetaValue: " + e);
		}
		return null;
	}

	/** 半角转全角 */
	public static String ToSBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				// A space maps to U+3000, the ideographic space, instead of following the offset
				// rule below.
				c[i] = '\u3000';
			} else if (c[i] > 32 && c[i] < 127) {
				// 65248 (0xFEE0) is the gap between ASCII 33–126 and their full-width forms, so
				// 'A' (65) becomes U+FF21 (65313).
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/** 打开拨号界面并填好号码 */
	public static void makeCall(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// NEW_TASK lets the dialer start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 11位手机号码 */
	public static boolean isPhoneNumberValid(String phone) {
		// matches must cover the whole string: a 1 followed by exactly ten digits. Strings with a
		// leading +, spaces or a twelfth digit fail.
		return phone.matches("1\\d{10}");
	}

	/**
	 * 导航：装了百度地图就打开百度地图的路线规划，否则用浏览器打开百度地图网页版的路线。
	 */
	public static void startBaiduMap(Context context, double fromLat, double fromLng, double toLat, double toLng,
			String name) {
		String destination = TextUtils.isEmpty(name) ? "目的地" : name;
		String origin = "latlng:" + fromLat + "," + fromLng + "|name:我的位置";
		String target = "latlng:" + toLat + "," + toLng + "|name:" + destination;
		Intent intent;
		if (isInstalled(context, BAIDU_MAP_PACKAGE)) {
			// Each part goes through Uri.encode because the strings contain ':', ',' and '|'
			// separators, and the name may hold spaces or Chinese.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin=" + Uri.encode(origin)
					+ "&destination=" + Uri.encode(target) + "&mode=driving"));
			// setPackage pins the intent to Baidu Maps, so another app that claims the scheme is
			// not chosen.
			intent.setPackage(BAIDU_MAP_PACKAGE);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.map.baidu.com/direction?origin="
					+ Uri.encode(origin) + "&destination=" + Uri.encode(target)
					+ "&mode=driving&region=" + Uri.encode(destination) + "&output=html&src="
					+ context.getPackageName()));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			// A missing package makes getPackageInfo throw NameNotFoundException, which is read as
			// not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 把 src 横向平铺成宽度为 width 的图片 */
	public static Bitmap createRepeater(int width, Bitmap src) {
		// Ceiling division: width 100 with a 30-pixel tile gives (100 + 29) / 30 = 4 tiles, and
		// the last tile is cut off at the bitmap edge.
		int count = (width + src.getWidth() - 1) / src.getWidth();
		Bitmap bitmap = Bitmap.createBitmap(width, src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < count; i++) {
			canvas.drawBitmap(src, i * src.getWidth(), 0, null);
		}
		return bitmap;
	}

	/**
	 * 文字按当前宽度排版超过 maxLines 行时返回 1，否则返回 0（还没有宽度时也是 0）。
	 */
	public static int isManyRows(TextView textView, int maxLines) {
		// Only the content width counts, because the StaticLayout below wraps at exactly this
		// width.
		int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
		if (width <= 0 || TextUtils.isEmpty(textView.getText())) {
			return 0;
		}
		// The layout copies the view's paint, line spacing and font padding, so its line count
		// matches what the view would draw.
		StaticLayout layout = new StaticLayout(textView.getText(), textView.getPaint(), width,
				Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(),
				textView.getIncludeFontPadding());
		return layout.getLineCount() > maxLines ? 1 : 0;
	}

	public static int stringToResID(Context context, String name, String defType) {
		// Returns 0 when no resource with that name and type exists in this package.
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	/** 本应用的进程是否在前台 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		// getRunningAppProcesses can return null, which is treated as not in the foreground.
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only the process named exactly after the package counts; a process named with a
			// ":suffix" does not.
			if (process.processName.equals(packageName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/** 新生成的设备标识，调用者只在第一次运行时生成并保存 */
	public static String getUID(Context context) {
		return UUID.randomUUID().toString();
	}

	/**
	 * ts 格式为 "yyyy-MM-dd HH:mm:ss"；无法解析时日历保持当前时间。
	 */
	public static Calendar getCalendarFromDateString(String ts) {
		Calendar calendar = Calendar.getInstance();
		try {
			// The text is read in the device's default time zone, the same one
			// Calendar.getInstance uses, so the fields come out unshifted.
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(ts));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	public static boolean isToday(Calendar calendar) {
		Calendar now = Calendar.getInstance();
		// Year and day of year are compared instead of milliseconds, so any two times on the same
		// calendar day match, such as 2 am and 11 pm.
		return now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
	}
}
