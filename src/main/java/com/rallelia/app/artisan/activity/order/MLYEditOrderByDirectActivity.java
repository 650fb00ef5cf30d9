/*
 * Edits an order for a direct appointment, where the product is not chosen by the user but fetched
 * per city from the server. The response holds at most one product per category kept here (nail,
 * eyelash, hair, makeup), and each one is stored in its own field. setCurrentProduct then copies
 * the product that matches mCurrentType into mDirectProduct, which setProduct renders.
 * mCurrentType comes from the explicit selection or else from the artisan's first skill. The list
 * is requested once from onCreate and again on each requestData call. A successful response
 * re-runs the product and view setup, and a failure disables the confirm button.
 */
package com.rallelia.app.artisan.activity.order;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.MLYAppointProduct;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 直约订单页
 */
public class MLYEditOrderByDirectActivity extends MLYEditOrderBaseActivity
{
    /**
     * Each field holds the last product of its category in the latest response; a later item of
     * the same category overwrites an earlier one, and a category absent from the response keeps
     * its previous value.
     */
    private MLYAppointProduct mDirectNailProductBean;
    private MLYAppointProduct mDirectEyelashProductBean;
    private MLYAppointProduct mDirectHaircutProductBean;
    private MLYAppointProduct mDirectMakeupProductBean;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestDirectProductList();
        mIsDirect = true;
    }

    @Override
    protected void initView()
    {
        super.initView();
        mTVOrderTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectSchedulTime();
                // && binds tighter than ||, so each branch matches when the product's category
                // equals the type or mCurrentType equals it; the null check guards only the first
                // test, and the first matching branch wins.
                if( mProduct!=null && Common.ProductType_MEIJIA.equals(mProduct.category_id) || Common.ProductType_MEIJIA.equals(mCurrentType))
                	EventStatistics.setStatService(MLYEditOrderByDirectActivity.this, EventStatistics.MANICURE_ORDER_TIME, null);
                else if( mProduct!=null && Common.ProductType_MEIJIE.equals(mProduct.category_id) || Common.ProductType_MEIJIE.equals(mCurrentType))
                	EventStatistics.setStatService(MLYEditOrderByDirectActivity.this, EventStatistics.EYELASH_ORDER_TIME, null);
                else if( mProduct!=null && Common.ProductType_MEIFA.equals(mProduct.category_id) || Common.ProductType_MEIFA.equals(mCurrentType))
                	EventStatistics.setStatService(MLYEditOrderByDirectActivity.this, EventStatistics.SALON_ORDER_TIME, null);
                else if( mProduct!=null && Common.ProductType_MEIZHUANG.equals(mProduct.category_id) || Common.ProductType_MEIZHUANG.equals(mCurrentType))
                	EventStatistics.setStatService(MLYEditOrderByDirectActivity.this, EventStatistics.COSMETIC_ORDER_TIME, null);
            }
        });
    }

    private void setCurrentProduct(String currentProductType)
    {
        // Switching on a String throws NullPointerException for null, so the type must be set
        // first; any code other than "1", "3", "6" or "7" leaves mDirectProduct unchanged.
        switch (currentProductType)
        {
            case "1":
                mDirectProduct = mDirectNailProductBean;
                break;
            case "3":
                mDirectProduct = mDirectEyelashProductBean;
                break;
            case "6":
                mDirectProduct = mDirectHaircutProductBean;
                break;
            case "7":
                mDirectProduct = mDirectMakeupProductBean;
                break;
        }
    }

    @Override
    protected void setView()
    {
        // The category is resolved first so that mDirectProduct is already chosen when setProduct
        // reads it.
        initCategoryBySkills();
        setProduct();
        setOrderTime();
        setOrderLocation();
        setArtisan();
    }

    @Override
    public void setProduct()
    {
        // mDirectProduct stays null until a response has been sorted, so before that the product
        // views are left as they are.
        if (mDirectProduct != null)
        {
            ImageCacheUtil.getInstance().displayImage(mIVProductImage, mDirectProduct.img_cover, ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default, R.drawable.img_loading_default, R.drawable.img_loading_default));
            mTVProductName.setText(mDirectProduct.product_name);
            mTVNotice.setText(getResources().getString(R.string.appointment_description));
            // 判断是否是美发
            if (Common.ProductType_MEIFA.equals(mDirectProduct.category_id))
            {
                // 美发
                mIVCankaoPrice.setVisibility(View.VISIBLE);
            } else
            {
                // 其他
                mIVCankaoPrice.setVisibility(View.GONE);
            }
            // The same price feeds the label, mPrice and mProduct_price.
            mTVProductPrice.setText("￥" + mDirectProduct.price);
            mPrice = mDirectProduct.price;
            mProduct_price = mDirectProduct.price;
        }
    }

    @Override
    public void initCategoryBySkills()
    {
        // An explicit selection wins; otherwise the first entry of the comma-separated skill list
        // is used, so skill "3,1" selects type "3" and the eyelash product.
        if (mSelectType != null)
        {
            mCurrentType = mSelectType;
            setCurrentProduct(mCurrentType);
        } else
        {
            String[] skills = mArtisan.skill.split(",");
            mCurrentType = skills[0];
            setCurrentProduct(skills[0]);
        }
    }

    @Override
    protected void requestData(int index)
    {
        super.requestData(index);
        // The product list is fetched again on every requestData, after the base request.
        requestDirectProductList();
    }

    /**
     * 请求直约产品的列表
     */
    protected void requestDirectProductList()
    {
        mLoadingDialog.display(101);
        HashMap<String, String> params = new HashMap<String, String>();
        // The city code is the only parameter, so which products come back depends on the current
        // city alone.
        params.put("city", Common.gCurrentCity.code);
        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.GET_APPOINT_PRODUCT, params, this, new HttpConnection.OnConnectionListener()
        {

            @Override
            public void onSucceed(Object result)
            {
                // A null result, or the very "" instance compared here, leaves all fields and
                // views untouched.
                if (result != null && "" != result)
                {
                    mButtonConfirm.setEnabled(true);
                    ArrayList productListArray = (ArrayList) result;
                    MLYAppointProduct productBean;
                    Gson gson = new Gson();
                    for (Object aProductListArray : productListArray)
                    {
                        // Each generic item from the response is serialized back to JSON and
                        // parsed as MLYAppointProduct, turning an untyped map into a typed bean.
                        String jsonStr = gson.toJson(aProductListArray);
                        productBean = gson.fromJson(jsonStr, MLYAppointProduct.class);
                        // 美甲
                        if (productBean.category_id.equals(Common.ProductType_MEIJIA))
                        {
                            mDirectNailProductBean = productBean;
                        }
                        // 美睫
                        else if (productBean.category_id.equals(Common.ProductType_MEIJIE))
                        {
                            mDirectEyelashProductBean = productBean;
                        }
                        // 美发
                        else if (productBean.category_id.equals(Common.ProductType_MEIFA))
                        {
                            mDirectHaircutProductBean = productBean;
                        }
                        // 美妆
                        else if (productBean.category_id.equals(Common.ProductType_MEIZHUANG))
                        {
                            mDirectMakeupProductBean = productBean;
                        }
                    }
                    // Once all categories are sorted, the current type is matched again and the
                    // views are rebuilt; setView runs initCategoryBySkills again, which may
                    // replace mCurrentType before the product is chosen.
                    setCurrentProduct(mCurrentType);
                    setProduct();
                    setView();
                    mLoadingDialog.dismiss();
                }
            }

            @Override
            public void onFail(String errorMsg, int errorCode)
            {
                // The toast shows the message followed by its code in parentheses, e.g.
                // "failed(404)".
                Util.displayToastShort(MLYEditOrderByDirectActivity.this, errorMsg + "(" + errorCode + ")");
                finishLoadingWithError();
                // Disabling confirm keeps an order from being submitted without a loaded product.
                mButtonConfirm.setEnabled(false);
                mLoadingDialog.dismiss();
            }
        });
    }
}
