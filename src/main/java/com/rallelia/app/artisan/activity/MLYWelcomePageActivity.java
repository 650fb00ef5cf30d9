/*
 * Runs a full-screen splash with no title bar. On a first run or update it goes straight to the
 * guide screen. Otherwise it posts the current city to the welcome-banner endpoint, then counts
 * down before opening the main tab screen. splashHomeActivity sets the seconds in recLen and sends
 * the first message; each message decrements recLen, updates the label, and either schedules the
 * next tick or opens the home screen. stopThread is shared by the handler, the skip button, the ad
 * tap and onDestroy, and once it is set no further tick is scheduled. Tapping a loaded ad passes
 * its fields to the home screen as extras.
 */
package com.rallelia.app.artisan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

public class MLYWelcomePageActivity extends Activity {

	/**
	 * Both times are in milliseconds; splashHomeActivity turns them into whole seconds.
	 */
	private static int NO_AD_SPLASH_TIME_OUT = 2000; //无广告等待时间
	private static int WITH_AD_SPLASH_TIME_OUT = 3000; //有广告默认等待时间
	private ImageView mAdView = null;
	private TextView mTime = null;
	private RelativeLayout mLeapfrog = null;
	private RelativeLayout mRltime = null;
	private ArrayList<PPBanners> mBanners = new ArrayList<PPBanners>();
	private SharedPreferences mSharedPreferences = null;
	/**
	 * Seconds shown in the time label, counted down by the handler.
	 */
	private int recLen = 0; //剩余秒数
	private boolean stopThread = false; //用来停止thread
	
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {   
			switch (msg.what) {
            case 1:
                // Example: starting at 3, the first tick after one second shows 2S and schedules
                // another. The second tick brings recLen to 1, shows 1S and opens the home screen.
                // So home opens about two seconds after the countdown starts.
                recLen--;  
                mTime.setText(recLen + "S");
                if (recLen > 1) { //因为recLen先减1，所以recLen==1时后面的就不用走了
                	if (stopThread == false) {  
                        Message message = handler.obtainMessage(1);  
                        handler.sendMessageDelayed(message, 1000);      // send message  
                    }
                } else if (!stopThread) {
                	// Marks the countdown as done, so no later tick can reach this branch and open
                	// the home screen again.
                	stopThread = true;
	            	mTime.setText("1S");
	            	showHomeActivity(null);
                }
                break;
            }  
            super.handleMessage(msg);
		}
		
	};
    @Override  
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);  
        //设置全屏显示  
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                              WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        //隐去标题栏  
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.layout_activity_welcome);
        
        
        mAdView = (ImageView)this.findViewById(R.id.adview); 
        mTime = (TextView)this.findViewById(R.id.time); 
        mLeapfrog =  (RelativeLayout)this.findViewById(R.id.leapfrog);
        mRltime = (RelativeLayout)this.findViewById(R.id.rl_time);
        // When Common.GO_WELCOME is false, home opens at once, but the rest of onCreate still
        // runs.
        if(!Common.GO_WELCOME){
        	showHomeActivity(null);
        }
        
        mLeapfrog.setOnClickListener(new View.OnClickListener() {
			
			 @Override
	            public void onClick(View v) {
				stopThread = true;// 停止线程
				showHomeActivity(null);
	            }
		});
        mAdView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PPBanners banner = (PPBanners)mAdView.getTag();
				// The tag is set only after the first banner has been parsed, so taps before that
				// do nothing.
				if (banner != null) { //广告未加载时点击无效
					stopThread = true;// 停止线程
					showHomeActivity(banner);
				}
			}
		});
        
       //如果是第一次运行
        NailApplication app = (NailApplication)getApplication();
        // The guide screen replaces the countdown entirely, and no banner request is made.
        if(app.isFirstRunOrUpdate()){
        	showGuildActivity();
        }else{
        	getWelcomeAd();
        }
    }
   
    private void splashHomeActivity(int splashTime, boolean activate) {
    	// Capped at 10 seconds, and integer division drops fractions: a wait_time of 15 gives
    	// 15000, which is capped to 10000, so recLen is 10; 2500 would give 2.
    	int loopCount = splashTime > 10000 ? 10000 : splashTime; // 时间最长为10秒
    	recLen = loopCount/1000;
    	mTime.setText(recLen + "S");
        
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 1000);  // 延迟1s发送倒计时消息
    }  
    
    private void getWelcomeAd(){
    	HashMap<String, String> paramMap = new HashMap<String, String>();
    	paramMap.put("city", Common.gCurrentCity.code);
    	HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.WELCOME_BANNER_URL, paramMap, this, 1000, new HttpConnection.OnConnectionListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSucceed(Object result) {
				 // The skip button and the time label become visible only once the request
				 // returns, in either callback.
				 mLeapfrog.setVisibility(View.VISIBLE);
				 mRltime.setVisibility(View.VISIBLE);
				 if(null == result || "" ==  result){		
					//不能连接到网络             先默认加载首页
					 splashHomeActivity(NO_AD_SPLASH_TIME_OUT, false);
					 mTime.setText("2S");
					 Message message = handler.obtainMessage(1);
			         handler.sendMessageDelayed(message, 1000);  // 延迟1s发送倒计时消息
				}else{
					HashMap<String, Object> resultMap = (HashMap<String, Object>)result;
					// The result is cast to a map whose "banner" key holds a list of maps, and
					// each entry's fields are copied into a PPBanners.
					ArrayList<HashMap<String, Object>> banners = (ArrayList<HashMap<String, Object>>)resultMap.get("banner");
					if(null != banners && banners.size() > 0){
						for(HashMap<String, Object> banner : banners){
							PPBanners pp = new PPBanners();
							pp.title = (String)banner.get("title");
							pp.description = (String)banner.get("description");
							pp.url = (String)banner.get("url");
							pp.img_path = (String)banner.get("img_path");
							pp.type = (String)banner.get("type");
							pp.param = banner.get("param");
							mBanners.add(pp);
						}
						
						
						// Only the first banner is displayed, used as the tap target and read for
						// the wait time.
						PPBanners banner = mBanners.get(0);
						mAdView.setTag(banner);
						ImageCacheUtil.getInstance().displayImage(mAdView, banner.img_path);
						
						Object obj = banner.param;
						if (obj != null && obj instanceof Map) {
							Map<String, Object> params = (Map<String, Object>) banner.param;
							if (params.get("wait_time") != null) {
								// wait_time is read as an Integer number of seconds; multiplying
								// by 1000 gives the milliseconds that splashHomeActivity expects.
								int timeout = (Integer) params.get("wait_time");
								splashHomeActivity(timeout * 1000, true);
							} else {
								splashHomeActivity(WITH_AD_SPLASH_TIME_OUT, true);
							}
						} else {
							 // WITH_AD_SPLASH_TIME_OUT is already in milliseconds.
							 splashHomeActivity(WITH_AD_SPLASH_TIME_OUT, true);
						}
					}
					else {
						// 无广告
						splashHomeActivity(NO_AD_SPLASH_TIME_OUT, false);
					}
				}
				
			}
			
			@Override
			public void onFail(String errorMsg, int errorCode) {
				mLeapfrog.setVisibility(View.VISIBLE);
				mRltime.setVisibility(View.VISIBLE);
				// A failed request falls back to the no-ad wait of 2000 ms, so the countdown
				// starts at 2.
				splashHomeActivity(NO_AD_SPLASH_TIME_OUT, false);
				mTime.setText("2S");
                Message message = handler.obtainMessage(1);
                handler.sendMessageDelayed(message, 1000);  // 延迟1s发送倒计时消息
			}
		});
    }
    
    private void showGuildActivity(){
    	// Finishing here keeps the back button from returning to the splash.
    	Intent intent =new Intent (getApplicationContext(),MLYGuideActivity.class);
        startActivity(intent);
        MLYWelcomePageActivity.this.finish();
    }
    private void showHomeActivity(PPBanners banner){
    	Intent intent =new Intent (getApplicationContext(),MLYTabhostMainActivity.class);
    	if (banner != null) {
	    	Bundle extra = new Bundle();
	    	extra.putString("type", banner.type);
	    	extra.putString("url", banner.url);
	    	extra.putString("title", banner.title);
	    	extra.putString("description", banner.description);
	    	// For types other than "link", the banner's param is put under "params" through a cast
	    	// to HashMap, so it must be a HashMap or null.
	    	if (!banner.type.equals("link")) {
	    		extra.putSerializable("params", (HashMap<String, Object>)banner.param);
	    	}
	    	
	    	intent.putExtras(extra);
    	}
        startActivity(intent);
        // Both screens use fade animations for the switch.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);

        MLYWelcomePageActivity.this.finish();
    }

    //退出时停止线程
    @Override
    protected void onDestroy() {  
    	// A tick still queued after this point neither reschedules nor opens the home screen,
    	// because both paths check stopThread.
    	stopThread = true;
        super.onDestroy();  
    }
    private Boolean exit = false;
   	@Override
   	public void onBackPressed() {
   		// Two presses within 3 seconds end the process. The first press only shows a toast and
   		// sets exit, and a delayed runnable clears it after 3000 ms.
   		if (exit) {
   			System.exit(0);
   		} else {
   			Toast.makeText(this, "再按一次退出程序.", Toast.LENGTH_SHORT).show();
   			exit = true;
   			//android架构中的消息处理器
   			new Handler().postDelayed(new Runnable() {//实现定时器  
   				@Override  
   				public void run() {  
   					exit = false;  //3秒后重置
   				}  
   			}, 3000);   
   		}
   	  
   	}
    
}
