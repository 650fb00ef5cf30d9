/*
 * Shows one order's details and lets the user act on it: pay, cancel, confirm, delete, change the
 * booked time, comment or share, call the artisan or support, and open map navigation. onCreate
 * registers on the event bus, initView binds the views to one shared click listener, and
 * afterViews reads the intent extras and schedules the first load. requestData stores the server
 * map in mDetail along with the first additional order, then fillContent derives the status text
 * and which buttons show from order_stat and pay_stat. Several click handlers choose their action
 * from the label text fillContent wrote, so a load must finish before they act. Server actions end
 * by reloading, posting PPOrderDataChangeEvent or leaving through onBackPressed.
 */
package com.rallelia.app.artisan.activity.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.MLYCommentActivity;
import com.rallelia.app.artisan.activity.MLYNailActivity;
import com.rallelia.app.artisan.activity.MLYShareCommentActivity;
import com.rallelia.app.artisan.activity.MLYTabhostMainActivity;
import com.rallelia.app.artisan.activity.pay.MLYOrderPayActivity;
import com.rallelia.app.artisan.activity.product.MLYProductDetailActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.ui.PPHighLightImageButton;
import com.rallelia.app.artisan.ui.schedule.picker.SchedulePickerListener;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.RSAUtil;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.MLYRefreshOrderStatusEvent;
import com.rallelia.app.artisan.util.events.PPAddressChangeEvent;
import com.rallelia.app.artisan.util.events.PPOrderDataChangeEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单详情，主要是展示，取消订单
 */
public class MLYOrderStatusActivity extends MLYBaseActivity
{
    /**
     * View references filled by initView from layout_activity_order_pay. They stay null until
     * onCreate has run initView, so nothing may touch them before that.
     */
    TextView mOrderNumber;
    ImageView mProductImage;
    TextView mProductName;
    RelativeLayout mProductDescContainer;
    TextView mProductDesc;
    TextView mProductPrice;
    TextView mOrderTime;
    TextView mPreOrderTime;
    TextView mOrderState;
    TextView mOrderStateDesc;
    ImageView mAddressNavigate;
    TextView mNailName;
    TextView mOrderTotalTitle;
    TextView mOrderTotal;
    View mLOrderCallContainer;
    TextView mPayButtonText;
    TextView mOrderName;
    TextView mOrderPhone;
    TextView mOrderAddress;
    TextView mButtonCommentText;
    TextView mButtonCancelText;
    PPHighLightImageButton mPayButton;
    PPHighLightImageButton mButtonCancel;
    View mButtonCallNail;
    TextView mTvChangeTime;
    RelativeLayout mRLArtisanInfo;
    RelativeLayout mRLProductInfo;
    TextView mOrderRemark;
    RelativeLayout mOrderRemarkContainer;

    /**
     * Parent of the pay and cancel buttons. The end of fillContent shows it only when mHavePayBtn
     * or mHaveCancel is true.
     */
    private View mButtonContainer;

    /**
     * Order id from the "order_id" extra. When it is null, requestData shows the empty view
     * instead of calling the server.
     */
    private String mOrderId = null;
    /**
     * Order map from the last successful detail request, replaced as a whole on each one. Most
     * values are strings parsed by Integer.parseInt, Float.parseFloat or BigDecimal. appoint_type,
     * is_allow_rest_time and is_allow_del are cast straight to int. Handlers that read it expect a
     * load to have finished first.
     */
    private HashMap<String, Object> mDetail = null;
    /**
     * Parsed order_stat. fillContent compares it with 0, 1, 10, 20, 30, 40, 50, 60, 70, 80 and 81
     * to choose labels and buttons.
     */
    private int mState = 0;
    /**
     * Parsed pay_stat, -1 until the first load. Read by the refund-text rules in fillContent and
     * by the refund notice in cancelOrder.
     */
    private int mPayState = -1;
    /**
     * First entry of order_additional_list. Set to null only when the response lacks that key; a
     * present but empty list leaves the previous entry in place.
     */
    private HashMap<String, Object> mAdditionalDetail = null; // 追加订单
    /**
     * stat and type of mAdditionalDetail as ints, -1 when the response has no additional list.
     * checkOrderState and fillContent read the pair.
     */
    private int mAdditionalPayState = -1;
    private int mAdditionalPayType = -1;

    private int product_type = 0;
    private int appoint_type = 0;
    /**
     * Sent as the "warning" parameter of a cancel request. It starts at 1 and drops to 0 once the
     * user accepts the server's cancel notice, so the repeated request goes through.
     */
    private int mNeedWarning = 1; // 取消订单警告需要
    /**
     * Set when opened from "confirm", when pay_stat or order_stat differs from the previous load,
     * after a delete, or when the order is missing. onBackPressed reads it to decide whether to
     * post PPOrderDataChangeEvent and which way to leave.
     */
    private boolean mDataChanged = false;
    /**
     * True only until the first fillContent finishes. That first fill records the states without
     * counting them as a change.
     */
    private boolean mFirstLoad = true;
    /**
     * Value of the "from" extra. It is compared with "confirm", Common.FROM_ORDER_PAY_ACTIVITY and
     * Common.FROM_ORDER_GROUP to pick clickability, the pay route and the back route.
     */
    private String mFrom = null;
    /**
     * Button flags that the state branches of fillContent set and its final block reads. A branch
     * that leaves one unassigned keeps the value from the earlier load.
     */
    private boolean mHavePayBtn = false;
    private boolean mHaveCancel = false;
    /**
     * Raised when navigation is tapped before a location fix exists. onEvent only continues to
     * startNavigate while this is true.
     */
    private boolean mWaitingForNavigate = false;

    // 价格明细
    TextView mTotalPriceButton;
    /**
     * Price-detail views. The container shows the computed total when the order is unpaid or a
     * supplementary order is still due, and hides once the cancel button shows.
     */
    TextView mTvShowDetailButton;
    LinearLayout mTotalPriceContainer;


