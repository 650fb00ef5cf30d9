// Stand-in for the WeChat SDK (needs the WeChat app and its servers; none here): WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/** 0 success, -2 cancelled by the user. */
	public int errCode;

	/** The kind of request answered, 2 for a shared message, 5 for a payment. */
	public abstract int getType();
}
