/*
 * Shows a list whose first row is the signed-in user's balance, taken from Common.gUser, and whose
 * other rows are discount entries. setItems inserts the user at index 0 of whatever list it
 * receives. getView picks the row layout by the item's runtime class and reuses a recycled view
 * only when its tag holds the matching holder type.
 */
package com.rallelia.app.artisan.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.PPDiscountBean;
import com.rallelia.app.artisan.bean.PPUser;

import java.util.ArrayList;

public class PPAcountDiscountAdapter extends PPBaseAdapter{
	private final Context mContext;
	private ArrayList<Object> mItems = null; 
	private LayoutInflater mInflater;
	
	public PPAcountDiscountAdapter(Context context) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Starts with an empty list so that getCount works at once and the list holds only the
		// user row.
		ArrayList labels = new ArrayList();
		setItems(labels);
	}
	/**
	 * The balance is read from Common.gUser each time a row is bound, so calling this after that
	 * global changes shows the new amount.
	 */
	public void refreshUserAcount(){
		notifyDataSetChanged();
	}
	
	@Override
	public ArrayList getItems() {
		return mItems;
	}

	@Override
	public void setItems(ArrayList labels) {
		mItems = labels;
		mItems.add(0, Common.gUser);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int i) {
		return mItems.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	AcountViewHolder acountView ;
	DiscountViewHolder discountView;
	/**
	 * View.setBackground, used below, is an API 16 method.
	 */
	@TargetApi(16)
	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		Object obj = mItems.get(position);
		if(obj instanceof PPUser){
			AcountViewHolder acountHolder;
			// A recycled view may come from the other row kind, so it is reused only when its tag
			// is an AcountViewHolder; otherwise a new view is inflated.
			if (convertView == null || !(convertView.getTag() instanceof AcountViewHolder)) {
				acountHolder = new AcountViewHolder();
				convertView = mInflater.inflate(R.layout.amount_layout_list_item_amount, viewgroup, false);
				acountHolder.amountView = (TextView) convertView.findViewById(R.id.account_amount);
				
				convertView.setTag(acountHolder);
			} else {
				acountHolder = (AcountViewHolder) convertView.getTag();
			}
			acountHolder.amountView.setText(Common.gUser.amount);
		}else if(obj instanceof PPDiscountBean){
			DiscountViewHolder discountHolder;
			if (convertView == null || !(convertView.getTag() instanceof DiscountViewHolder)) {
				discountHolder = new DiscountViewHolder();
				convertView = mInflater.inflate(R.layout.amount_layout_list_item_discount, viewgroup, false);
				convertView.setTag(discountHolder);
				discountHolder.memberGradeView = (TextView) convertView.findViewById(R.id.member_grade);
				discountHolder.titleView = (TextView) convertView.findViewById(R.id.titleView);
				discountHolder.desView = (TextView) convertView.findViewById(R.id.des);
				discountHolder.leftView = convertView.findViewById(R.id.leftView);
				discountHolder.rightView = convertView.findViewById(R.id.rightView);
			} else {
				discountHolder = (DiscountViewHolder) convertView.getTag();
			}
			PPDiscountBean discountBean = (PPDiscountBean)getItem(position);
			if(discountBean instanceof PPDiscountBean){
				discountHolder.memberGradeView.setText(discountBean.grade);
				// The bean supplies drawable resource ids for the left and right backgrounds.
				discountHolder.leftView.setBackground(mContext.getResources().getDrawable(discountBean.theme_background_left_id));
				discountHolder.rightView.setBackground(mContext.getResources().getDrawable(discountBean.theme_background_right_id));
				discountHolder.titleView.setText(discountBean.title);
				discountHolder.desView.setText(discountBean.des);
			}
		}
		// An item that is neither a PPUser nor a PPDiscountBean returns the incoming convertView
		// unchanged, which may be null.
		return convertView;
	}
	
	
	private class DiscountViewHolder {
		TextView memberGradeView;
		View leftView;
		View rightView;
		TextView desView;
		TextView titleView;
	}
	
	private class AcountViewHolder {
		TextView amountView;
	}
}
