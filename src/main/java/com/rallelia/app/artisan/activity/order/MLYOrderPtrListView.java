/*
 * A pull-to-refresh list of the signed-in user's orders for one tab. requestData posts the user,
 * token, offset, page size and tab, turns each returned map into a PPOrderBean through Gson, and
 * hands itemList to the adapter; offset 0 clears the list first, later offsets append. Row taps
 * and the adapter's per-row buttons become Bundles passed to the host's OnclickListener, which
 * either opens an activity or handles the button. hasLoaded records whether a response with data
 * has arrived, and loadAgainIfNoRequest reads it.
 */
package com.rallelia.app.artisan.activity.order;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYNailActivity;
import com.rallelia.app.artisan.activity.pay.MLYOrderPayActivity;
import com.rallelia.app.artisan.activity.product.MLYProductDetailActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.adapter.PPOrderAdapter;
import com.rallelia.app.artisan.bean.PPOrderBean;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPSigninExpriedEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class MLYOrderPtrListView extends MLYBasePtrListView {
    /**
     * These values are sent as the "tab" request parameter.
     */
    public static final String TYPE_ALL = "all";
    public static final String TYPE_TODO = "todo";
    public static final String TYPE_COMPLETE = "complete";
    public static final String TYPE_COMMENT = "comment";
    /**
     * One Bundle is reused: it is cleared and refilled before each navigation, so every
     * ShowActivity call gets the same object.
     */
    private Bundle mExtra;
    private String mCurrentTabString = TYPE_ALL;
    private OnclickListener mOnclickListener;


    private ArrayList<PPOrderBean> itemList = new ArrayList<PPOrderBean>();
    /**
     * Holds the server's "reponse_time" value (key as the server sends it) and passes it to the
     * adapter with each page.
     */
    private String mResponseTime = null;

    /**
     * The listener must be non-null by the time a row is tapped, since taps call it directly.
     */
    public MLYOrderPtrListView(Context context, String tab, OnclickListener onclickListener) {
        super(context);
        mCurrentTabString = tab;
        mOnclickListener = onclickListener;
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows that yield no bean are ignored.
                PPOrderBean orderBean = (PPOrderBean) adapterView.getItemAtPosition(position);
                if (orderBean != null) {
                    if (mExtra == null) {
                        mExtra = new Bundle();
                    } else {
                        mExtra.clear();
                    }
                    mExtra.putString("from", Common.FROM_ORDER_GROUP);
                    mExtra.putString("order_id", orderBean.order_id);
                    // Opens the status screen with REQUEST_CODE_UPDATE_LIST so the host can react
                    // when it returns.
                    mOnclickListener.ShowActivity(true, Common.REQUEST_CODE_UPDATE_LIST, MLYOrderStatusActivity.class, mExtra);
                }
            }
        });
    }

    public void setOnClickListener(OnclickListener onclickListener) {
        mOnclickListener = onclickListener;
    }

    @Override
    protected void requestData(final int offset) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // With no signed-in user a sign-in-expired event is posted and no request is sent, so no
        // loading-finish method is called.
        if (Common.gUser == null) {
            PPBusProvider.getInstance().post(new PPSigninExpriedEvent());
        } else {
            paramMap.put("user_id", Common.gUser.user_id);
            paramMap.put("token", Common.gUser.token);
            paramMap.put("offset", "" + offset);
            paramMap.put("size", "" + ONE_PAGE_SIZE);
            paramMap.put("tab", mCurrentTabString);
            HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.USER_ORDER_URL, paramMap, mContext, new HttpConnection.OnConnectionListener() {
                @Override
                public void onSucceed(Object result) {
                    if (result == null || "" == result) {
                        finishLoadingWithEmpty();
                    } else {
                        // is_more must arrive as an Integer; 0 means no further pages.
                        int is_more = (Integer) ((HashMap<String, Object>) result).get("is_more");
                        mHasNoMore = (is_more == 0);

                        ArrayList<HashMap<String, Object>> orders = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) result).get("order");
                        if (orders != null && orders.size() > 0) {
                            // Offset 0 is a refresh: e.g. 10 orders at offset 0 leave 10 items,
                            // and a next call at offset 10 brings the list to 20.
                            if (offset == 0) {
                                itemList.clear();
                            }
                            //设置数据
                            Gson gson = new Gson();
                            for (HashMap<String, Object> o : orders) {
                                String jsonString = gson.toJson(o);
                                PPOrderBean orderObj = gson.fromJson(jsonString, PPOrderBean.class);
                                itemList.add(orderObj);
                            }
                            mResponseTime = (String) ((HashMap<String, Object>) result).get("reponse_time");
                            mAdapter.setServerResponseTime(mResponseTime);
                            mAdapter.setItems(itemList);
                            mAdapter.notifyDataSetChanged();
                            finishLoading();
                        } else {
                            // With no orders returned, existing items stay shown when the key was
                            // missing or this was a later page; otherwise the empty state appears,
                            // even on a refresh returning an empty list, and its button calls
                            // OnClickButton(9, null).
                            if ((itemList.size() != 0) && (orders == null || offset != 0)) {
                                finishLoading();
                            } else {
                                finishLoadingWithEmptyAndButton(R.drawable.icon_loadding_default, R.string.tips_order_empty, R.string.tips_order_look, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mOnclickListener.OnClickButton(9, null);
                                    }
                                });
                            }
                        }
                        // Set for any non-empty response, including an empty order list.
                        hasLoaded = true;
                    }
                }

                @Override
                public void onFail(String errorMsg, int errorCode) {
                    // Error code 99 only ends loading, with no message.
                    if (errorCode == 99) {
                        finishLoading();
                    } else if (itemList.size() > 0) {
                        finishLoading();
                        Util.displayToastShort(mContext, mContext.getString(R.string.network_error));
                    } else {
                        finishLoadingWithError();
                    }
                }
            });
        }
    }

    /**
     * Builds the adapter and routes its buttons: type 1 opens payment with push_to_pay, 3 opens
     * product detail, 8 opens the artisan's work; 0, 2, 4, 5, 6 and 7 are passed to OnClickButton
     * unchanged, and any other type does nothing.
     */
    @Override
    public PPBaseAdapter getAdapter() {
        PPOrderAdapter adapter = new PPOrderAdapter(mContext);
        adapter.setOnButtonClickListener(new PPOrderAdapter.OnButtonClickListener() {
            @Override
            public void onClick(int type, PPOrderBean order) {
                if (type == 1) {
                    //去支付
                    if (mExtra == null) {
                        mExtra = new Bundle();
                    } else {
                        mExtra.clear();
                    }
                    mExtra.putString("from", Common.FROM_ORDER_PAY_ACTIVITY);
                    mExtra.putString("order_id", order.order_id);
                    mExtra.putBoolean("push_to_pay", true);
                    // Payment is opened expecting a result, so the host can refresh the list
                    // afterwards.
                    mOnclickListener.ShowActivity(true, Common.REQUEST_CODE_UPDATE_LIST, MLYOrderPayActivity.class, mExtra);
                } else if (type == 0) {
                    mOnclickListener.OnClickButton(0, order);
                } else if (type == 3) {
                    //点再来一单
                    if (mExtra == null) {
                        mExtra = new Bundle();
                    } else {
                        mExtra.clear();
                    }
                    mExtra.putString("product_id", order.product_id);
                    mExtra.putString("artisan_id", order.artisan_id);
                    // Product detail is opened with isBack false and result code -1, so no result
                    // is expected.
                    mOnclickListener.ShowActivity(false, -1, MLYProductDetailActivity.class, mExtra);
                } else if (type == 2) {
                    mOnclickListener.OnClickButton(2, order);
                } else if (type == 4) {
                    mOnclickListener.OnClickButton(4, order);
                } else if (type == 5) {
                    mOnclickListener.OnClickButton(5, order);
                } else if (type == 6) {
                    mOnclickListener.OnClickButton(6, order);
                } else if (type == 7) {
                    mOnclickListener.OnClickButton(7, order);
                } else if (type == 8) {
                    //点击查看作品
                    if (mExtra == null) {
                        mExtra = new Bundle();
                    } else {
                        mExtra.clear();
                    }

                    mExtra.putString("nickname", order.artisan_nickname);
                    mExtra.putString("artisan_id", order.artisan_id);
                    mOnclickListener.ShowActivity(false, -1, MLYNailActivity.class, mExtra);
                }
            }
        });
        return adapter;
    }

    @Override
    public void clear() {
        mHasNoMore = false;
        itemList.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadAgainIfNull() {
        if (itemList.size() == 0) {
            loadAgainFromPullToRefresh();
        }
    }

    /**
     * Reloads only when no non-empty response has arrived yet.
     */
    public void loadAgainIfNoRequest() {
        if (!hasLoaded) {
            loadAgainFromPullToRefresh();
        }
    }


    public boolean hasLoaded = false;

    /**
     * Host callback: OnClickButton receives button types this view does not handle itself, and
     * ShowActivity takes the target class, its extras, and whether a result with the given code is
     * expected.
     */
    public interface OnclickListener {

        public void OnClickButton(int type, PPOrderBean order);

        public void ShowActivity(boolean isBack, int result_code, Class<?> targetActivity, Bundle extras);

    }

}
