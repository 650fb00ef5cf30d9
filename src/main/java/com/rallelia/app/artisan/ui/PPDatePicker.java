/*
 * Shows a bottom-anchored dialog with two wheels, a day label (today through three days ahead) and
 * a whole hour, and reports the choice as a "yyyy-MM-dd" date plus an hour. displayAlert is the
 * entry point. It asks the server for the current time behind a waiting dialog, and only when that
 * succeeds does it store the time in mCanlendar and mHourNow and call showAlert to build the
 * dialog. The day wheel's listener rebuilds the hour wheel through setTimeList. The OK button
 * turns the chosen label into a day offset on mCanlendar before calling the listener.
 */
package com.rallelia.app.artisan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.ui.wheel.widget.OnWheelChangedListener;
import com.rallelia.app.artisan.ui.wheel.widget.WheelView;
import com.rallelia.app.artisan.ui.wheel.widget.adapters.ArrayWheelAdapter;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PPDatePicker {

    /**
     * Inclusive hour bounds for the hour wheel: every list runs from a start hour up to and
     * including END_TIME.
     */
    private static int START_TIME = 10;
    private static int END_TIME = 21;

    private Context mContext = null;
    private OnSelectedDateListener mListener = null;
    private WheelView mDate = null;
    private WheelView mTime = null;
    private AlertDialog mDialog = null;
    /**
     * Starts as the server's hour of day; showAlert then replaces it with the earliest hour that
     * may be picked today.
     */
    private int mHourNow = 0;
    /**
     * Server time from the last successful request; the OK handler adds the day offset to it in
     * place.
     */
    private Calendar mCanlendar = null;
    /**
     * Label of the selected day, compared by text against the four day labels to pick both the
     * hour list and the day offset.
     */
    private String mCurrentDate = null;
    private String mResponseTime = null;

    public interface OnSelectedDateListener {
        void onSelected(String date, int hour);
    }

    /**
     * Fills the hour wheel with startTime..END_TIME, so a start of 18 gives 18, 19, 20, 21.
     * showAlert passes mHourNow only after checking it is at most END_TIME, so the list is never
     * empty.
     */
    private void setTimeList(int startTime){
        ArrayList<Integer> listTime = new ArrayList<Integer>();

        for (int i = startTime; i <= END_TIME; i++) {
            listTime.add(i);
        }
        mTime.setViewAdapter(new ArrayWheelAdapter<Integer>(mContext, listTime.toArray(new Integer[listTime.size()])));
    }

    private void showAlert(){
        mDialog = new AlertDialog.Builder(mContext).create();
        LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.layout_time_picker, null);

        // Before START_TIME the first slot is START_TIME; otherwise it is two hours ahead.
        // Example: 08:xx gives 10, 14:xx gives 16, and 20:xx gives 22, which is past END_TIME and
        // sends the dialog to the next branch.
        mHourNow = mHourNow < START_TIME ? START_TIME : mHourNow + 2;


        mDate = (WheelView)linearLayout.findViewById(R.id.datePicker);
        mTime = (WheelView)linearLayout.findViewById(R.id.timePicker);


        if (mHourNow > END_TIME) { // 如果当前时间大于最后时间，将时间控件移至第二天,默认选中明天,同时将时间控件显示为上午10点-晚上9点
            mCurrentDate = "明天";
            mDate.setViewAdapter(new ArrayWheelAdapter<String>(mContext, new String[] { "明天", "后天", "大后天" }));
            setTimeList(START_TIME);
        } else {
            mCurrentDate = "今天";
            mDate.setViewAdapter(new ArrayWheelAdapter<String>(mContext, new String[] { "今天", "明天", "后天", "大后天" }));
            setTimeList(mHourNow);
        }

        // Keeps the hour wheel in step with the day: only today is cut to start at mHourNow, and
        // every other day offers the full START_TIME..END_TIME range.
        mDate.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                ArrayWheelAdapter<String> adapter = (ArrayWheelAdapter<String>) wheel.getViewAdapter();
                mCurrentDate = adapter.getItemAt(newValue);
                if (mCurrentDate.equals("今天")) {
                    setTimeList(mHourNow);
                } else {
                    setTimeList(START_TIME);
                }
            }
        });

        Button btn = (Button)linearLayout.findViewById(R.id.button_date_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener){
                    int addDate = 0;
                    if (mCurrentDate.equals("明天")) {
                        addDate += 1;
                    } else if (mCurrentDate.equals("后天")) { // 0号为今天，1号为明天，2号和3号以此
                        addDate += 2;
                    } else if (mCurrentDate.equals("大后天")) {
                        addDate += 3;
                    }
                    // The label maps to 0–3 days added to the server date, so "后天" on a server
                    // date of 2-28 in a non-leap year gives 03-02.
                    mCanlendar.add(Calendar.DATE, addDate);

                    @SuppressWarnings("unchecked")
                    ArrayWheelAdapter<Integer> adapter = (ArrayWheelAdapter<Integer>) mTime.getViewAdapter();
                    // Reads the hour from whichever adapter the day listener installed last, so
                    // the value matches the list the user actually saw.
                    int curHour = adapter.getItemAt(mTime.getCurrentItem());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    mListener.onSelected(dateFormat.format(mCanlendar.getTime()), curHour);
                }
                // The dialog closes on OK whether or not a listener was set.
                mDialog.dismiss();
            }
        });


        mDialog.setCanceledOnTouchOutside(true);
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        mDialog.show();
        mDialog.setContentView(linearLayout);
        // Starts from the window's current attributes so that only size, gravity and animation
        // change: full width, content height, pinned to the bottom.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.SlideDialog;
        mDialog.getWindow().setAttributes(lp);
    }

    /**
     * Stores the context and listener, then starts the server time request; the dialog itself only
     * appears later, from the request callback.
     */
    public void displayAlert(Context context, OnSelectedDateListener listener) {
        mContext = context;
        mListener = listener;

        //通过请求服务器时间，同步时间
        WaitingDialogActivity.displayDialog(context);
        HashMap<String, String>map = new HashMap<String, String>();
        HttpConnection.postData(HttpConnection.SERVER_URL+ HttpConnection.GET_SERVER_TIME_URL, map, context, new HttpConnection.OnConnectionListener() {
            @Override
            public void onSucceed(Object result) {
                WaitingDialogActivity.closeDialog();
                // showAlert needs mCanlendar and mHourNow, so it runs only after both have been
                // set from a non-null result.
                if(null != result && "" != result) {
                    mResponseTime = ((HashMap<String, String>)result).get("time");
                    Date nowTime = TimeUtil.dateFromString(mResponseTime, "yyyy-MM-dd HH:mm:ss");

                    mCanlendar = Calendar.getInstance();
                    mCanlendar.setTime(nowTime);

                    // Hour of day, 0–23, from the server time; the device clock is not consulted.
                    mHourNow = nowTime.getHours();
                    showAlert();
                }
            }

            @Override
            public void onFail(String errMsg, int extType) {
                WaitingDialogActivity.closeDialog();
                // On failure no picker is shown; the user only sees the network error message.
                Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), 1).show();
            }
        });

    }
}
