/*
 * Wraps one IWXAPI instance that is created and registered with the app id on construction;
 * unregWeixin ends that registration. shareToWeiXin builds a WXMediaMessage with title,
 * description and thumbnail bytes. It attaches a webpage when a link is given, or otherwise an
 * image made from the same bytes, and sends the message to a chat or to the timeline.
 */
package com.rallelia.app.artisan.wxapi;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinHelper {
	
	private Context mContext = null;
	private IWXAPI api;	
	public static final String WEIXIN_API_KEY = "WEIXIN_APP_ID_PLACEHOLDER";
	
	public WeixinHelper(Context context){
		mContext = context;
		api = WXAPIFactory.createWXAPI(mContext, WEIXIN_API_KEY, true);
	    api.registerApp(WEIXIN_API_KEY);
	}
	
	public void unregWeixin() {
		api.unregisterApp();
	}
    
    public IWXAPI getApi(){
    	return api;
    }
    
    public boolean checkInstall(){
    	return api.isWXAppInstalled();
    }
    
    public String buildTransaction(String type){
    	// Joins the type tag to the current millisecond count, so "webpage" gives "webpage"
    	// followed by digits; a null type yields just the digits.
    	return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    /**
     *分享消息到微信（会话或朋友圈）
     * @param title
     * @param describe
     * @param data
     * @param link
     * @param isSession
     */
	public void shareToWeiXin(String title,String describe,byte[] data,String link,boolean isSession){
		//有链接时分享网页，否则分享图片
		WXMediaMessage msg = new WXMediaMessage();
		// A null or empty title or description is replaced with fixed Chinese text.
		msg.title = (TextUtils.isEmpty(title)) ? "标题为空":title;
		msg.description = (TextUtils.isEmpty(describe)) ? "描述为空":describe;
		msg.thumbData = data;
		
		if(!TextUtils.isEmpty(link)){
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = link;
			msg.mediaObject = webpage;
		}else{
			// Without a link, the thumbnail bytes double as the shared image.
			WXImageObject imageObject = new WXImageObject(data);
			msg.mediaObject = imageObject;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = this.buildTransaction("webpage");
		// isSession true targets a chat, false the timeline.
		req.scene = (isSession) ? SendMessageToWX.Req.WXSceneSession :
			SendMessageToWX.Req.WXSceneTimeline;
		req.message = msg;
		api.sendReq(req);
	}
}