    /**
     * One listener shared by the ten views initView registers. It maps each view id to a single
     * action.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Taps that Util.isFastDoubleClick reports as too close together are dropped. This
            // keeps a quick double tap from firing two requests or opening two screens.
            if(Util.isFastDoubleClick()){
                return;
            }

            switch(v.getId()){
                // The pay button has no fixed action; checkOrderState decides from its current
                // label.
                case R.id.button_pay:
                    checkOrderState();
                    break;
                // appoint_type here is the field, which starts at 0. Any other value opens
                // nothing.
                case R.id.product_info:

                    if(appoint_type==0){
                        showProductDetail();
                    }else if(appoint_type==1){
                        showNailDetail();
                    }
                    break;
                // fillContent labels this button "去评价" or "去分享"; showComment opens the matching
                // screen from is_comment.
                case R.id.button_cancel:
                    showComment();
                    break;
                // fillContent labels this text "取消订单" or "删除订单"; cancelOrDeleteOrder acts on that
                // label.
                case R.id.button_comment_text:
                    cancelOrDeleteOrder();
                    break;
                case R.id.nail_info_container:
                    showNailDetail();
                    break;
                case R.id.button_call_nail:
                    callNail();
                    break;
                // Hands the whole order map to the item-detail screen as a serializable extra.
                case R.id.show_detail_button:
                    Bundle showDetailExtra = new Bundle();
                    showDetailExtra.putSerializable("order_detail", mDetail);
                    showIntent(MLYOrderItemDetailActivity.class, showDetailExtra);

                    break;
                case R.id.order_call_container:
                    callServices();
                    break;
                case R.id.change_time:
                    selectSchedulTime();
                    break;
                // When no location fix exists yet, this starts location and shows the loading
                // dialog. onEvent resumes with startNavigate when PPAddressChangeEvent arrives.
                case R.id.address_navigate:
                    BDLocation lo = ((NailApplication)getApplication()).getCurrentLocation();
                    if(lo == null){
                        ((NailApplication)getApplication()).startLocation();
                        // onEvent checks this flag; without it, the later PPAddressChangeEvent
                        // would not resume navigation.
                        mWaitingForNavigate = true;
                        mLoadingDialog.display();
                    }else{
                        startNavigate();
                    }
                    break;
            }
        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The bus is registered before the views are bound and the first load is scheduled, so an
        // event posted during the first load still reaches onEvent.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_activity_order_pay);
        PPBusProvider.getInstance().register(this);
        initView();
        afterViews();
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters before super.onDestroy, so bus events stop reaching an activity that is
        // being torn down.
        PPBusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Binds every view field by id and attaches clickListener to ten of them. It must run before
     * afterViews, which changes whether the product and artisan rows can be clicked.
     */
    private void initView()
    {
        mOrderNumber = (TextView)findViewById(R.id.order_number);
        mProductImage = (ImageView)findViewById(R.id.product_image);
        mProductName = (TextView)findViewById(R.id.product_name);
        mProductDescContainer = (RelativeLayout)findViewById(R.id.product_desc_container);
        mProductDesc = (TextView)findViewById(R.id.product_desc);
        mProductPrice = (TextView)findViewById(R.id.product_price);
        mOrderTime = (TextView)findViewById(R.id.preorder_time);
        mPreOrderTime = (TextView)findViewById(R.id.order_time);
        mOrderState = (TextView)findViewById(R.id.order_state);
        mOrderStateDesc = (TextView)findViewById(R.id.order_state_desc);
        mAddressNavigate = (ImageView)findViewById(R.id.address_navigate);
        mNailName = (TextView)findViewById(R.id.nail_name);
        mOrderTotalTitle = (TextView)findViewById(R.id.order_total_title);
        mOrderTotal = (TextView)findViewById(R.id.order_total);
        mLOrderCallContainer = (View)findViewById(R.id.order_call_container);
        mPayButton = (PPHighLightImageButton)findViewById(R.id.button_pay);
        mPayButtonText = (TextView)findViewById(R.id.button_pay_text);
        mOrderName = (TextView)findViewById(R.id.order_name);
        mOrderPhone = (TextView)findViewById(R.id.order_phone);
        mOrderAddress = (TextView)findViewById(R.id.order_address);
        mButtonCommentText = (TextView)findViewById(R.id.button_comment_text);
        mButtonCancel = (PPHighLightImageButton)findViewById(R.id.button_cancel);
        mButtonCancelText = (TextView)findViewById(R.id.button_cancel_text);
        mButtonCallNail = (View)findViewById(R.id.button_call_nail);
        mTvChangeTime = (TextView)findViewById(R.id.change_time);
        // 价格明细
        mTotalPriceContainer = (LinearLayout)findViewById(R.id.order_total_container);
        mTotalPriceButton = (TextView)findViewById(R.id.order_total_button);
        mTvShowDetailButton = (TextView)findViewById(R.id.show_detail_button);
        mOrderRemarkContainer = (RelativeLayout)findViewById(R.id.order_remark_container);
        mOrderRemark = (TextView)findViewById(R.id.order_remark);
        mRLArtisanInfo = (RelativeLayout)findViewById(R.id.nail_info_container);
        mRLProductInfo = (RelativeLayout)findViewById(R.id.product_info);
        mButtonContainer =  findViewById(R.id.button_container);
        mPayButton.setOnClickListener(clickListener);
        mTvChangeTime.setOnClickListener(clickListener);
        mLOrderCallContainer.setOnClickListener(clickListener);
        mButtonCommentText.setOnClickListener(clickListener);
        mButtonCancel.setOnClickListener(clickListener);
        mButtonCallNail.setOnClickListener(clickListener);
        mRLArtisanInfo.setOnClickListener(clickListener);
        mRLProductInfo.setOnClickListener(clickListener);
        mAddressNavigate.setOnClickListener(clickListener);
        mTvShowDetailButton.setOnClickListener(clickListener);

    }

    private void afterViews()
    {


        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        // Without extras, mOrderId stays null and the later load shows the empty view.
        if(extra!=null){
            mOrderId = extra.getString("order_id");
            mFrom = extra.getString("from");
            // Opening from "confirm" counts as a change from the start, so back always posts the
            // refresh event.
            if("confirm".equals(mFrom)){
                mDataChanged = true;
            }
            if(Common.FROM_ORDER_PAY_ACTIVITY.equals(mFrom)){
                // 如果是从订单支付页面过来的，则设置商品页面和设计师页面为不可点击
                mRLProductInfo.setClickable(false);
                mRLArtisanInfo.setClickable(false);
            }else{
                mRLProductInfo.setClickable(true);
                mRLArtisanInfo.setClickable(true);
            }
        }
        // "push_to_pay" opens the pay screen straight away with the order id. This screen still
        // loads underneath it.
        if(extra!=null && extra.getBoolean("push_to_pay")){
            showIntent(MLYOrderPayActivity.class, mOrderId, "order_id");
        }

        // The first load runs on the main thread after 300 ms. requestData(0) goes to the
        // override, which ignores the offset.
        ThreadUtil.runInMainThread(this, new Runnable() {
            @Override
            public void run() {
                requestData(0);
            }
        }, 300L);
    }

