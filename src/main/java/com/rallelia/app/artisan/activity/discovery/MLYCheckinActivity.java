/*
 * Shows the daily check-in screen: the user's avatar, name and points, the current streak, and a
 * row of seven day badges. On creation it draws the row at once from the cached Common.gUser with
 * a streak of zero. requestCheckinInfo then fetches the last check-in time and the streak, sets
 * the button state and redraws the row. Pressing the button calls checkin, which posts to the
 * server and shows how many points were gained. It then stores and saves the new total in the
 * shared user, posts a PPReloadUserInfoEvent and fetches the info again. mNowDay is the state that
 * the network callbacks and fillContent share.
 */
package com.rallelia.app.artisan.activity.discovery;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPUser;
import com.rallelia.app.artisan.ui.PPCheckinDialog;
import com.rallelia.app.artisan.ui.RoundImageView;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPReloadUserInfoEvent;

import java.util.HashMap;

/**
 * 签到
 */
public class MLYCheckinActivity extends MLYBaseActivity {


    TextView mUserName;

    RoundImageView mUserAvatar;

    TextView mUserScore;

    TextView mCheckinTimes;

    LinearLayout mCheckinContainer;

    Button mButton;
    /**
     * Consecutive check-in days reported by the server; fillContent highlights every badge whose
     * index is below it. It starts at 0, so the first draw highlights nothing.
     */
    private int mNowDay = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_checkin);
        initView();
        onAfterViews();

    }

    private void initView() {
        mUserName = (TextView) findViewById(R.id.user_name);

        mUserAvatar = (RoundImageView) findViewById(R.id.user_avatar);

        mUserScore = (TextView) findViewById(R.id.user_score);

        mCheckinTimes = (TextView) findViewById(R.id.user_checkin_times);

        mCheckinContainer = (LinearLayout) findViewById(R.id.checkin_container);

        mButton = (Button) findViewById(R.id.button_checkin);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkin();
            }
        });
    }

    private void onAfterViews() {
        mUserAvatar.setRectAdius(Util.dp2px(this, 50));
        // The request is asynchronous, so fillContent first draws with the cached user and mNowDay
        // 0; the response triggers a redraw.
        requestCheckinInfo();
        fillContent();
    }

    private void checkin() {
        // Made non-cancelable so the user cannot dismiss the dialog while the check-in request
        // runs.
        mLoadingDialog.setCancelabled(false);
        mLoadingDialog.display();
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("token",Common.gUser.token);
        paramMap.put("user_id",Common.gUser.user_id);
        HttpConnection.postData(
                HttpConnection.SERVER_URL + HttpConnection.CHECKIN_URL,
                paramMap, this, new HttpConnection.OnConnectionListener() {
            @Override
            public void onSucceed(Object data) {
                mLoadingDialog.dismiss();
                mButton.setEnabled(false);
                mButton.setText("今天已签到");

                HashMap<String, Object> hashMap = (HashMap<String, Object>) data;

                // Points gained are the returned total minus the cached total, so this must run
                // before the cached total is overwritten below. Example: cached "120" and returned
                // "127" give 7. Both values must be numeric strings, or parseInt throws.
                int getPoint = Integer.parseInt((String) hashMap.get("user_point"))
                        - Integer.parseInt(Common.gUser.user_point);

                final PPCheckinDialog dialog = new PPCheckinDialog(getMySelf(), String.format("签到成功获得%d积分",getPoint));
                dialog.display();

                // Closes the result dialog after the 1000 delay passed to ThreadUtil.
                ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 1000);

                // Stores the new total in the shared user and persists it; the event lets other
                // screens reload the user info.
                Common.gUser.user_point = (String) hashMap.get("user_point");
                ((NailApplication) getApplication()).saveUser(Common.gUser);
                PPBusProvider.getInstance().post(new PPReloadUserInfoEvent());

                // Refreshes the streak and the button state, and that response redraws the badges.
                requestCheckinInfo();
            }

            @Override
            public void onFail(String msg, int code) {
                mLoadingDialog.dismiss();
                Util.displayToastShort(getMySelf(), msg);
            }
        });
    }

    /**
     * Clears the container and rebuilds the whole badge row on each call, so repeated calls do not
     * stack views.
     */
    private void fillContent() {
        PPUser user = Common.gUser;
        ImageCacheUtil.getInstance().displayImage(mUserAvatar,
                user.avatar,
                ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.default_avatar,   R.drawable.default_avatar,
                        R.drawable.default_avatar));


        mUserName.setText(user.nickname);
        // A literal "null" string becomes "0" in the shared user, so the display and the point
        // subtraction in checkin get a number.
        if(user.user_point.equals("null")){
            user.user_point="0";
        }
        mUserScore.setText(Html.fromHtml("积分：<font color='#1BB7AC'>"+user.user_point+"</font>"));
        mCheckinContainer.removeAllViews();
        int checkDays = 7;
        for(int i = 0; i < checkDays; i++){
            TextView imageView = new TextView(this);
            // Badge values run 5, 7, 9, 11, 13, 15, 17 for days one to seven.
            int point = i * 2 + 5;
            imageView.getPaint().setFakeBoldText(true);
            imageView.setGravity(Gravity.CENTER);

            imageView.setText(""+point);
            // Day i counts as done when i < mNowDay; with mNowDay 3, the days at indexes 0, 1 and
            // 2 are highlighted.
            if(i < mNowDay){ // 已签到
                imageView.setTextColor(Color.rgb(255, 212, 115));
                imageView.setBackground(getResources().getDrawable(R.drawable.icon_sign_integral_highlight));


            }else{
                imageView.setTextColor(Color.rgb(233, 233, 233));
                imageView.setBackground(getResources().getDrawable(R.drawable.icon_sign_integral_default));

            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // The last badge always gets an arrow and the fixed "第7天" label, and no trailing line;
            // its colors depend only on whether the streak has reached seven. This branch is
            // tested first, so with mNowDay 7 the streak marker is drawn here.
            if(i == 6){
                LinearLayout subContainer = new LinearLayout(this);
                subContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                subContainer.setOrientation(LinearLayout.VERTICAL);
                subContainer.addView(imageView, params);

                ImageView arrowImageView = new ImageView(this);
                if(i < mNowDay){
                    arrowImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_sign_arrow_highlight));
                }else{
                    arrowImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_sign_arrow_default));
                }

                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params1.setMargins(0, Util.dp2px(this, 2), 0, 0);
                subContainer.addView(arrowImageView, params1);

                TextView textView = new TextView(this);
                textView.setText("第7天");

                if(i < mNowDay){
                    textView.setTextColor(getResources().getColor(R.color.theme_color_FB9432));
                }else {
                    textView.setTextColor(getResources().getColor(R.color.theme_color_C7C7C7));
                }

                textView.setTextSize(13);
                params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params1.setMargins(0, Util.dp2px(this, 8), 0, 0);
                subContainer.addView(textView, params1);

                params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                mCheckinContainer.addView(subContainer, params1);

            }else if(i == mNowDay - 1){
                // Reached when i is the current streak day: the badge gets a highlighted arrow and
                // a "第N天" label, so mNowDay 3 labels index 2 as "第3天". The line after it stays
                // default because the next day is not yet done. With mNowDay 0 or above 7 no index
                // matches, so no middle marker is drawn.
                LinearLayout subContainer = new LinearLayout(this);
                subContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                subContainer.setOrientation(LinearLayout.VERTICAL);
                subContainer.addView(imageView, params);

                ImageView arrowImageView = new ImageView(this);
                arrowImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_sign_arrow_highlight));
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params1.setMargins(0, Util.dp2px(this, 2), 0, 0);
                subContainer.addView(arrowImageView, params1);

                TextView textView = new TextView(this);
                textView.setText(String.format("第%d天", i + 1));
                textView.setTextColor(getResources().getColor(R.color.theme_color_FB9432));
                textView.setTextSize(13);
                params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params1.setMargins(0, Util.dp2px(this, 8), 0, 0);
                subContainer.addView(textView, params1);

                params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                mCheckinContainer.addView(subContainer, params1);


                //分割线
                params = new LinearLayout.LayoutParams(Util.dp2px(this, 17), Util.dp2px(this, 2));
                params.setMargins(0, Util.dp2px(this, 15), 0, 0);
                View line = new View(this);
                line.setBackground(getResources().getDrawable(R.drawable.icon_sign_line_default));
                mCheckinContainer.addView(line, params);


            }else{
                // Plain day: a badge followed by a connecting line, highlighted only when this day
                // is already done.
                mCheckinContainer.addView(imageView, params);

                //分割线
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        Util.dp2px(this, 17), Util.dp2px(this, 2));
                params1.setMargins(0, Util.dp2px(this, 15), 0, 0);
                View line = new View(this);
                if(i < mNowDay){
                    line.setBackground(getResources().getDrawable(R.drawable.icon_sign_line_highlight));
                }else{
                    line.setBackground(getResources().getDrawable(R.drawable.icon_sign_line_default));
                }

                mCheckinContainer.addView(line, params1);

            }




        }


    }

    /**
     * Fetches the last check-in time and the streak, then sets the button and redraws the badges.
     */
    private void requestCheckinInfo() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("token",Common.gUser.token);
        paramMap.put("user_id",Common.gUser.user_id);
        HttpConnection.postData(
                HttpConnection.SERVER_URL + HttpConnection.GET_CHECKIN_INFO_URL,
                paramMap, this, new HttpConnection.OnConnectionListener() {
            @Override
            public void onSucceed(Object data) {
                if(data == null || "" == data){
                    return;
                }

                HashMap<String, Object> hashMap = (HashMap<String, Object>) data;
                String ts = (String) hashMap.get("last_signed_ts");
                // No previous check-in: the button is enabled and shows the check-in label.
                if(TextUtils.isEmpty(ts)){
                    mButton.setEnabled(true);
                    mButton.setText("签到");

                }else{
                    // A past check-in not made today re-enables the button without changing its
                    // text. A check-in made today only relabels the button and leaves its enabled
                    // state as the layout or an earlier call set it.
                    boolean isToday = Util.isToday(Util.getCalendarFromDateString(ts));
                    if(!isToday){
                        mButton.setEnabled(true);
                    }else{
                        mButton.setText("今天已签到");
                    }
                }
                mCheckinTimes.setText(Html.fromHtml("连续签到<font color='#1BB7AC'>"+hashMap.get("signing_days")+"</font>天"));

                // signing_days may arrive as an Integer or as a numeric string; both are accepted,
                // and any other string makes parseInt throw.
                if(hashMap.get("signing_days") instanceof Integer){
                    mNowDay = (Integer) hashMap.get("signing_days");
                }else{
                    mNowDay = Integer.parseInt((String)hashMap.get("signing_days"));
                }

                fillContent();
            }

            @Override
            public void onFail(String msg, int code) {
                Util.displayToastShort(getMySelf(), msg);
            }
        });
    }

    /**
     * List-paging hooks of MLYBaseActivity; this screen has no list, so they do nothing.
     */
    @Override
    protected void requestData(int pageNo) {

    }

    @Override
    protected PPBaseAdapter getAdapter() {
        return null;
    }
}
