/*
 * Splash screen that sends a first run or an updated install to the guide screen, and otherwise
 * asks the server for welcome banners for the current city. When banners arrive, the first one is
 * shown in the ad view and stored as its tag, and the home screen is scheduled after a delay. A
 * tap on that banner opens the home screen at once and sets isClicked, so the delayed runnable
 * does not open it a second time. If there are no banners or the request fails, the home screen
 * opens after the shorter no-ad delay.
 */
package com.rallelia.app.artisan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.PPBanners;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageCacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PPWelcomePageActivity extends Activity {
	/**
	 * Delays are in milliseconds: 2000 when there is no banner to show, and 3000 when there is
	 * one.
	 */
	private static int NO_AD_SPLASH_TIME_OUT = 2000;
	private static int WITH_AD_SPLASH_TIME_OUT = 3000;

	private ImageView mAdView = null;
	/**
	 * Every parsed banner is kept here, but only the one at index 0 is displayed or passed on.
	 */
	private ArrayList<PPBanners> mBanners = new ArrayList<PPBanners>();
	private boolean isClicked = false;
	/**
	 * Set by the first back press and cleared 3000 ms later, so only a second press inside that
	 * window exits.
	 */
	private Boolean exit = false;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or Android throws at this call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_welcome);
		
		mAdView = (ImageView)findViewById(R.id.adview);
		mAdView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is null until a banner has loaded, so taps before then do nothing.
				PPBanners banner = (PPBanners)mAdView.getTag();
				if (banner != null) {
					isClicked = true;
					showHomeActivity(banner);
				}
			}
		});
		NailApplication app = (NailApplication)getApplication();
		
		// The guide path finishes this activity without loading a banner or scheduling the home
		// screen.
		if (app.isFirstRunOrUpdate()){
			showGuildActivity();
		}
		else {
			getWelcomeAd();
		}
	}
	
	private void splashHomeActivity(int timeout, boolean withAd){
		// The delay is capped at 10000 ms. A server wait_time of 20 becomes 20000 ms and is cut to
		// 10000, while a wait_time of 5 stays 5000.
		if (timeout > 10000) {
			timeout = 10000;
		}
		new Handler().postDelayed(new Runnable() {

			// Go to the home screen after the delay unless the ad was clicked first
			@Override
			public void run() {
				if (isClicked == false) {
					showHomeActivity(null);
				}
			}
		}, timeout);
	}
	private void getWelcomeAd(){
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// The server is queried with the code of the currently selected city.
		paramMap.put("city", Common.gCurrentCity.code);
		HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.WELCOME_BANNER_URL,
				paramMap,this, 1000,
				new HttpConnection.OnConnectionListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSucceed(Object result) {
						if (result == null || "" == result) {
							splashHomeActivity(NO_AD_SPLASH_TIME_OUT,false);
							return;
						}
						// A successful result is read as a map whose "banner" entry is a list of
						// maps, one per banner, holding string fields and an untyped "param".
						HashMap<String,Object> resulthashmap = (HashMap<String,Object>)result;
						ArrayList<HashMap<String,Object>> ads = (ArrayList<HashMap<String,Object>>)resulthashmap.get("banner");
						if (ads != null && ads.size() >0 ) {
							for (HashMap<String,Object> adobj : ads){
								PPBanners banner = new PPBanners();
								banner.title = (String)adobj.get("title");
								banner.description = (String)adobj.get("description");
								banner.url = (String)adobj.get("url");
								banner.img_path = (String)adobj.get("img_path");
								banner.type = (String)adobj.get("type");
								// param is kept as a plain Object, and later code treats it as a
								// map only after an instanceof check.
								banner.param = adobj.get("param");
								mBanners.add(banner);	
							}
							PPBanners banner = mBanners.get(0);
							mAdView.setTag(banner);
							ImageCacheUtil.getInstance().displayImage(mAdView, banner.img_path);	
							if (banner.param != null && banner.param instanceof Map){
								Map<String,Object> params = (Map<String,Object>)banner.param;
								if (params.get("wait_time") != null) {
									// wait_time is given in seconds and is converted to
									// milliseconds here.
									Integer timeouttime = (Integer)params.get("wait_time");
									splashHomeActivity(timeouttime*1000, true);
								}
								else {
									// WITH_AD_SPLASH_TIME_OUT is already in milliseconds.
									splashHomeActivity(WITH_AD_SPLASH_TIME_OUT, true);
								}
							}
							else {
								splashHomeActivity(WITH_AD_SPLASH_TIME_OUT, true);
							}
						}
						else {
							//show home ativivy
							splashHomeActivity(NO_AD_SPLASH_TIME_OUT,false);		
						}
						
					}

					@Override
					public void onFail(String errorMsg, int errorCode) {	
						splashHomeActivity(NO_AD_SPLASH_TIME_OUT,false);
					}
				});
	}
	private void showGuildActivity(){
		// Called on the first run or after an update.
		Intent intent = new Intent(getApplicationContext(),
				MLYGuideActivity.class);
		startActivity(intent);
		// finish() removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}
	private void showHomeActivity(PPBanners banbner) {
		// This will be called whenever application is loading/opening.
		Intent intent = new Intent(getApplicationContext(),
				PPTabhostMainActivity_.class);

		// With no banner the home screen gets no extras, which is the normal path when the delay
		// runs out.
		if (banbner != null) {
			Bundle extra = new Bundle();
			extra.putString("type", banbner.type);
			extra.putString("url", banbner.url);
			extra.putString("title", banbner.title);
			extra.putString("description",banbner.description);
			// Banners of type "link" pass only their text fields and url; every other type also
			// passes its param map as "params".
			if (!banbner.type.equals("link"))
				extra.putSerializable("params", (HashMap<String, Object>) banbner.param);
			intent.putExtras(extra);
		}
		startActivity(intent);
		finish();
	}
	@Override
    public void onBackPressed() {        
        if(exit){  
            // System.exit ends the whole process, not only this activity.
            System.exit(0);       
        }else{  
            Toast.makeText(this, "再按一次退出程序.", Toast.LENGTH_SHORT).show();  
            exit = true;  
  
            new Handler().postDelayed(new Runnable() {  
                @Override  
                public void run() {  
                    exit = false;  
                }  
            }, 3000);  
        }  
    } 
}
