/*
 * Drives the order form for a direct booking, where the product comes from a city-wide list
 * fetched from the server instead of being passed in. requestDirectProductList posts the current
 * city code, keeps one product map per category and then redraws the form through setView. The
 * category buttons switch mCurrentType, which setCurrentProduct maps to one of the stored maps;
 * setProduct copies that map's image, name, description and price into the views and into mPrice.
 * For the haircut category, a row of service buttons toggles labels in a comment text that is
 * rebuilt after every click.
 */
package com.rallelia.app.artisan.activity.order;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MLYSubmitOrderByDirectActivity extends MLYSubmitOrderBaseActivity{

	/**
	 * One product map per category, filled from the server list; each stays null until a row with
	 * that category_id arrives.
	 */
	private HashMap<String,String> mDirectNailProduct;
	private HashMap<String,String> mDirectEyelashProduct;
	private HashMap<String,String> mDirectHaircutProduct;
	private HashMap<String,String> mDirectMakeupProduct;
	/**
	 * The map that setProduct shows; it points at one of the four maps above.
	 */
	private HashMap<String,String> mCurrentProduct;
	/**
	 * Space-separated service labels, each ending in a space, so contains and replace in
	 * stringUtil match whole labels.
	 */
	private String mSelectedHairType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The product list is requested here and again on every requestData call.
		requestDirectProductList();
		mIsDirect = true;
	}

	@Override
	protected void initView() {
		super.initView();
		
		mCategoryContainer.setVisibility(View.GONE);
		
		mButtonNail.setOnClickListener(clickTypeListener);
		mButtonEyelash.setOnClickListener(clickTypeListener);
		mButtonHaircut.setOnClickListener(clickTypeListener);
		mButtonMakeup.setOnClickListener(clickTypeListener);
		
		mTVOrderTime.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				selectSchedulTime();
				// The product's category is checked first and mCurrentType is the fallback, so at
				// most one time event is logged per click.
				if((mProduct != null && Common.ProductType_MEIJIA.equals(mProduct.category_id)) || Common.ProductType_MEIJIA.equals(mCurrentType)){
					EventStatistics.setStatService(MLYSubmitOrderByDirectActivity.this, EventStatistics.MANICURE_ORDER_TIME, null);
				}else if((mProduct != null && Common.ProductType_MEIJIE.equals(mProduct.category_id)) || Common.ProductType_MEIJIE.equals(mCurrentType)){
					EventStatistics.setStatService(MLYSubmitOrderByDirectActivity.this, EventStatistics.EYELASH_ORDER_TIME, null);
				}else if((mProduct != null && Common.ProductType_MEIFA.equals(mProduct.category_id)) || Common.ProductType_MEIFA.equals(mCurrentType)){
					EventStatistics.setStatService(MLYSubmitOrderByDirectActivity.this, EventStatistics.SALON_ORDER_TIME, null);
				}else if((mProduct != null && Common.ProductType_MEIZHUANG.equals(mProduct.category_id)) || Common.ProductType_MEIZHUANG.equals(mCurrentType)){
					EventStatistics.setStatService(MLYSubmitOrderByDirectActivity.this, EventStatistics.COSMETIC_ORDER_TIME, null);
				}
			}
			
		});
		
	}
	
	protected void initHaircutCategory(){
		// Shown when haircut is the selected type or the product's category_id contains it;
		// otherwise the service row is not set up and its buttons get no listeners.
		if((mSelectType != null && mSelectType.equals(Common.ProductType_MEIFA)) || (mProduct != null && mProduct.category_id.contains(Common.ProductType_MEIFA)) ){
			mHaircutCategory.setVisibility(View.VISIBLE);
			mCategoryContainer.setVisibility(View.GONE);
			int screenWidth = Util.getScreenWidth(MLYSubmitOrderByDirectActivity.this);
			// Five 60dp buttons across the screen minus 8dp on each side, with the leftover split
			// into four gaps; if the screen is 1080 px and dp2px gives 24 for 8 and 180 for 60,
			// marginRight is (1080-48-900)/4 = 33.
			int marginRight = (screenWidth - Util.dp2px(this, 8) * 2 - Util.dp2px(this, 60) * 5) / 4;
			// Spacer view N is N button-plus-gap widths wide, so the Nth spacer pushes the next
			// button to its column; view1 is 213 px and view4 is 852 px in the example above.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Util.dp2px(this, 60) + marginRight,RelativeLayout.LayoutParams.MATCH_PARENT);
			mHaircutCategory.findViewById(R.id.view1).setLayoutParams(params);
			params = new RelativeLayout.LayoutParams((Util.dp2px(this, 60) + marginRight) * 2,RelativeLayout.LayoutParams.MATCH_PARENT);
			mHaircutCategory.findViewById(R.id.view2).setLayoutParams(params);
			params = new RelativeLayout.LayoutParams((Util.dp2px(this, 60) + marginRight) * 3,RelativeLayout.LayoutParams.MATCH_PARENT);
			mHaircutCategory.findViewById(R.id.view3).setLayoutParams(params);
			params = new RelativeLayout.LayoutParams((Util.dp2px(this, 60) + marginRight) * 4,RelativeLayout.LayoutParams.MATCH_PARENT);
			mHaircutCategory.findViewById(R.id.view4).setLayoutParams(params);
			mCurrentHairType = mButtonCut;
			mCurrentHairType.setSelected(true);
			// Cut starts selected, so the text and the button state agree before any click.
			mSelectedHairType = "剪发 ";
			mETOrderComment.setText(Html.fromHtml("<font color='#1BB7AC' size='28px' style='TEXT-DECORATION: underline'>"
					+ mSelectedHairType + "</font>"));
			mButtonPerm.setOnClickListener(haircutListener);
			mButtonColor.setOnClickListener(haircutListener);
			mButtonCut.setOnClickListener(haircutListener);
			mButtonNurse.setOnClickListener(haircutListener);
			mButtonJoin.setOnClickListener(haircutListener);
		}
	}
	
	View.OnClickListener haircutListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Each case passes the label that matches its button, so the text and the button's
			// selected state always flip together.
			switch (v.getId()) {
			case R.id.button_cut:
				stringUtil("剪发 ", mButtonCut);
				break;
			case R.id.button_color:
				stringUtil("染发 ", mButtonColor);
				break;
			case R.id.button_perm:
				stringUtil("烫发 ", mButtonPerm);
				break;
			case R.id.button_nurse:
				stringUtil("护理 ", mButtonNurse);
				break;
			case R.id.button_join:
				stringUtil("接发 ", mButtonJoin);
				break;
			default:
				break;
			}
			mETOrderComment.setText(Html.fromHtml("<font color='#1BB7AC' size='28px' style='TEXT-DECORATION: underline'>"
					+ mSelectedHairType + "</font>"));
		}
	};
	
	// Toggles a hair service in the selected text and the button's selected state
	private void stringUtil(String str, Button btn){
		// Clicking an already listed service removes it, so the text can become empty; starting
		// from the cut label alone, tapping color and then cut leaves only the color label.
		if(mSelectedHairType.contains(str)){
			mSelectedHairType = mSelectedHairType.replace(str, "");
			btn.setSelected(false);
		}else{
			mSelectedHairType += str;
			btn.setSelected(true);
		}
	}
	
	private View.OnClickListener clickTypeListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// A click on the already active category does nothing; mCurrentStyleButton must
			// already be set before the first click.
			if(v != mCurrentStyleButton){
				mCurrentStyleButton.setSelected(false);
				mCurrentStyleButton = (Button)v;
				mCurrentStyleButton.setSelected(true);
				switch(mCurrentStyleButton.getId()){
				case R.id.button_nail:
					mCurrentType = Common.ProductType_MEIJIA;
					break;
				case R.id.button_eyelash:
					mCurrentType = Common.ProductType_MEIJIE;
					break;
				case R.id.button_haircut:
					mCurrentType = Common.ProductType_MEIFA;
					break;
				case R.id.button_makeup:
					mCurrentType = Common.ProductType_MEIZHUANG;
					break;
				}
				// The map is chosen before setProduct runs, because setProduct reads only
				// mCurrentProduct.
				setCurrentProduct(mCurrentType);
				setProduct();
			}
			
		}
		
	};
	
	private void setCurrentProduct(String currentProductType){
		
		// A type that matches no case leaves mCurrentProduct unchanged, so the previous product
		// stays on screen.
		switch(currentProductType){
		case "1":
			mCurrentProduct = mDirectNailProduct;
			break;
		case "3":
			mCurrentProduct = mDirectEyelashProduct;
			break;
		case "6":
			mCurrentProduct = mDirectHaircutProduct;
			break;
		case "7":
			mCurrentProduct = mDirectMakeupProduct;
			break;
		}
			
	}
	
	@Override
	protected void setView() {
		initCategoryBySkills();
		setProduct();
		setOrderTime();
		setOrderLocation();
		setArtisan();
	}

	@Override
	public void setProduct(){
		if(mCurrentProduct != null){
			ImageCacheUtil.getInstance().displayImage(
					mIVProductImage, mCurrentProduct.get("img_cover"), 
					ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default, 
							R.drawable.img_loading_default, R.drawable.img_loading_default));
			mTVProductName.setText(mCurrentProduct.get("product_name"));
			// A null or empty description hides the whole description row.
			if(mCurrentProduct.get("description") == null || "".equals(mCurrentProduct.get("description"))){
				mRLProductDescContainer.setVisibility(View.GONE);
			}else{
				mRLProductDescContainer.setVisibility(View.VISIBLE);
				mTVProductDesc.setText(mCurrentProduct.get("description"));
			}
			mTVProductPrice.setText("￥" + mCurrentProduct.get("price"));
			// mPrice and mProduct_price both take the product's price string as shown.
			mPrice = mCurrentProduct.get("price");
			mProduct_price = mCurrentProduct.get("price");
			// With no price, the total label is shown without an amount.
			if(mPrice != null){
				mTVOrderPrice.setText(Html.fromHtml("合计:<font color='#FF5000'>￥" + mPrice + "</font>"));
			}else{
				mTVOrderPrice.setText(Html.fromHtml("合计:"));
			}
		}
	}
	
	@Override
	public void initCategoryBySkills() {
		// A type chosen beforehand wins; otherwise the artisan's comma-separated skills decide
		// which categories are offered.
		if(mSelectType != null){
			mCurrentType = mSelectType;
			setCurrentProduct(mCurrentType);
		}else{
			String[] skills = mArtisan.skill.split(",");
			for(String skillString : skills){
				// Each entry must parse as an integer or Integer.valueOf throws
				// NumberFormatException; for skills "1,6", setCategory gets 1 and then 6.
				int skill = Integer.valueOf(skillString);
				setCategory(skill);
			}
			// The first listed skill becomes the starting category, so "1,6" starts on "1".
			mCurrentType = skills[0];
			setCurrentProduct(skills[0]);
		}
	}
	
	@Override
	protected void requestData(int offset) {
		super.requestData(offset);
		requestDirectProductList();
	}
	
	protected void requestDirectProductList(){
		// The loading dialog is closed in both callbacks, whether the request succeeds or fails.
		mLoadingDialog.display(101);
		HashMap<String, String> params = new  HashMap<String, String>();
		params.put("city", Common.gCurrentCity.code);
		HttpConnection.postData(HttpConnection.SERVER_URL+HttpConnection.GET_APPOINT_PRODUCT,
				params, 
				this, 
				new HttpConnection.OnConnectionListener(){

					@SuppressWarnings("unchecked")
					@Override
					public void onSucceed(Object result) {
						// Confirm is enabled only after a non-null result, and it is disabled
						// again on failure.
						if(result != null && ""!= result){
							mButtonConfirm.setEnabled(true);
							ArrayList<HashMap<String, String>> productList = (ArrayList<HashMap<String, String>>)result;
							// If two rows share a category_id, the later row replaces the earlier
							// one, and rows with any other category are ignored.
							for(HashMap<String, String> list:productList){
								if(list.get("category_id").equals(Common.ProductType_MEIJIA)){
									mDirectNailProduct = list;
								}else if(list.get("category_id").equals(Common.ProductType_MEIJIE)){
									mDirectEyelashProduct = list;
								}else if(list.get("category_id").equals(Common.ProductType_MEIFA)){
									mDirectHaircutProduct = list;
								}else if(list.get("category_id").equals(Common.ProductType_MEIZHUANG)){
									mDirectMakeupProduct = list;
								}
							}
							// mCurrentType may have been set before the list arrived, so the
							// current map is chosen again now that the maps are filled.
							setCurrentProduct(mCurrentType);
							setProduct();
							// setView sets the current category again from the skills, shows the
							// product and fills time, location and artisan.
							setView();
						}
						mLoadingDialog.dismiss();
					}

					@Override
					public void onFail(String errorMsg, int errorCode) {
						Util.displayToastShort(MLYSubmitOrderByDirectActivity.this, errorMsg + "(" + errorCode + ")");
						// After a failure the total loses its amount and confirm stays disabled
						// until a later request succeeds.
						finishLoadingWithError();
						mTVOrderPrice.setText("合计:");
						mButtonConfirm.setEnabled(false);
						mLoadingDialog.dismiss();
					}
			
		});
	}

}
