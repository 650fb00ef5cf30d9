/*
 * Edits an order for one of the artisan's own products, which arrives already held in mProduct, so
 * no product list is fetched. onCreate fills the views at once, and the order type comes from the
 * product's product_type. A data request opens the schedule picker when no usable date or time has
 * been chosen yet.
 */
package com.rallelia.app.artisan.activity.order;

import android.os.Bundle;
import android.view.View;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.ImageCacheUtil;

public class MLYEditOrderByPersonalProductActivity extends MLYEditOrderBaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setView();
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
                // mProduct is dereferenced without a null check here, so this screen relies on it
                // always being set.
                if(Common.ProductType_MEIJIA.equals(mProduct.category_id))
                	EventStatistics.setStatService(MLYEditOrderByPersonalProductActivity.this, EventStatistics.MANICURE_ORDER_TIME, null);
                else if(Common.ProductType_MEIJIE.equals(mProduct.category_id))
                	EventStatistics.setStatService(MLYEditOrderByPersonalProductActivity.this, EventStatistics.EYELASH_ORDER_TIME, null);
                else if(Common.ProductType_MEIFA.equals(mProduct.category_id))
                	EventStatistics.setStatService(MLYEditOrderByPersonalProductActivity.this, EventStatistics.SALON_ORDER_TIME, null);
                else if(Common.ProductType_MEIZHUANG.equals(mProduct.category_id))
                	EventStatistics.setStatService(MLYEditOrderByPersonalProductActivity.this, EventStatistics.COSMETIC_ORDER_TIME, null);
            }
        });
    }

    @Override
    protected void setView()
    {
        initCategoryBySkills();
        setProduct();
        setOrderTime();
        setOrderLocation();
        setArtisan();
    }

    @Override
    public void setProduct()
    {
        if (mProduct != null)
        {
            ImageCacheUtil.getInstance().displayImage(mIVProductImage, mProduct.img_cover, ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default, R.drawable.img_loading_default, R.drawable.img_loading_default));
            mTVProductName.setText(mProduct.product_name);
            mTVProductPrice.setText("￥" + mProduct.price);
            mPrice = mProduct.price;
            mProduct_price = mProduct.price;
            mTVNotice.setText(getResources().getString(R.string.appointment_description));
            // 判断是否是美发
            if (Common.ProductType_MEIFA.equals(mProduct.category_id))
            {
                // 美发
                mIVCankaoPrice.setVisibility(View.VISIBLE);
            } else
            {
                // 其他
                mIVCankaoPrice.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initCategoryBySkills()
    {
        // The current and selected types both come from product_type, while the statistics and the
        // hair-price check use category_id.
        mCurrentType = mProduct.product_type;
        mSelectType = mProduct.product_type;
    }

    @Override
    public void setOrderTime()
    {
        // The time is shown only when a date or time exists and the time is not the "-1" marker; a
        // time of "14" is shown after the date as "14:00".
        if ((mDate != null || mTime != null) && !"-1".equals(mTime))
        {
            mTVOrderTime.setText(mDate + " " + mTime + ":00");
        }
    }

    @Override
    protected void requestData(int index)
    {
        super.requestData(index);
        // The picker opens only when no date is set and the time is missing or "-1".
        if (mDate == null && (mTime == null || "-1".equals(mTime)))
        {
            selectSchedulTime();
        }
    }
}
