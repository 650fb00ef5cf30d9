/*
 * Binds a list of orders to rows of an order list, and turns taps on each row's buttons into
 * callbacks. getView reuses each row's cached views through ViewHolder, resets which buttons are
 * shown, and then sets them from the order's numeric state. It also looks at the first
 * additional-order entry and computes the displayed total with calculateTotalPrice. The cancel
 * button's caption, set while binding, is what its click handler reads to decide which action code
 * to send to OnButtonClickListener.
 */
package com.rallelia.app.artisan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.PPOrderAdditionalBean;
import com.rallelia.app.artisan.bean.PPOrderBean;
import com.rallelia.app.artisan.util.ImageCacheUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class PPOrderAdapter extends PPBaseAdapter {
	/**
	 * Action codes passed as the first argument of OnButtonClickListener.onClick, so the listener
	 * can tell which control on a row was tapped.
	 */
	public static final int BUTTON_CANCEL = 0;
	public static final int BUTTON_PAY = 1;
	public static final int BUTTON_CONFIRM = 2;
	public static final int BUTTON_ORDER_AGAIN = 3;
	public static final int BUTTON_REFUND = 4;
	public static final int BUTTON_DELETE = 5;
	public static final int BUTTON_COMMENT = 6;
	public static final int BUTTON_SHARE = 7;
	public static final int BUTTON_ARTISAN = 8;
	public static final int BUTTON_LOOK= 9;

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ArrayList<PPOrderBean> mItems = null;
	private OnButtonClickListener mClickListener = null;

	public PPOrderAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}


	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mClickListener = listener;
	}



	/**
	 * Replaces the backing list rather than copying it, then redraws; a null list makes getCount
	 * report zero rows.
	 */
	public void setItems(ArrayList items) {
		this.mItems = items;
		notifyDataSetChanged();
	}

	public ArrayList getItems() {
		return mItems;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Assumes setItems was given a non-null list; with no list this throws instead of
		// returning null.
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, and there is a single row layout, so getItemViewType below is
		// also constant.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView keeps whatever visibility, enabled state and caption the previous
		// order left, so every flag the states depend on is reset further down before the switch.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_listview_item_order, parent,false);
			holder.mButtonContainer = convertView.findViewById(R.id.button_container);
			holder.mArtisanInfo = (RelativeLayout)convertView.findViewById(R.id.artisan_info);
			holder.mProductImage = (ImageView) convertView.findViewById(R.id.product_image);
			holder.mProductName = (TextView) convertView.findViewById(R.id.product_name);
			holder.mAddress = (TextView) convertView.findViewById(R.id.order_address);
			holder.mCoupon = (TextView) convertView.findViewById(R.id.order_coupon);
			holder.mCouponTitle = (TextView) convertView.findViewById(R.id.order_coupon_title);
			holder.mProductPrice = (TextView) convertView.findViewById(R.id.product_price);
			holder.mAdditionalContainer = convertView.findViewById(R.id.additional_container);
			holder.mOrderAdditional = (TextView) convertView.findViewById(R.id.order_additional);
			holder.mOrderAdditionalTitle = (TextView) convertView.findViewById(R.id.order_additional_title);
			holder.mNailName = (TextView) convertView.findViewById(R.id.nail_name);
			holder.mOrderState = (TextView) convertView.findViewById(R.id.order_state);
			holder.mOrderPriceTitle = (TextView) convertView.findViewById(R.id.order_amount_title);
			holder.mOrderPrice = (TextView) convertView.findViewById(R.id.order_amount);
			holder.mOrderTime = (TextView) convertView.findViewById(R.id.order_time);
			holder.mButtonCancel = (Button) convertView.findViewById(R.id.button_cancel);
			holder.mButtonPay = (Button) convertView.findViewById(R.id.button_pay);
			holder.mButtonDelete = (Button) convertView.findViewById(R.id.button_delete);
			// Listeners are attached once per inflated row and read holder.mOrder only when
			// tapped, so reassigning mOrder below is enough to point a reused row at its new
			// order.
			holder.setOnClickListener();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PPOrderBean item = mItems.get(position);
		holder.mOrder = item;
		Gson gson = new Gson();

		// Additional-order entries arrive as HashMaps; serializing the first one to JSON and
		// parsing it back is how it becomes a typed PPOrderAdditionalBean for calculateTotalPrice.
		if (holder.mOrder.order_additional_list != null && holder.mOrder.order_additional_list.size() > 0) {
			String value = gson.toJson(holder.mOrder.order_additional_list.get(0));
			holder.mAdditionalBean = gson.fromJson(value, PPOrderAdditionalBean.class);
		} else {
			holder.mAdditionalBean = null;
		}
		// The cover URL is stored as the image view's tag, so a recycled row already showing the
		// same URL skips reloading; product_img_cover must be non-null because equals is called on
		// it.
		if (!item.product_img_cover.equals(holder.mProductImage.getTag())) {
			holder.mProductImage.setTag(item.product_img_cover);
			ImageCacheUtil.getInstance().displayImage(
					holder.mProductImage,
					item.product_img_cover,
					ImageCacheUtil.getInstance().getDisplayConfig(
							R.drawable.default_avatar,
							R.drawable.default_avatar,
							R.drawable.default_avatar));
		}

		holder.mNailName.setText(item.artisan_nickname);
		holder.mOrderTime.setText("预约时间:" + item.book_date + " " + item.book_hour + ":00");
		holder.mProductName.setText(item.product_name);
		holder.mAddress.setText("服务地址:" + item.location + item.address);

		// order_stat must be a numeric string, since Integer.parseInt throws on null or on other
		// text.
		int state = Integer.parseInt(item.order_stat);
		// Default caption kept by states 40, 50 and 60, which do not assign one; 40 and 50 also
		// disable the button, which later selects the greyed text colour.
		String cancelButtonTitle = "确认完成";
		holder.mButtonCancel.setVisibility(View.VISIBLE);
		holder.mButtonCancel.setEnabled(true);
		holder.mButtonPay.setVisibility(View.GONE);
		holder.mCoupon.setVisibility(View.GONE);
		holder.mCouponTitle.setVisibility(View.GONE);
		holder.mAdditionalContainer.setVisibility(View.GONE);
		holder.mButtonDelete.setVisibility(View.GONE);
		holder.mButtonDelete.setEnabled(true);
		String stateSting;
		// Each state sets the status label and the cancel button's caption; states 80, 81 and
		// unknown values also hide the button.
		switch (state) {
		case 0:
			holder.mButtonPay.setVisibility(View.GONE);
			stateSting = "待付款";
			cancelButtonTitle = "取消订单";
			holder.mButtonContainer.setVisibility(View.GONE);
			break;
		case 1:
			stateSting = "付款确认中";
			cancelButtonTitle = "取消订单";
			holder.mButtonContainer.setVisibility(View.GONE);
			break;
		case 10:
			stateSting = "已预约";
			cancelButtonTitle = "取消订单";
			holder.mButtonContainer.setVisibility(View.GONE);
			break;
		case 20:
			stateSting = "已确认";
			cancelButtonTitle = "取消订单";
			holder.mButtonContainer.setVisibility(View.GONE);
			break;
		case 30:
			stateSting = "已出发";
			cancelButtonTitle = "取消订单";
			holder.mButtonContainer.setVisibility(View.GONE);
			break;
		case 40:
			stateSting = "已出发";
			holder.mButtonCancel.setEnabled(false);
			holder.mButtonContainer.setVisibility(View.GONE);
			break;
		case 50:
			stateSting = "服务中";
			holder.mButtonCancel.setEnabled(false);
			holder.mButtonContainer.setVisibility(View.GONE);
			break;
		case 60:
			stateSting = "服务完成";
			holder.mButtonContainer.setVisibility(View.GONE);
			break;
		case 70:
			stateSting = "交易完成";
			// In state 70 an is_comment value of "2" switches the caption to sharing and hides the
			// button; any other value, including null, asks for a comment.
			if("2".equals(item.is_comment)){
				cancelButtonTitle = "去分享";
				holder.mButtonContainer.setVisibility(View.GONE);
				holder.mButtonCancel.setVisibility(View.GONE);
			}else{
				cancelButtonTitle = "去评论";
				holder.mButtonContainer.setVisibility(View.VISIBLE);
			}
			break;
		case 80:
			stateSting = "待取消";
			cancelButtonTitle = "再次预约";
			holder.mButtonContainer.setVisibility(View.GONE);
			holder.mButtonCancel.setVisibility(View.GONE);
			break;
		case 81:
			stateSting = "已取消";
			cancelButtonTitle = "再次预约";
			holder.mButtonContainer.setVisibility(View.GONE);
			holder.mButtonCancel.setVisibility(View.GONE);
			break;

		default:
			stateSting = "不明状态";
			cancelButtonTitle = "再次预约";
			holder.mButtonContainer.setVisibility(View.GONE);
			holder.mButtonCancel.setVisibility(View.GONE);
			break;
		}
		if (item.coupon_name != null) {
			holder.mCoupon.setVisibility(View.GONE);
			holder.mCouponTitle.setVisibility(View.GONE);
			holder.mCoupon.setText(item.coupon_name);

		}
		// 未支付的追加订单显示付款按钮
		if (Integer.parseInt(item.order_stat) != 50 && item.order_additional_list != null && item.order_additional_list.size() > 0) {
			// Only the first additional entry is checked, and its "stat" and "type" values must be
			// Strings holding integers, or the cast or parse fails. For example, stat "0" with
			// type "1" shows the pay button.
			HashMap<String, Object> additionalItem = item.order_additional_list.get(0);
			int additionalState = Integer.parseInt((String) additionalItem.get("stat"));
			int addtionalType = Integer.parseInt((String) additionalItem.get("type"));
			if (additionalState == 0 && addtionalType == 1) {
				holder.mButtonContainer.setVisibility(View.VISIBLE);
				if (state == 70) {
					holder.mButtonCancel.setVisibility(View.GONE);
				}
				holder.mButtonPay.setVisibility(View.VISIBLE);
			} else {
				holder.mAdditionalContainer.setVisibility(View.GONE);
			}

		}
		// Only the comment caption is written to the button here, and it is the only case that
		// leaves the button container visible, because every other path hides it.
		if ("去评论".equals(cancelButtonTitle)) {
			holder.mButtonCancel.setText(cancelButtonTitle);
			holder.mButtonCancel.setVisibility(View.VISIBLE);
			holder.mButtonContainer.setVisibility(View.VISIBLE);
			holder.mButtonDelete.setVisibility(View.GONE);
			holder.mButtonPay.setVisibility(View.GONE);
		} else {
			holder.mButtonContainer.setVisibility(View.GONE);
		}
		// The total is always recomputed from the order and its typed additional entry, not read
		// from a single field.
		String orderPrice = calculateTotalPrice(holder.mOrder, holder.mAdditionalBean);
		holder.mOrderPrice.setText("￥" + orderPrice);
		if (holder.mButtonCancel.isEnabled()) {
			holder.mButtonCancel.setTextColor(mContext.getResources().getColor(R.color.button_normal_color));
		} else {
			holder.mButtonCancel.setTextColor(mContext.getResources().getColor(R.color.button_disabled_color));

		}
		holder.mOrderState.setText(stateSting);
		holder.mProductPrice.setVisibility(View.GONE);
		return convertView;

	}

	/**
	 * Adds amount to amount_package only when is_payment is "1", then applies the first additional
	 * entry by its type. For example, amount "100", amount_package "20.5" and an add-type entry of
	 * "10" give 130.5, shown as "130.50"; with a subtract-type entry the result is 110.50.
	 */
	private String calculateTotalPrice(PPOrderBean orderBean, PPOrderAdditionalBean additionalBean) {

		BigDecimal totalPrice;
		if ("1".equals(orderBean.is_payment)) {
			totalPrice = new BigDecimal(orderBean.amount).add(new BigDecimal(orderBean.amount_package));
		} else {
			totalPrice = new BigDecimal(orderBean.amount_package);
		}
		if (additionalBean != null) {
			if (Common.ADDITIONAL_ORDER_TYPE_ADD.equals(additionalBean.type)) {
				totalPrice = totalPrice.add(new BigDecimal(additionalBean.amount));
			} else if (Common.ADDITIONAL_ORDER_TYPE_SUBTRACT.equals(additionalBean.type)) {
				totalPrice = totalPrice.subtract(new BigDecimal(additionalBean.amount));
			}
		}
		// Passing through float before formatting can round large or many-digit amounts, and the
		// result always has two decimals.
		return String.format("%.2f", totalPrice.floatValue());

	}

	/**
	 * Caches one row's views and the order that is currently bound to it, so the click handlers
	 * can report that order.
	 */
	class ViewHolder {
		TextView mNailName;
		TextView mOrderState;
		TextView mOrderPriceTitle;
		TextView mOrderPrice;
		RelativeLayout mArtisanInfo;
		TextView mProductName;
		TextView  mAddress;
		TextView  mCoupon;
		TextView  mCouponTitle;
		TextView mProductPrice;
		View mAdditionalContainer;
		TextView mOrderAdditional;
		TextView mOrderAdditionalTitle;
		View mCouponContainer;
		TextView mOrderLastTime;
		TextView mOrderTime;
		Button mButtonCancel;
		Button mButtonPay;
		View mButtonContainer;
		ImageView mProductImage;
		Button mButtonDelete;
		PPOrderBean mOrder;
		PPOrderAdditionalBean mAdditionalBean;

		public void setOnClickListener() {
			mButtonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The action is chosen by matching the visible caption text, so any caption
					// change in getView must keep these strings in step; a caption matching none
					// of them sends nothing.
					if ("取消订单".equals(mButtonCancel.getText().toString())) {

						if (mClickListener != null) {
							mClickListener.onClick(BUTTON_CANCEL, mOrder);
						}
					} else if ("确认完成".equals(mButtonCancel.getText().toString())) {
						if (mClickListener != null) {
							mClickListener.onClick(BUTTON_CONFIRM, mOrder);
						}
					} else if ("申请退款".equals(mButtonCancel.getText().toString())) {

						if (mClickListener != null) {
							mClickListener.onClick(BUTTON_REFUND, mOrder);
						}
					} else if ("再次预约".equals(mButtonCancel.getText().toString())) {

						if (mClickListener != null) {
							mClickListener.onClick(BUTTON_ORDER_AGAIN, mOrder);
						}
					} else if ("去评论".equals(mButtonCancel.getText().toString())) {
						if (mClickListener != null) {
							mClickListener.onClick(BUTTON_COMMENT, mOrder);
						}
					}else if ("去分享".equals(mButtonCancel.getText().toString())) {
						if (mClickListener != null) {
							mClickListener.onClick(BUTTON_SHARE, mOrder);
						}
					}

				}

			});
			mButtonPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickListener != null) {
						mClickListener.onClick(BUTTON_PAY, mOrder);
					}
				}
			});
			mButtonDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickListener != null) {
						mClickListener.onClick(BUTTON_DELETE, mOrder);
					}
				}
			});
			mArtisanInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickListener != null) {
						mClickListener.onClick(BUTTON_ARTISAN, mOrder);
					}
				}
			});

		}
	}

	// 订单金额加上套餐价格
	private String reCaculatePriceAndTime(PPOrderBean order) {
		String result = null;
		String package_price = order.amount_package;
		// With no package price, amount is returned exactly as stored; otherwise the sum gets two
		// decimals. For example, amount "88" with package "12" gives "100.00".
		if (TextUtils.isEmpty(package_price)) {
			result = order.amount;
		} else {
			BigDecimal price = new BigDecimal(order.amount);
			BigDecimal packagePrice = new BigDecimal(package_price);
			float finalNumber = price.add(packagePrice).floatValue();
			result = String.format("%.2f", finalNumber);

		}
		return result;

	}

	/**
	 * Subtracts packagePrice from amount, and a result below zero is not returned as such. For
	 * example, 50 minus 30 gives 20, while 30 minus 50 gives 1 when "1".endsWith(couponType) holds
	 * (as for "1"), and 0 otherwise.
	 */
	private float caculatePriceAfterCoupon(float amount, float packagePrice, String couponType) {

		float finalNumber = 0;
		BigDecimal price = new BigDecimal(amount);
		BigDecimal couponAmount = new BigDecimal(packagePrice);
		price = price.subtract(couponAmount);
		if (price.floatValue() < 0) {
			if ("1".endsWith(couponType)) {
				finalNumber = 1;
			}
		} else {
			finalNumber = price.floatValue();
		}
		return finalNumber;
	}

	/**
	 * Receives one of the BUTTON_ codes together with the order bound to the tapped row.
	 */
	public interface OnButtonClickListener {
		void onClick(int type, PPOrderBean order);
	}
}
