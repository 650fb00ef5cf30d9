// Stand-in for the WeChat SDK (needs the WeChat app and its servers; none here): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