    /**
     * Needs a current location and string latitude and longitude in mDetail. Double.parseDouble
     * throws on text that is not a number. fillContent shows the navigate icon only for the MEIFA
     * category with both coordinates non-empty. The map is started with an empty label.
     */
    private void startNavigate(){
        BDLocation lo = ((NailApplication)getApplication()).getCurrentLocation();
        double begin_lati = lo.getLatitude();
        double begin_long = lo.getLongitude();

        double lati = Double.parseDouble((String)mDetail.get("latitude"));
        double longi = Double.parseDouble((String)mDetail.get("longitude"));
        Util.startBaiduMap(this, begin_lati, begin_long, lati, longi, "");
    }

    /**
     * Asks first; only the OK button dials Common.SERVICES_PHONE_NUMBER. Cancel just closes the
     * dialog.
     */
    private void callServices(){
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                Util.makeCall(MLYOrderStatusActivity.this, Common.SERVICES_PHONE_NUMBER);
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        };


        Util.displayDialog("提示",
            "咨询投诉，设计师应聘可拨打客服电话",
            this, okListener, cancelListener);
    }


    /**
     * Acts on the label fillContent gave the text button. "取消订单" cancels at once with no
     * confirmation dialog. "删除订单" asks before deleting. Any other label does nothing.
     */
    private void cancelOrDeleteOrder(){
        switch (mButtonCommentText.getText().toString()) {
            case "取消订单":
                cancelOrder();
                break;
            case "删除订单":
                String message = "是否删除订单?";

                Util.displayDialog("提示", message, this,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                deleteOrder();
                            }
                        },
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });

                break;
        }
    }

    /**
     * is_comment "2" opens the share screen with only the order id. Any other value opens the
     * comment screen for a result, with product, artisan and amount fields plus the total from
     * calculateTotalPrice. mDetail must be loaded and is_comment non-null, because equals is
     * called on it.
     */
    private void showComment()
    {


        if(mDetail.get("is_comment").equals("2")){
            Bundle extra = new Bundle();
            extra.putString("order_id", (String) mDetail.get("order_id"));
            showIntent(MLYShareCommentActivity.class, extra);

        }else{

            Bundle extra = new Bundle();
            extra.putString("product_img_cover", (String) mDetail.get("product_img_cover"));
            extra.putString("product_name", (String) mDetail.get("product_name"));
            extra.putString("product_id", (String) mDetail.get("product_id"));
            extra.putString("order_id", (String) mDetail.get("order_id"));
            extra.putString("finished_ts", (String) mDetail.get("finished_ts"));
            extra.putString("artisan_avatar", (String) mDetail.get("artisan_avatar"));
            extra.putString("artisan_nickname", (String) mDetail.get("artisan_nickname"));
            extra.putString("amount", (String) mDetail.get("amount"));
            extra.putString("total_price", calculateTotalPrice());
            // Starts the comment screen with Common.REQUEST_CODE_UPDATE_ORDER_STATUS as its
            // request code.
            showIntentForResult(MLYCommentActivity.class,
                Common.REQUEST_CODE_UPDATE_ORDER_STATUS, extra);
        }

    }

    /**
     * Does nothing until mDetail is loaded. The map's own appoint_type decides the target: 1 goes
     * to the artisan page, anything else to the product page with this class's simple name as
     * "from".
     */
    private void showProductDetail(){

        if(mDetail!=null){
        Bundle extraData = new Bundle();
            if(1==(int) mDetail.get("appoint_type")){
                showNailDetail();
            }else {
                extraData.putString("product_id", (String) mDetail.get("product_id"));
                extraData.putString("from", MLYOrderStatusActivity.class.getSimpleName());
                showIntent(MLYProductDetailActivity.class, extraData);
            }
        }
    }

    /**
     * Starts from getBundleFromExist and adds the artisan id and the "from" marker. Unlike
     * showProductDetail, it reads mDetail without a null check.
     */
    private void showNailDetail(){
        Bundle extraData = getBundleFromExist();
        extraData.putString("artisan_id", (String) mDetail.get("artisan_id"));
        extraData.putString("from", MLYOrderStatusActivity.class.getSimpleName());
        showIntent(MLYNailActivity.class, extraData);
    }



    /**
     * Asks first. On OK, artisan_mobile goes through RSAUtil.unSign with RSAUtil.Public_Key, and
     * the returned string is dialed.
     */
    private void callNail(){
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                String mobile = (String) mDetail
                    .get("artisan_mobile");
               String resutl =  RSAUtil.unSign(mobile, RSAUtil.Public_Key);

                Util.makeCall(MLYOrderStatusActivity.this, resutl);
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        };


        Util.displayDialog("提示", "是否要拨打设计师电话？",
            this, okListener, cancelListener);
    }

    /**
     * 检查订单状态是否需要改变
     */
    private void checkOrderState(){


        // The label is tested in this order. The state-60 clause confirms even when the label
        // differs: with order_stat 60 and an additional order of type 2 and stat 0, fillContent
        // writes "申请退款", and either clause leads to confirmOrder.
        if("去付款".equals(mPayButtonText.getText().toString())){
            // 进入支付页面
            pay();

        }else if("取消订单".equals(mPayButtonText.getText().toString())){
            // 取消订单
            cancelOrder();

        }else if("再次预约".equals(mPayButtonText.getText().toString())){
            if(appoint_type==0){
                showProductDetail();
            }else if(appoint_type==1){
                showNailDetail();
            }
        }else if("确认完成".equals(mPayButtonText.getText().toString())
                ||( mState==60 && mAdditionalDetail!=null
                    &&mAdditionalPayType==2 && mAdditionalPayState==0 )
                    || "申请退款".equals(mPayButtonText.getText().toString())
                ){
            // 确认订单
            confirmOrder();
        }

    }




    /**
     * Schedule the picker reported through getSchedule, passed back on the next open. Cleared
     * after a successful time change so the next open starts without it.
     */
    private HashMap<String, Object> mNailSchedule = null;
    /**
     * Booked date and hour, from the last load or the last successful change. They are the
     * picker's starting selection and form the booking-time label.
     */
    private  String mCurrentDate = null;
    private  String mCurrentTime = null;
    /**
     * Opens the picker for the order's artisan, always passing Common.ProductType_MEIJIA as the
     * product type.
     */
    private void selectSchedulTime(){


        Util.displaySchedulePicker(this, mNailSchedule, Common.ProductType_MEIJIA,
            (String) mDetail.get("artisan_id"), mCurrentDate, mCurrentTime,
            schedulePickerListener);

    }

    /**
     * Holds the choice between the picker and the confirmation dialog. Only a successful server
     * reply copies it into mCurrentDate and mCurrentTime.
     */
    private String mChangeTIme =null;
    private String mChangeDate =null;
    SchedulePickerListener schedulePickerListener = new SchedulePickerListener() {
        /**
         * 选定时间
         */
        @Override
        public void OnSelectSchedule(String date, String time) {

            // The choice is stored before the dialog because the OK button runs later and reads
            // these fields, not the callback arguments.
            mChangeDate = date;
            mChangeTIme = time;
            // The hour is shown with ":00" appended, so time "14" reads as 14:00 in the question.
            Util.displayDialog("提示", String.format("是否确认将时间修改为:%s %s:00",mChangeDate,mChangeTIme), "是", "否", MLYOrderStatusActivity.this.getMySelf(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    changeTime(mChangeDate, mChangeTIme);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });




        }

        /**
         * 监听日程表生成
         * @param schedule
         */
        @Override
        public void getSchedule(HashMap<String, Object> schedule) {

            // Keeps the generated schedule for later picker opens.
            mNailSchedule = schedule;
        }
    };


    /**
     * Needs Common.gUser non-null, which this method does not check. It posts user, token, order
     * id, book_date and book_hour. On success the screen is updated locally with no reload.
     */
    private void changeTime(String newDate, String newTime){
        mLoadingDialog.display(-1);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("user_id", Common.gUser.user_id);
        paramMap.put("order_id", (String)mDetail.get("order_id"));
        paramMap.put("token", Common.gUser.token);
        paramMap.put("book_date", newDate);
        paramMap.put("book_hour", newTime);
        HttpConnection.postData(HttpConnection.SERVER_URL
                + HttpConnection.ORDER_CHANGE_TIME_URL, paramMap, this,
            new HttpConnection.OnConnectionListener()
            {

                @Override
                public void onSucceed(Object result)
                {
                    mLoadingDialog.dismiss();
                    // A null result only closes the loading dialog.
                    if (result != null&&""!=result)
                    {
                        Toast.makeText(MLYOrderStatusActivity.this,"修改订单时间成功",Toast.LENGTH_LONG).show();
                        mCurrentDate = mChangeDate;
                        mCurrentTime = mChangeTIme;
                        // Rewrites the booking label in the same format fillContent uses, hides
                        // the change link, and posts PPOrderDataChangeEvent so listeners on the
                        // bus reload.
                        mPreOrderTime.setText("预约时间："+mCurrentDate+" "+mCurrentTime+":00");
                        mTvChangeTime.setVisibility(View.GONE);
                        PPBusProvider.getInstance().post(new PPOrderDataChangeEvent());
                        mNailSchedule = null;

                    }
                }

                @Override
                public void onFail(String errorMsg, int errorCode)
                {
                    mLoadingDialog.dismiss();
                    // Error code 99 closes the dialog silently. Any other code shows the message
                    // with its code, for example "msg(3)".
                    if (errorCode != 99)
                    {

                        Toast.makeText(MLYOrderStatusActivity.this,errorMsg + "(" +errorCode+")",Toast.LENGTH_LONG).show();

                    }

                }
            });

    }

    /**
     * 付款
     */
    private void pay(){
        // Opened from the pay screen, which sits below this one, so closing with zoom_out returns
        // to it. Otherwise the pay screen opens with the order id.
        if(Common.FROM_ORDER_PAY_ACTIVITY.equals(mFrom)){ // 从订单支付页跳转过来，直接关闭自己
            finish();
            overridePendingTransition(0, R.anim.zoom_out);
        }else{
            showIntent(MLYOrderPayActivity.class, mOrderId, "order_id");
        }
    }

    /**
     *  确认订单
     *
     */
    private void confirmOrder(){
        // Does nothing without a logged-in user and shows no loading dialog. Success shows a toast
        // and reloads, so fillContent redraws the new state.
        if(Common.gUser!=null){
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("user_id", Common.gUser.user_id);
            paramMap.put("order_id", (String) mDetail.get("order_id"));
            paramMap.put("token", Common.gUser.token);
            HttpConnection.postData(HttpConnection.SERVER_URL
                    + HttpConnection.ORDER_CONFIRM_URL, paramMap, this,
                new HttpConnection.OnConnectionListener() {

                    @Override
                    public void onSucceed(Object result) {
                        Util.log("Confirm order finish");
                        Toast.makeText(MLYOrderStatusActivity.this, "确认成功", Toast.LENGTH_LONG).show();
                        requestData(0);
                    }

                    @Override
                    public void onFail(String errorMsg, int errorCode) {
                        if (errorCode != 99) {
                            Toast.makeText(MLYOrderStatusActivity.this, "确认订单失败:" + errorMsg + "(" + errorCode + ")", Toast.LENGTH_LONG).show();

                        }

                    }
                });
        }
    }

    /**
     *  删除订单
     */
    private void deleteOrder(){
        // Sends mOrderId rather than mDetail's order_id, so it does not depend on a finished load.
        // After a success it waits 300 ms, marks the data changed, and goes back; onBackPressed
        // then posts the refresh event.
        mLoadingDialog.display(-1);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("user_id", Common.gUser.user_id);
        paramMap.put("order_id", mOrderId);
        paramMap.put("token", Common.gUser.token);
        HttpConnection.postData(HttpConnection.SERVER_URL
                + HttpConnection.ORDER_DELETE_URL, paramMap, this,
            new HttpConnection.OnConnectionListener()
            {

                @Override
                public void onSucceed(Object result)
                {
                    mLoadingDialog.dismiss();
                    Toast.makeText(getMySelf() ,"删除订单成功",Toast.LENGTH_LONG).show();
                    ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
                        @Override
                        public void run() {
                            mDataChanged = true;
                            onBackPressed();
                        }
                    }, 300L);
                }

                @Override
                public void onFail(String errorMsg, int errorCode)
                {

                    mLoadingDialog.dismiss();
                    if (errorCode != 99)
                    {
                        Toast.makeText(getMySelf() ,"删除订单失败:"+errorMsg+"("+errorCode+")",Toast.LENGTH_LONG).show();
                    }

                }
            });
    }



    /**
     * 取消订单。
     */
    private void cancelOrder(){
        // Two-step cancel. The first request sends warning=1. The server may answer in onSucceed
        // with error_code Common.ERROR_CODE_CANCEL_ORDER_NOTICE and a message. If the user
        // accepts, mNeedWarning becomes 0 and this method runs again. Any other error_code in a
        // success reply only closes the loading dialog.
        if(Common.gUser!=null){
            mLoadingDialog.display(-1);
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("user_id", Common.gUser.user_id);
            paramMap.put("order_id", (String) mDetail.get("order_id"));
            paramMap.put("token", Common.gUser.token);
            paramMap.put("warning", "" + mNeedWarning);
            HttpConnection.postData(HttpConnection.SERVER_URL
                    + HttpConnection.ORDER_CANCEL_URL, paramMap, this,
                new HttpConnection.OnConnectionListener() {

                    @Override
                    public void onSucceed(Object result) {
                        mLoadingDialog.dismiss();
                        HashMap<String, Object> data = (HashMap<String, Object>) result;
                        // Errors can arrive inside a successful response map, so error_code is
                        // checked before treating the call as done.
                        if (data.containsKey("error_code")) {
                            int errorCode = (int) data.get("error_code");
                            String errorMsg = (String) data.get("error_msg");
                            if (errorCode == Common.ERROR_CODE_CANCEL_ORDER_NOTICE) {
                                Util.displayDialog("提示", errorMsg, MLYOrderStatusActivity.this, false,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mNeedWarning = 0;
                                            cancelOrder();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            }
                        } else {
                            // 是否需要显示通知
                            float payNumber = Float.parseFloat((String) mDetail.get("amount_rmb"));
                            if (mPayState > 0 && payNumber > 0 && mState >= 30 && payNumber >= 50) {
                                Util.displayDialog("提示", "客服将在48小时内为您办理退款，请注意查询余额！", MLYOrderStatusActivity.this);
                            }
                            ThreadUtil.runInMainThread(MLYOrderStatusActivity.this.getMySelf(), new Runnable() {
                                @Override
                                public void run() {
                                    requestData(0);
                                }
                            }, 300L);
                        }
                    }

                    @Override
                    public void onFail(String errorMsg, int errorCode) {
                        mLoadingDialog.dismiss();
                        if (errorCode != 99) {
                            Toast.makeText(MLYOrderStatusActivity.this, "取消订单失败:" + errorMsg + "(" + errorCode + ")", Toast.LENGTH_LONG).show();
                        }

                    }
                });
        }
    }




    /**
     * An empty or null amount_package returns product_price unchanged. Otherwise amount plus
     * amount_package is summed as BigDecimal, turned to float and formatted to two decimals.
     * Example: "99.5" and "20" give "119.50".
     */
    private String reCaculatePriceAndTime()
    {

        // 获取总价
        String price;
        String package_price = (String) mDetail.get("amount_package");
        if (TextUtils.isEmpty(package_price))
        {
            price = (String) mDetail.get("product_price");
        }
        else
        {
            BigDecimal orderPrice = new BigDecimal((String) mDetail.get("amount"));
            BigDecimal packagePrice = new BigDecimal(package_price);
            float sum = orderPrice.add(packagePrice).floatValue();
            price = String.format("%.2f", sum);
        }

        return price;
    }

    private void fillContent()
    {

        // Both states must be numeric strings; parseInt throws otherwise.
        int nowPayState = Integer.parseInt((String) mDetail.get("pay_stat"));
        int nowState = Integer.parseInt((String) mDetail.get("order_stat"));
        if (mFirstLoad)
        {
            mPayState = nowPayState;
            mState = nowState;
        } else
        {
            // Example: a previous load with order_stat 10 and a new one with 20 sets mDataChanged,
            // so back will post the refresh event.
            if(mPayState!=nowPayState||mState!=nowState){
                mDataChanged = true; // 状态有改变
            }

            mState = nowState;
            mPayState = nowPayState;
        }


        mOrderName.setText("预约人："+ mDetail.get("book_name"));
        mOrderPhone.setText((String) mDetail.get("book_phone"));
        mOrderAddress.setText("" + mDetail.get("location") + mDetail.get("address"));

        mNailName.setText((String) mDetail.get("artisan_nickname"));

        // 备注
        if (mDetail.get("remark")==null
            || "".equals(mDetail.get("remark")))
        {
            mOrderRemarkContainer.setVisibility(View.GONE);
        } else
        {
            mOrderRemarkContainer.setVisibility(View.VISIBLE);
            mOrderRemark.setText((String) mDetail.get("remark"));
        }

        // 导航功能
        if(Common.ProductType_MEIFA.equals(mDetail.get("product_category_id"))
            && !"".equals(mDetail.get("longitude"))&&!"".equals(mDetail.get("latitude"))

        ){
            mAddressNavigate.setVisibility(View.VISIBLE);
        }else{
            mAddressNavigate.setVisibility(View.GONE);
        }

        mOrderTotalTitle.setText("订单总额");
        if ("0".equals(mDetail.get("is_payment")))
        {
            mProductPrice.setVisibility(View.GONE);
        } else
        {
            mProductPrice.setText("￥" + reCaculatePriceAndTime());
            mProductPrice.setVisibility(View.GONE);
        }
        mOrderNumber.setText("订单编号："+ mDetail.get("order_id"));
        mProductName.setText((String) mDetail.get("product_name"));
        // Only orders with appoint_type 1 show the product description.
        if (1 == (int) mDetail.get("appoint_type"))
        {
            mProductDescContainer.setVisibility(View.VISIBLE);
            mProductDesc.setText((String) mDetail.get("product_des"));
        } else
        {
            mProductDescContainer.setVisibility(View.GONE);
        }

        // The booked date and hour come from the server on each load, replacing any local change.
        mCurrentDate = (String) mDetail.get("book_date");
        mCurrentTime =  (String) mDetail.get("book_hour");
        mPreOrderTime.setText("预约时间："+mCurrentDate+" "+mCurrentTime+":00");
        mOrderTime.setText("下单时间："+mDetail.get("created_ts"));



        // The state branches fill these four values and the blocks after them apply them. An empty
        // stateDesc hides the description row.
        String stateString = "";
        String payButtonString = "";
        String cancelButtonString = ""; // 去评价 去分享
        String stateDesc = "";

        // Resets the per-state buttons before branching, so each branch only turns on what its
        // state needs.
        mButtonCallNail.setVisibility(View.GONE);
        mButtonCommentText.setVisibility(View.GONE);
        mButtonCancel.setVisibility(View.GONE);
        mPayButton.setEnabled(true);

        // 是否修改时间
        if((int)mDetail.get("is_allow_rest_time") == 1){
            mTvChangeTime.setVisibility(View.VISIBLE);
        }else{
            mTvChangeTime.setVisibility(View.GONE);
        }

        // Unpaid: shows the price box with the computed total, a cancel text button and the "去付款"
        // pay button.
        if (mState == 0)
        { // 订单默认状态
            mTotalPriceContainer.setVisibility(View.VISIBLE);
            mTotalPriceButton.setText("￥" + calculateTotalPrice()); // 计算总价
            mButtonCommentText.setVisibility(View.VISIBLE);
            mButtonCommentText.setText("取消订单");

            stateString = "已下单，待付款";
            payButtonString = "去付款";
            mHavePayBtn = true;
            stateDesc = getResources().getString(R.string.order_state_desc_unpaid);
            mHaveCancel = false;

        } else if (mState == 1)
        { // 确认订单
            stateString = "订单确认中";
            payButtonString = "取消订单";
            stateDesc = getResources().getString(R.string.order_state_desc_wait_paid_comfirm);
            mHavePayBtn = false;
            mButtonCommentText.setVisibility(View.VISIBLE);
            mButtonCommentText.setText("取消订单");
            mHaveCancel = false;

        } else if (mState == 10)
        { // 已预约可取消
            stateString = "已预约";
            payButtonString = "取消订单";
            stateDesc = getResources().getString(R.string.order_state_desc_wait_comfirm);
            mButtonCancel.setVisibility(View.GONE);
            mHaveCancel = false;
            mButtonCallNail.setVisibility(View.VISIBLE);
            mPayButton.setEnabled(true);
            mHavePayBtn = false;
            mButtonCommentText.setVisibility(View.VISIBLE);
            mButtonCommentText.setText("取消订单");
            mHaveCancel = false;

            // 是否修改时间
            if((int)mDetail.get("is_allow_rest_time") == 1){
                mTvChangeTime.setVisibility(View.VISIBLE);
            }else{
                mTvChangeTime.setVisibility(View.GONE);
            }


        } else if (mState == 20)
        {   // 订单已确认
            stateString = "订单已确认";
            payButtonString = "取消订单";
            stateDesc = getResources().getString(R.string.order_state_desc_already_comfirm);
            mButtonCancel.setVisibility(View.GONE);
            mHaveCancel = false;

            mPayButton.setEnabled(true);
            mHavePayBtn = false;
            mButtonCommentText.setVisibility(View.VISIBLE);
            mButtonCommentText.setText("取消订单");
            // 是否修改时间
            if((int)mDetail.get("is_allow_rest_time") == 1){
                mTvChangeTime.setVisibility(View.VISIBLE);
            }else{
                mTvChangeTime.setVisibility(View.GONE);
            }



        }
        else if (mState == 30)
        { // 设计师出发
            stateString = "设计师已出发";
            mHavePayBtn = false;
            mButtonCommentText.setVisibility(View.VISIBLE);
            mButtonCommentText.setText("取消订单");
            if (Common.ProductType_MEIFA.equals(mDetail.get("product_category_id"))){
                stateDesc = getResources().getString(R.string.order_state_desc_paid_haircut);
            }else{
                stateDesc = getResources().getString(R.string.order_state_desc_paid);
            }

            mButtonCallNail.setVisibility(View.VISIBLE);
            mButtonCancel.setVisibility(View.GONE);
            mHaveCancel = false;

        }else if(mState == 40){

            // Artisan arrived: the pay button is disabled, and with mHavePayBtn false it is also
            // hidden.
            mPayButton.setEnabled(false);
            // 设计师出发
            stateString = "设计师已出发";
            payButtonString = "确认完成";
            mHavePayBtn = false;
            if (Common.ProductType_MEIFA.equals(mDetail.get("product_category_id"))){
                stateDesc = getResources().getString(R.string.order_state_desc_paid_haircut);
            }else{
                stateDesc = getResources().getString(R.string.order_state_desc_paid);
            }

            mButtonCancel.setVisibility(View.GONE);
            mHaveCancel = false;
        }  else if(50 == mState){

            // In service: same button state as 40, with the in-service description.
            mPayButton.setEnabled(false);
            payButtonString = "确认完成";
            stateString = "服务中";
            mHavePayBtn = false;
            stateDesc = getResources().getString(R.string.order_state_desc_onservices);
            mButtonCancel.setVisibility(View.GONE);
            mHaveCancel = false;

        }else if(60 == mState){


            // Labels the pay button "确认完成", or "申请退款" with the button enabled when an additional
            // order of type 2 exists. This branch leaves mHavePayBtn and the comment buttons to
            // the additional-order block below.
            payButtonString = "确认完成";
            // 服务已完成
            if(mAdditionalDetail!=null && mAdditionalPayType==2){
                mPayButton.setEnabled(true);
                payButtonString = "申请退款";
            }


            stateString = "服务已完成";
            stateDesc = getResources().getString(R.string.order_state_desc_finish);



            mButtonCancel.setVisibility(View.GONE);
            mHaveCancel = false;


        }
        else if (mState == 70)
        { // 完成
            // is_comment "2" offers share; any other value offers comment with the darker
            // pay-button colour. Both set the "再次预约" pay label.
            if(mDetail.get("is_comment").equals("2")){
                // 显示分享功能
                mButtonCommentText.setVisibility(View.GONE);
                cancelButtonString = "去分享";
                mPayButtonText.setText("再次预约");
                mHaveCancel = false;
                mHavePayBtn = true;
                // 交易完成
                stateString = "订单已完成";
                stateDesc = getResources().getString(R.string.order_state_desc_over);

            }else{
                // 显示评价功能
                mButtonCommentText.setVisibility(View.VISIBLE);
                cancelButtonString = "去评价";
                mPayButtonText.setText("再次预约");
                mHaveCancel = true;
                mHavePayBtn = true;
                // 交易完成
                stateString = "交易完成";
                stateDesc = getResources().getString(R.string.order_state_desc_comfirm);

            }


            payButtonString = "再次预约";

            // is_allow_del 1 turns the text button into delete, even in the share case where it
            // was just hidden.
            if(1==(int)mDetail.get("is_allow_del")){
                mButtonCommentText.setVisibility(View.VISIBLE);
                mButtonCommentText.setText("删除订单");
            }



        }else if(mState == 80){
            // 订单已申请取消
            stateString = "订单已申请取消";
            payButtonString = "再次预约";
            stateDesc = getResources().getString(R.string.order_state_desc_canceling);
            mHaveCancel = false;

            if(1==(int)mDetail.get("is_allow_del")){
                mButtonCommentText.setVisibility(View.VISIBLE);
                mButtonCommentText.setText("删除订单");
            }

        }else if(mState == 81){
            stateString = "已取消";
            payButtonString = "再次预约";
            stateDesc = getResources().getString(R.string.order_state_desc_cancel);
            mHaveCancel = false;
            if(1==(int)mDetail.get("is_allow_del")){
                mButtonCommentText.setVisibility(View.VISIBLE);
                mButtonCommentText.setText("删除订单");
            }
        }


        // 处理追加订单
        if(mAdditionalDetail!=null){

            // stat and type must be numeric strings; parseInt throws otherwise.
            int additionalState = Integer.parseInt((String)mAdditionalDetail.get("stat"));
            int addtionalType =  Integer.parseInt((String)mAdditionalDetail.get("type"));


            if(additionalState == 0
                && addtionalType==1  // 补单
                && mState > 50){
                mOrderTotalTitle.setText("订单总额");
                stateString = "服务已完成";
                stateDesc = getResources().getString(R.string.order_state_desc_finish);
                mTotalPriceContainer.setVisibility(View.VISIBLE);
                mTotalPriceButton.setText("￥" + calculateTotalPrice()); // 计算总价
                payButtonString = "去付款";
                mHaveCancel = false;
                mPayButton.setEnabled(true);
                mHavePayBtn = true;

                // For a cancelled, paid order, paid amount plus supplementary amount is compared
                // with the order amount as floats. Example: amount 100, amount_rmb 70, additional
                // 30 keeps the finish text; amount_rmb 60 switches to the refund-deduction text.
                if(mState == 81
                    && mPayState==1){
                    float amount =  Float.parseFloat((String)mDetail.get("amount"));// 订单金额
                    float additionalAmount  = Float.parseFloat((String)mAdditionalDetail.get("amount"));
                    float orderAmount = Float.parseFloat((String) mDetail.get("amount_rmb"));

                    stateString = "已取消";
                    if(orderAmount+additionalAmount != amount){
                        stateDesc = getResources().getString(R.string.order_state_desc_refund_deduction);
                    }
                }else if(mState == 81
                    && mPayState==2){
                    stateString = "已取消";
                    stateDesc =  getResources().getString(R.string.order_state_desc_refund_deduction);
                }


            }else if(addtionalType==2 // 退款单
                && mState == 81
                && mPayState==2){
                stateString = "已取消";
                stateDesc = getResources().getString(R.string.order_state_desc_refund_deduction);
            }



        }else{
            // With no additional order: a cancelled order with pay_stat 1 gets the
            // refund-deduction text only when amount_rmb is above 0; pay_stat 2 always gets it.
            if(mState == 81
                && mPayState==1){
                float payAmount = Float.parseFloat((String)mDetail.get("amount_rmb"));
                if(payAmount>0){
                    stateString = "已取消";
                    stateDesc = getResources().getString(R.string.order_state_desc_refund_deduction);

                }
            }else if(mState == 81
                && mPayState==2){
                stateString = "已取消";
                stateDesc = getResources().getString(R.string.order_state_desc_refund_deduction);
            }else if(mState == 60){

                if(mDetail.get("is_comment").equals("2")){
                    // 显示分享功能
                    mButtonCommentText.setVisibility(View.GONE);
                    cancelButtonString = "去分享";
                    mPayButtonText.setText("再次预约");
                    mHaveCancel = false;
                    mHavePayBtn = true;
                    // 交易完成
                    stateString = "订单已完成";
                    stateDesc = getResources().getString(R.string.order_state_desc_over);

                }else{
                    // 显示评价功能
                    mButtonCommentText.setVisibility(View.VISIBLE);
                    cancelButtonString = "去评价";
                    mPayButtonText.setText("再次预约");
                    mHaveCancel = true;
                    mHavePayBtn = true;
                    // 交易完成
                    stateString = "交易完成";
                    stateDesc = getResources().getString(R.string.order_state_desc_comfirm);

                }


                payButtonString = "再次预约";

                if(1==(int)mDetail.get("is_allow_del")){
                    mButtonCommentText.setVisibility(View.VISIBLE);
                    mButtonCommentText.setText("删除订单");
                }



            }

        }

        // The bottom total is recomputed on every fill, including additional-order adjustments.
        mOrderTotal.setText("￥" + calculateTotalPrice());

        // 状态描述
        if("".equals(stateDesc)){
            mOrderStateDesc.setVisibility(View.GONE);
        }else {
            mOrderStateDesc.setVisibility(View.VISIBLE);
            mOrderStateDesc.setText(stateDesc);
        }



        // 订单按钮
        if (mHavePayBtn) {
            mPayButton.setVisibility(View.VISIBLE);
            mPayButtonText.setText(payButtonString);
        } else {
            mPayButton.setVisibility(View.GONE);
        }

        // Showing the comment or share button hides the price box. The pay button turns darker
        // only when comment is pending.
        if(mHaveCancel){
            mButtonCancel.setVisibility(View.VISIBLE);
            mButtonCancelText.setText(cancelButtonString);
            mTotalPriceContainer.setVisibility(View.GONE);

            if("去评价".equals(cancelButtonString)){
                mPayButton.setBackgroundColor(getResources().getColor(R.color.theme_color_535459));
            }else{
                mPayButton.setBackgroundColor(getResources().getColor(R.color.theme_color));
            }

        }else{
            mButtonCancel.setVisibility(View.GONE);
        }

        if(        mHaveCancel   || mHavePayBtn)
        {
            mButtonContainer.setVisibility(View.VISIBLE);
        }else{
            mButtonContainer.setVisibility(View.GONE);
        }

        mOrderState.setText(stateString);
        // The same loading drawable serves the loading, empty and failed image states.
        ImageCacheUtil.getInstance().displayImage(mProductImage,
            (String) mDetail.get("product_img_cover"), ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default, R.drawable.img_loading_default, R.drawable.img_loading_default));

        // Set last, so only fills after the first compare states and can mark mDataChanged.
        mFirstLoad = false;
    }


    /**
     * With is_payment "1", amount and amount_package are added; otherwise only amount_package
     * counts. amount_package must hold a number, since new BigDecimal rejects anything else. An
     * ADD-type additional order adds its amount and a SUBTRACT-type one subtracts it. Example: 100
     * + 20 − 15 gives "105.00".
     */
    private String calculateTotalPrice(){

        BigDecimal totalMoney;

        if ("1".equals(mDetail.get("is_payment"))){ // 商品费用 + 主材包
            totalMoney = new BigDecimal((String)mDetail.get("amount"))
                            .add(new BigDecimal((String)mDetail.get("amount_package")));
        }else{  // 主材包
            totalMoney = new BigDecimal((String)mDetail.get("amount_package"));
        }

        if(mAdditionalDetail!=null){ // 如果有追加的订单计算含有追加订单的总价
            if(Common.ADDITIONAL_ORDER_TYPE_ADD.equals(mAdditionalDetail.get("type"))){ // 补单
                totalMoney = totalMoney.add(new BigDecimal((String)mAdditionalDetail.get("amount")));
            }else if(Common.ADDITIONAL_ORDER_TYPE_SUBTRACT.equals(mAdditionalDetail.get("type"))){ // 退款单
                totalMoney = totalMoney.subtract(new BigDecimal((String)mAdditionalDetail.get("amount")));
            }
        }

        // The BigDecimal total is formatted through a float with two decimals.
        String total =String.format("%.2f", totalMoney.floatValue());
        return total;
    }

    /**
     * There is no list on this screen, so the base class gets no adapter.
     */
    @Override
    protected PPBaseAdapter getAdapter()
    {
        return null;
    }

    /**
     * The offset is ignored because one order is loaded as a whole.
     */
    @Override
    protected void requestData(int offset)
    {
        requestData();
    }

    private void requestData()
    {
        // Without a logged-in user, nothing happens and no dialog or empty view appears.
        if (Common.gUser != null)
        {

            if (mOrderId == null)
            {
                mPullToUpdate.refreshComplete();
                mPullToUpdate.setIsEmpty(true, R.drawable.icon_loadding_default,
                    R.string.tips_order_empty);
            }
            else
            {
                // Shows the loading dialog, then posts user, token and order id to the order-info
                // endpoint.
                mLoadingDialog.display(101);
                HashMap<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("user_id", Common.gUser.user_id);
                paramMap.put("token", Common.gUser.token);
                paramMap.put("order_id", mOrderId);
                HttpConnection.postData(HttpConnection.SERVER_URL
                        + HttpConnection.ORDER_INFO_URL, paramMap, this,
                    new HttpConnection.OnConnectionListener()
                    {

                        @Override
                        public void onSucceed(Object result)
                        {
                            Util.log("Load order detail finish");
                            // mDetail is replaced before the error check, so after an error it
                            // holds the error map.
                            mDetail = (HashMap<String, Object>) result;

                            if(mDetail.containsKey("error_code")){
                                Log.d(MLYOrderStatusActivity.class.getName(), "error_code = " + mDetail.get("error_code").toString());
                                // Error code 10001 shows an "订单不存在" dialog. Its OK button marks
                                // the data changed and goes back. The return skips fillContent for
                                // this response.
                                if("10001".equals(mDetail.get("error_code").toString())){
                                    Util.displayDialog("提示", "订单不存在", MLYOrderStatusActivity.this, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mDataChanged = true;
                                            MLYOrderStatusActivity.this.onBackPressed();
                                        }
                                    }, null);
                                    return;
                                }
                            }

                            // Only the first additional order is used. Its stat and type feed
                            // checkOrderState and fillContent.
                            if (mDetail.containsKey("order_additional_list"))
                            {
                                ArrayList<HashMap<String, Object>> list =
                                    (ArrayList<HashMap<String, Object>>) mDetail.get("order_additional_list");
                                if (list != null && list.size() > 0)
                                {
                                    HashMap<String, Object> result2 = list.get(0);
                                    mAdditionalDetail = result2;
                                    mAdditionalPayState = Integer.parseInt((String)result2.get("stat"));
                                    mAdditionalPayType = Integer.parseInt((String)result2.get("type"));
                                }

                            } else
                            {
                                mAdditionalDetail = null;
                                mAdditionalPayState = -1;
                                mAdditionalPayType = -1;
                            }

                            // Fills the screen first, then ends the pull-to-refresh and closes the
                            // loading dialog.
                            fillContent();
                            if (mPullToUpdate != null)
                            {
                                mPullToUpdate.setHasNetwork(true);
                                mPullToUpdate.refreshComplete();

                            }

                            mLoadingDialog.dismiss();
                        }

                        @Override
                        public void onFail(String errorMsg, int errorCode)
                        {
                            mLoadingDialog.dismiss();
                            if (mPullToUpdate != null)
                            {
                                mPullToUpdate.refreshComplete();
                                // Error code 99 ends the refresh without marking the network lost.
                                // Code 0 also shows the network empty view.
                                if (errorCode != 99)
                                {
                                    mPullToUpdate.setHasNetwork(false);
                                }
                                if (errorCode == 0)
                                {
                                    mPullToUpdate.setIsEmpty(true, R.drawable.icon_loadding_default,
                                        R.string.tips_network);
                                }
                            }
                        }
                    });
            }

        }
    }


    /**
     * Posts PPOrderDataChangeEvent when data changed or the screen came from "confirm". It then
     * either closes with zoom_out or reopens the tab host.
     */
    @Override
    public void onBackPressed() {
        if (mDataChanged || "confirm".equals(mFrom))
        {
            PPOrderDataChangeEvent event = new PPOrderDataChangeEvent();
            // Java's && binds tighter than ||. The event opens the order page when mFrom is null,
            // differs from FROM_ORDER_GROUP, equals "confirm", or equals FROM_ORDER_PAY_ACTIVITY
            // with mDataChanged set.
            if (mFrom == null ||
                !Common.FROM_ORDER_GROUP.equals(mFrom) || "confirm".equals(mFrom) || Common.FROM_ORDER_PAY_ACTIVITY.equals(mFrom)
                    && mDataChanged)
            {
                event.mOpenOrderPage = true;
            }
            PPBusProvider.getInstance().post(event);
        }
        // Coming from the pay screen with no change, or from the order group, just closes this
        // screen. Every other case brings up MLYTabhostMainActivity with FLAG_ACTIVITY_CLEAR_TOP
        // before the default back.
        if ((Common.FROM_ORDER_PAY_ACTIVITY.equals(mFrom) && !mDataChanged)
            || Common.FROM_ORDER_GROUP.equals(mFrom))
        {
            finish();
            overridePendingTransition(0, R.anim.zoom_out);
        } else
        {
            Intent intent = new Intent(this, MLYTabhostMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            super.onBackPressed();
        }

    }

    /**
     * Event bus callback, registered in onCreate. An address change continues navigation only
     * after the navigate tap, while the loading dialog it showed is still visible.
     */
    public void onEvent(Object event)
    {

        if (event instanceof PPAddressChangeEvent)
        {
            if(mWaitingForNavigate && mLoadingDialog.mDialog.isShowing()){
                mWaitingForNavigate = false;
                mLoadingDialog.dismiss();
                startNavigate();
            }

        } else if(event instanceof MLYRefreshOrderStatusEvent){
            // A MLYRefreshOrderStatusEvent reloads the order, so fillContent redraws with the
            // server's current state.
            requestData(0);
        }

    }
    /**
     * Adds nothing beyond the superclass restart.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

}
