package com.rallelia.app.artisan.activity.order;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.PPGetUserInfo;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.MLYCommentActivity;
import com.rallelia.app.artisan.activity.MLYShareCommentActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPOrderBean;
import com.rallelia.app.artisan.bean.PPUser;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.MLYIntoOrderEvent;
import com.rallelia.app.artisan.util.events.MLYMainToGiftsEvent;
import com.rallelia.app.artisan.util.events.PPNetworkEvent;
import com.rallelia.app.artisan.util.events.PPOrderDataChangeEvent;
import com.rallelia.app.artisan.util.events.PPSigninEvent;
import com.rallelia.app.artisan.util.events.PPSigninExpriedEvent;
import com.rallelia.app.artisan.util.events.PPSignoutEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MLYOrderGroupActivity extends MLYBaseActivity {
    private ImageView mSingleLineImageView;
    private TextView mButtonAll;
    private TextView mButtonTodo;
    private TextView mButtonComment;
    private TextView mButtonComplete;

    /**
     * The tab button currently painted in the highlight colour; animationToIndex repaints it
     * normal and replaces it with the newly chosen button.
     */
    private TextView mCurrentTab = null;
    private ViewPager mViewPager;
    private ArrayList<View> mViews;
    /**
     * A quarter of the screen width, set in onCreate, used both as the indicator's width and as
     * the step of its slide between tabs.
     */
    private int mButtonWidth = 0;
    private int mIndex = 0;
    /**
     * Key of the visible tab; the reload helpers switch on it, so the tab listener and
     * onPageSelected keep it matched to mIndex.
     */
    private String mCurrentTabString = "all";

    /**
     * These four list holders, and the pager, exist only if a user was signed in when initView
     * ran.
     */
    private MLYOrderPtrListView mAllOrderPtrView;
    private MLYOrderPtrListView mTodoOrderPtrView;
    private MLYOrderPtrListView mCommentOrderPtrView;
    private MLYOrderPtrListView mCompleteOrderPtrView;

    /**
     * Builds the views, sizes the tab indicator, joins the event bus and schedules a first
     * pull-to-refresh load after a delay of 300.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_order);
        // The page list must exist before initView, which adds the four list views to it.
        mViews = new ArrayList<View>();
        initView();
        mCurrentTab = mButtonAll;

        ViewGroup.LayoutParams paramse = mSingleLineImageView.getLayoutParams();
        // For example, a 1080-pixel-wide screen gives 270-pixel tabs, so the indicator spans
        // exactly one of the four buttons.
        mButtonWidth = Util.getScreenWidth(this) / 4;
        paramse.width = mButtonWidth;
        mSingleLineImageView.setLayoutParams(paramse);

        // Registration lets onEvent receive bus events until onDestroy unregisters this activity.
        PPBusProvider.getInstance().register(this);
        PPBusProvider.getInstance().post(new MLYIntoOrderEvent());

        // The load runs on the main thread after the delay instead of directly, so the layout and
        // pager set up above are in place before it starts.
        ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
            @Override
            public void run() {
                switch (mCurrentTabString) {
                    case "all":
                        mAllOrderPtrView.loadAgainFromPullToRefresh();
                        break;
                    case "todo":
                        mAllOrderPtrView.loadAgainFromPullToRefresh();
                        break;
                    case "comment":
                        mAllOrderPtrView.loadAgainFromPullToRefresh();
                        break;
                    case "complete":
                        mAllOrderPtrView.loadAgainFromPullToRefresh();
                        break;
                }
            }
        }, 300);
    }

    /**
     * Returns no adapter because the four MLYOrderPtrListView instances load and show their own
     * data.
     */
    @Override
    protected PPBaseAdapter getAdapter() {
        return null;
    }

    /**
     * Left empty for the same reason; paging requests come from the list holders, not from this
     * hook.
     */
    @Override
    protected void requestData(int offset) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up the four tab buttons and the indicator, then either ends the screen for a missing
     * user or builds the four lists and wires them into the pager.
     */
    private void initView() {
        mSingleLineImageView = (ImageView) findViewById(R.id.imageview_singleline);
        mButtonAll = (TextView) findViewById(R.id.button_all);
        mButtonTodo = (TextView) findViewById(R.id.button_unfinish);
        mButtonComment = (TextView) findViewById(R.id.button_uncomment);
        mButtonComplete = (TextView) findViewById(R.id.button_finish);

        mButtonAll.setOnClickListener(tabButtonListener);
        mButtonTodo.setOnClickListener(tabButtonListener);
        mButtonComment.setOnClickListener(tabButtonListener);
        mButtonComplete.setOnClickListener(tabButtonListener);

        // With no signed-in user a sign-in-expired event is posted and the activity closes with a
        // zoom-out transition; nothing below is built then.
        if (Common.gUser == null) {
            PPBusProvider.getInstance().post(new PPSigninExpriedEvent());
            finish();
            overridePendingTransition(0, R.anim.zoom_out);
        } else {
            // Each list is given its tab key and the shared clickListener, so every order button
            // in any tab ends up in the same handler.
            mAllOrderPtrView = new MLYOrderPtrListView(this, "all", clickListener);
            mTodoOrderPtrView = new MLYOrderPtrListView(this, "todo", clickListener);
            mCommentOrderPtrView = new MLYOrderPtrListView(this, "comment", clickListener);
            mCompleteOrderPtrView = new MLYOrderPtrListView(this, "complete", clickListener);

            // Insertion order fixes the page order; positions 0 to 3 must match the indexes used
            // by the tab listener and onPageSelected.
            mViews.add(0, mAllOrderPtrView.getView());
            mViews.add(1, mTodoOrderPtrView.getView());
            mViews.add(2, mCommentOrderPtrView.getView());
            mViews.add(3, mCompleteOrderPtrView.getView());

            mViewPager = (ViewPager) findViewById(R.id.pager);
            mViewPager.setAdapter(new ViewPagerAdapter(mViews));
            mViewPager.setCurrentItem(mIndex);
            // Swiping changes the page without a tab tap, so this listener turns the new page into
            // the same tab state a tap would set.
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Defaults to the first tab; positions outside 0 to 3 cannot occur with four
                    // pages.
                    TextView tabButton = mButtonAll;
                    int index = 0;
                    switch (position) {
                        case 0:
                            mCurrentTabString = "all";
                            index = 0;
                            tabButton = mButtonAll;
                            break;
                        case 1:
                            mCurrentTabString = "todo";
                            index = 1;
                            tabButton = mButtonTodo;
                            break;
                        case 2:
                            mCurrentTabString = "comment";
                            index = 2;
                            tabButton = mButtonComment;
                            break;
                        case 3:
                            mCurrentTabString = "complete";
                            index = 3;
                            tabButton = mButtonComplete;
                            break;
                    }
                    // animationToIndex sets mIndex before moving the pager, so when it moves the
                    // pager itself this check fails and no second animation starts.
                    if (mIndex != index) {
                        animationToIndex(index, tabButton);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Unregisters before the base teardown so no bus event reaches the list holders once the
     * activity is being destroyed.
     */
    @Override
    public void onDestroy() {
        PPBusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Sign-out clears every list; sign-in reloads the visible list and clears the rest; a network
     * event with status 0 reloads the visible list only if it has no data; an order change reloads
     * the visible list outright.
     */
    public void onEvent(Object event) {
        if (event instanceof PPSignoutEvent) {
            clearPtrAll();
        } else if (event instanceof PPSigninEvent) {
            loadAgainAllExceptCurrent(false);
        } else if (event instanceof PPNetworkEvent) {
            int statue = ((PPNetworkEvent) event).mStatus;
            if (statue == 0) {
                loadAgainCurrentTag(true);
            }
        } else if (event instanceof PPOrderDataChangeEvent) {
            loadAgainCurrentTag(false);
        }
    }

    /**
     * Empties all four lists; each is loaded again the next time its tab is shown, through
     * loadAgainCurrentIfNoRequest.
     */
    private void clearPtrAll() {
        mAllOrderPtrView.clear();
        mTodoOrderPtrView.clear();
        mCommentOrderPtrView.clear();
        mCompleteOrderPtrView.clear();
    }

    /**
     * Despite the name, reloads the visible tab and clears the other three. With checkNull true
     * the visible list is reloaded only if loadAgainIfNull finds it empty; with false it is always
     * reloaded. Clearing the hidden tabs makes them fetch fresh data when next shown.
     */
    private void loadAgainAllExceptCurrent(boolean checkNull) {
        if (mCurrentTabString.equals("all")) {
            if (checkNull) {
                mAllOrderPtrView.loadAgainIfNull();
            } else {
                mAllOrderPtrView.loadAgain();
            }
        } else {
            mAllOrderPtrView.clear();
        }
        if (mCurrentTabString.equals("todo")) {
            if (checkNull) {
                mTodoOrderPtrView.loadAgainIfNull();
            } else {
                mTodoOrderPtrView.loadAgain();
            }
        } else {
            mTodoOrderPtrView.clear();
        }

        if (mCurrentTabString.equals("comment")) {
            if (checkNull) {
                mCommentOrderPtrView.loadAgainIfNull();
            } else {
                mCommentOrderPtrView.loadAgain();
            }
        } else {
            mCommentOrderPtrView.clear();
        }

        if (mCurrentTabString.equals("complete")) {
            if (checkNull) {
                mCompleteOrderPtrView.loadAgainIfNull();
            } else {
                mCompleteOrderPtrView.loadAgain();
            }
        } else {
            mCompleteOrderPtrView.clear();
        }
    }

    /**
     * Reloads only the list of the visible tab, with the same checkNull rule as
     * loadAgainAllExceptCurrent; the other three keep what they show.
     */
    private void loadAgainCurrentTag(boolean checkNull) {
        switch (mCurrentTabString) {
            case "all":
                if (checkNull) {
                    mAllOrderPtrView.loadAgainIfNull();
                } else {
                    mAllOrderPtrView.loadAgain();
                }
                break;
            case "todo":
                if (checkNull) {
                    mTodoOrderPtrView.loadAgainIfNull();
                } else {
                    mTodoOrderPtrView.loadAgain();
                }
                break;
            case "comment":
                if (checkNull) {
                    mCommentOrderPtrView.loadAgainIfNull();
                } else {
                    mCommentOrderPtrView.loadAgain();
                }
                break;
            case "complete":
                if (checkNull) {
                    mCompleteOrderPtrView.loadAgainIfNull();
                }else {
                    mCompleteOrderPtrView.loadAgain();
                }
                break;
        }
    }

    /**
     * Runs when a tab slide ends: scrolls the visible list to its top and starts a pull-to-refresh
     * load, so every tab change shows current data.
     */
    private void loadAgainCurrentIfNoRequest() {
        switch (mCurrentTabString) {
            case "all":
                mAllOrderPtrView.smoothToPosition(0);
                mAllOrderPtrView.loadAgainFromPullToRefresh();
                break;
            case "todo":
                mTodoOrderPtrView.smoothToPosition(0);
                mTodoOrderPtrView.loadAgainFromPullToRefresh();
                break;
            case "comment":
                mCommentOrderPtrView.smoothToPosition(0);
                mCommentOrderPtrView.loadAgainFromPullToRefresh();
                break;
            case "complete":
                mCompleteOrderPtrView.smoothToPosition(0);
                mCompleteOrderPtrView.loadAgainFromPullToRefresh();
                break;
        }
    }

    /**
     * Sends a cancel request for the order and, on success, refreshes the user info and the
     * visible list and tells other screens that order data changed. Nothing is sent when no user
     * is signed in.
     */
    private void cancelOrder(final PPOrderBean order) {
        if (Common.gUser == null) {
            return;
        }

        // The loading dialog stays up until either callback dismisses it.
        mLoadingDialog.display(-1);

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("user_id", Common.gUser.user_id);
        paramMap.put("order_id", order.order_id);
        paramMap.put("token", Common.gUser.token);

        // The server identifies the order by user_id and order_id and checks the request with the
        // user's token.
        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.ORDER_CANCEL_URL, paramMap, this,
                new HttpConnection.OnConnectionListener() {
                    @Override
                    public void onSucceed(Object result) {
                        mLoadingDialog.dismiss();
                        // Fetches the user info again after a cancel; its handler dismisses the
                        // loading dialog whether the fetch succeeds or fails.
                        reloadUserPoint();
                        Util.log("Cancel order finish");
                        // These fields arrive as strings; a missing or non-numeric value makes
                        // parseFloat or parseInt throw here, before the list reload below is
                        // scheduled.
                        float payNumber = Float.parseFloat(order.amount_rmb);
                        int pay_stat = Integer.parseInt(order.pay_stat);
                        int order_stat = Integer.parseInt(order.order_stat);
                        // The refund notice shows only for a paid order of at least 50 whose
                        // status is 30 or more. For example, amount_rmb "60", pay_stat "1" and
                        // order_stat "30" show it, while amount_rmb "40" does not.
                        if(pay_stat > 0 && payNumber > 0 && order_stat >= 30 && payNumber >=50)
                            Util.displayDialog("提示", "客服将在48小时内为您办理退款，请注意查询余额！", getMySelf());
                        // The reload is delayed by 300 rather than run at once.
                        ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
                            @Override
                            public void run() {
                                loadAgainCurrentTag(false);
                            }
                        }, 300);
                        // This activity is registered too, so it gets this event in onEvent and
                        // reloads the visible list a second time; other registered screens get it
                        // as well.
                        PPBusProvider.getInstance().post(new PPOrderDataChangeEvent());
                    }

                    // An error code of 99 shows no toast; every other failure shows the server
                    // message with its code.
                    @Override
                    public void onFail(String errorMsg, int errorCode) {
                        mLoadingDialog.dismiss();
                        if (errorCode != 99) {
                            Toast.makeText(getMySelf(), "取消订单失败:" + errorMsg + "(" + errorCode + ")", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Same request and callback flow as cancelOrder but to the confirm address, with a success
     * toast and no user info refresh or refund check.
     */
    private void confirmOrder(final PPOrderBean order) {
        if (Common.gUser == null) {
            return;
        }


        mLoadingDialog.display(-1);

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("user_id", Common.gUser.user_id);
        paramMap.put("order_id", order.order_id);
        paramMap.put("token", Common.gUser.token);

        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.ORDER_CONFIRM_URL, paramMap, this,
                new HttpConnection.OnConnectionListener() {
                    @Override
                    public void onSucceed(Object result) {
                        mLoadingDialog.dismiss();
                        Util.log("Confirm order finish");
                        Toast.makeText(MLYOrderGroupActivity.this, "确认成功", Toast.LENGTH_LONG).show();
                        ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
                            @Override
                            public void run() {
                                loadAgainCurrentTag(false);
                            }
                        }, 300);
                        // Posted after the delayed reload is scheduled, so other registered
                        // screens refresh as well as this one.
                        PPBusProvider.getInstance().post(new PPOrderDataChangeEvent());
                    }

                    @Override
                    public void onFail(String errorMsg, int errorCode) {
                        mLoadingDialog.dismiss();
                        if (errorCode != 99) {
                            Toast.makeText(getMySelf(), "确认订单失败:" + errorMsg + "(" + errorCode + ")", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Sends a delete request and, on success, reloads the visible list after a delay of 300;
     * unlike cancel and confirm it posts no order-change event.
     */
    private void deleteOrder(final PPOrderBean order) {
        mLoadingDialog.display(-1);

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("user_id", Common.gUser.user_id);
        paramMap.put("order_id", order.order_id);
        paramMap.put("token", Common.gUser.token);

        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.ORDER_DELETE_URL, paramMap, this,
                new HttpConnection.OnConnectionListener() {
                    @Override
                    public void onSucceed(Object result) {
                        mLoadingDialog.dismiss();
                        Util.log("Cancel order finish");
                        Toast.makeText(getMySelf(), "删除订单成功", Toast.LENGTH_LONG).show();
                        // The same 300 delay and current-tab reload as cancelOrder and
                        // confirmOrder.
                        ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
                            @Override
                            public void run() {
                                loadAgainCurrentTag(false);
                            }
                        }, 300);
                    }

                    @Override
                    public void onFail(String errorMsg, int errorCode) {
                        mLoadingDialog.dismiss();
                        if (errorCode != 99) {
                            Toast.makeText(getMySelf(), "删除订单失败:" + errorMsg + "(" + errorCode + ")", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Copies the order's product, artisan and timing fields into extras and opens the comment
     * screen, tagged as coming from this order group.
     */
    private void showComment(PPOrderBean order) {
        Bundle extra = new Bundle();
        extra.putString("product_img_cover", order.product_img_cover);
        extra.putString("product_name", order.product_name);
        extra.putString("product_id", order.product_id);
        extra.putString("order_id", order.order_id);
        extra.putString("finished_ts", order.finished_ts);
        extra.putString("amount", order.amount);
        extra.putString("artisan_avatar", order.artisan_avatar);
        extra.putString("artisan_nickname", order.artisan_nickname);
        // The total is computed by MLYOrderItemDetailActivity's helper so it matches what the
        // order detail screen shows.
        extra.putString("total_price", MLYOrderItemDetailActivity.calculateTotalPrice(order));
        extra.putString("from", Common.FROM_ORDER_GROUP);
        showIntent(MLYCommentActivity.class, extra);
    }

    /**
     * The share screen gets only the order id.
     */
    private void showShare(PPOrderBean order) {
        Bundle extra = new Bundle();
        extra.putString("order_id", order.order_id);
        showIntent(MLYShareCommentActivity.class, extra);
    }

    /**
     * Central tab switch used by both tab taps and swipes: slides the indicator, recolours the old
     * and new tab, moves the pager and, when the slide ends, refreshes the new tab.
     */
    private void animationToIndex(int index, TextView button) {
        // Slides from the old tab's offset to the new one. With 270-pixel tabs, going from index 1
        // to 3 moves the indicator from x 270 to x 810.
        Animation animation = new TranslateAnimation(mButtonWidth * mIndex, mButtonWidth * index, 0, 0);
        // mIndex must be updated before setCurrentItem below, or onPageSelected would see an index
        // change and start this animation again.
        mIndex = index;
        // Keeps the indicator at its end position after the 300 ms slide instead of snapping back
        // to the start.
        animation.setFillAfter(true) ;
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The refresh waits for the slide to end, by which point mCurrentTabString already
                // names the new tab.
                loadAgainCurrentIfNoRequest();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSingleLineImageView.startAnimation(animation);
        // The new button takes the highlight colour before mCurrentTab, still the old button, is
        // reset to the normal colour.
        button.setTextColor(getResources().getColor(R.color.nail_top_text_gold));
        mCurrentTab.setTextColor(getResources().getColor(R.color.button_normal_color));
        // When a swipe started this call the pager is already on this page.
        mViewPager.setCurrentItem(mIndex);
        mCurrentTab = button;
    }

    /**
     * Maps each tab button to its tab key and page index and switches only if that tab is not
     * already shown.
     */
    private View.OnClickListener tabButtonListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int index = 0;
            switch (v.getId()) {
                case R.id.button_all:
                    mCurrentTabString = "all";
                    index = 0;
                    break;
                case R.id.button_unfinish:
                    mCurrentTabString = "todo";
                    index = 1;
                    break;
                case R.id.button_uncomment:
                    mCurrentTabString = "comment";
                    index = 2;
                    break;
                case R.id.button_finish:
                    mCurrentTabString = "complete";
                    index = 3;
                    break;
            }
            // A tap on the tab already shown does nothing, so no animation or reload starts.
            if (mIndex != index) {
                animationToIndex(index, (TextView) v);
            }
        }
    };

    /**
     * Receives button taps from every order list. Cancel, confirm, refund and delete first ask in
     * a two-button dialog whose positive button runs the request; comment and share open a screen
     * straight away.
     */
    private MLYOrderPtrListView.OnclickListener clickListener = new MLYOrderPtrListView.OnclickListener() {
        @Override
        public void OnClickButton(int buttonType, final PPOrderBean order) {
            // 0: cancel, 2: confirm, 4: refund, 5: delete, 6: comment, 7: share, 9: back to gifts
            if (buttonType == 0) {
                String message = "确定取消订单?";

                Util.displayDialog("提示", message, getMySelf(), new  DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelOrder(order);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else if (buttonType == 2) {
                String message = "确定确认订单?";

                Util.displayDialog("提示", message, getMySelf(), new  DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        confirmOrder(order);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else if (buttonType == 4) {
                String message = "确定申请退款?";
                Util.displayDialog("提示", message, getMySelf(), new  DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        confirmOrder(order);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else if (buttonType == 5) {
                String message = "确定删除订单?";
                Util.displayDialog("提示", message, getMySelf(), new  DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteOrder(order);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else if (buttonType == 6) {
                showComment(order);
            } else if (buttonType == 7) {
                showShare(order);
            } else if (buttonType == 9) {
                // Closes this screen first, then posts the event that asks the main screen to show
                // gifts.
                finish();
                MLYMainToGiftsEvent event = new MLYMainToGiftsEvent();
                PPBusProvider.getInstance().post(event);
            }
        }

        // Lets a list holder open another screen through this activity, with a request code when a
        // result is expected.
        @Override
        public void ShowActivity(boolean forResult, int requestCode, Class<?> tClass, Bundle extra) {
            if (forResult) {
                showIntentForResult(tClass, requestCode, extra);
            } else {
                showIntent(tClass, extra);
            }
        }
    };

    //ViewPager适配器
    public class ViewPagerAdapter extends PagerAdapter {
        /**
         * Holds the list shared with the activity, so pages come straight from mViews.
         */
        private List<View> mListViews = null;
        public ViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        /**
         * Takes the page view out of the container but keeps it in the list, so instantiateItem
         * can add the same view again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        /**
         * Adds the stored view to the container and returns that view itself as the page key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        /**
         * Since each page key is its own view, identity is enough to match a view to its page.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Requests fresh user info through the application object and dismisses the loading dialog on
     * both success and failure.
     */
    public void reloadUserPoint() {
        mApplication.getUserInfo(new PPGetUserInfo.GetUserInfoHandler() {
            @Override
            public void onSucceed(PPUser user) {
                mLoadingDialog.dismiss();
            }

            @Override
            public void onFail(String errorMsg, int errorCode) {
                mLoadingDialog.dismiss();
            }
        });
    }
}
