/*
 * Shows the identity check result for one artisan. The artisan comes in as a Serializable
 * "artisan" extra. afterViews requests the certificate data once, by artisan_id, behind a loading
 * dialog the user cannot cancel. On success it stores the reply and fills in the ID name and
 * number, then shows the pass icons those values qualify for.
 */
package com.rallelia.app.artisan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.util.HttpConnection;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 安全检测结果
 */
@EActivity(R.layout.layout_activity_safe_authen)
public class PPSafeAuthenActivity extends PPBaseActivity{
	@ViewById(R.id.authen_i_pass)
	ImageView mPass1 ;
	@ViewById(R.id.authen_i_pass1)
	ImageView mPass2 ;
	@ViewById(R.id.authen_i_pass2)
	ImageView mPass3 ;
	@ViewById(R.id.id_name)
	TextView mIDName ;
	@ViewById(R.id.id_number)
	TextView mIDNumber ;
	
	private PPNail mDetail = null ;
	/**
	 * Raw reply map from the certificate request. fillContent reads only its "i" entry.
	 */
	private HashMap<String, Object> mAutheDetail = null ;
	
	@AfterViews
	void afterViews() {
		Bundle bundle = getIntent().getExtras();
		assert(bundle != null) ;
		mDetail = (PPNail)bundle.getSerializable("artisan") ;
		
		requestData(0) ;
	}
	
	@SuppressWarnings("unchecked")
	private void fillContent() {
		// The "i" entry is used only when it is a HashMap. A missing entry fails the instanceof
		// check, and nothing is filled in.
		if (mAutheDetail.get("i") instanceof HashMap) {
			HashMap<String, String> iAuthen = (HashMap<String, String>)mAutheDetail.get("i") ;
			if (iAuthen != null) {
				String id_name = iAuthen.get("id_name") ;
				String id_number = iAuthen.get("id_number") ;
				mIDName.setText(id_name) ;
				mIDNumber.setText(id_number) ;
				// The ID number alone shows the second and third pass icons, and the first one
				// also needs the name. For example, an empty name with a non-empty number shows
				// only icons 2 and 3.
				if (!TextUtils.isEmpty(id_number)) {
					if (!TextUtils.isEmpty(id_name)) {
						mPass1.setVisibility(View.VISIBLE) ;
					}
					mPass2.setVisibility(View.VISIBLE) ;
					mPass3.setVisibility(View.VISIBLE) ;
				}
			}
		}
	}
	
	@Override
	protected void requestData(int offset) {
		// The loading dialog cannot be dismissed, so the user waits until the request returns.
		mLoadingDialog.setCancelabled(false) ;
		mLoadingDialog.display() ;
		HashMap<String, String> paramMap = new HashMap<String, String>() ;
		paramMap.put("artisan_id", mDetail.artisan_id) ;
		HttpConnection.postData(HttpConnection.SERVER_URL +
				HttpConnection.GET_NAIL_CETIFICATE_URL, paramMap, this, new HttpConnection.OnConnectionListener(){
			@SuppressWarnings("unchecked")
			@Override
			public void onSucceed(Object object) {
				mLoadingDialog.dismiss() ;
				// A null reply is ignored, and the fields keep their layout defaults.
				if (object != null && "" != object) {
					mAutheDetail = (HashMap<String, Object>)object ;
					fillContent() ;
				}
			}
			@Override
			public void onFail(String errMsg, int errCode) {
				mLoadingDialog.dismiss() ;
				// Failures show the server message and error code in a long toast.
				Toast.makeText(getMySelf(), errMsg + "(" + errCode + ")", Toast.LENGTH_LONG).show() ;
			}
		}) ;
	}
	@Override
	protected PPBaseAdapter getAdapter(){
		return null ;
	}

}
