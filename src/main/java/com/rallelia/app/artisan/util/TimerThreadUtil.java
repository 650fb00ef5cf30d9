/*
 * Background thread that ticks once a second and reports each tick to a Handler as a Message with
 * the current count in arg1. In descending mode it counts mSec down, then sends TIMER_STATE_0 and
 * stops at zero. In ascending mode it counts up until setFlag(false) clears the loop flag. The
 * constructors set the flag, so run keeps looping from start until it is stopped.
 */
package com.rallelia.app.artisan.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rallelia.app.artisan.Common;

public class TimerThreadUtil extends Thread {
	private String TAG ="TimerThreadUtil";
	
	private Handler mHandler;
	private Message mMsg;
	//定时器初始值
	private int mSec;
	//定时器方向
	private int mType = Common.TIMER_TYPE_DESC;
	//定时器标示
	private boolean mFlag = false;
	
	public TimerThreadUtil(Handler handler,int sec){
		mHandler = handler;
		mSec = sec;
		mFlag = true;
		mMsg = new Message();
	}
	
	public TimerThreadUtil(Handler handler,int sec,int type){
		mHandler = handler;
		mSec = sec;
		mType =type;
		mFlag = true;
		mMsg = new Message();
	}
	
	public void setType(int type){
		this.mType = type;
	}

	public void setSec(int sec){
		this.mSec = sec;
	}
	
	public void setFlag(boolean flag){
		this.mFlag = flag;
	}
	
	@Override
	public void run() {
		super.run();
		Log.d(TAG, "TimerThreadUtil run");
		while (mFlag){
			if (mType == Common.TIMER_TYPE_ASC)
				timeAdd();
			else if (mType == Common.TIMER_TYPE_DESC)
				timeSub();
		}
	}

	private void timeSub(){
		// Uses a fresh Message each tick, since a sent Message is handed to the Handler's queue
		// and cannot be sent again.
		if (mMsg!=null) mMsg = new Message();
		if (mSec>0){
			try {
				Thread.sleep(1000);
				mMsg.what= Common.TIMER_STATE_1;
				mSec--;
				if (mSec==0) {
					mMsg.what= Common.TIMER_STATE_0;
					mFlag = false;
				}
				mMsg.arg1 = mSec;
				mHandler.sendMessage(mMsg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else if (mSec == 0){
			mMsg.what= Common.TIMER_STATE_0;
			mHandler.sendMessage(mMsg);
			mFlag = false;
		} else {
			mMsg.what= Common.TIMER_STATE_ERROR;
			mHandler.sendMessage(mMsg);
			mFlag = false;
		}
	}
	
	private void timeAdd(){
		if (mMsg!=null) mMsg = new Message();
		try {
			Thread.sleep(1000);
			mMsg.what= Common.TIMER_STATE_1;
			mSec++;
			mMsg.arg1 = mSec;
			mHandler.sendMessage(mMsg);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
