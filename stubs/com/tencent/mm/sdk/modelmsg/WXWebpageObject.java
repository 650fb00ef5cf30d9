// Stand-in for the WeChat SDK (needs the WeChat app and its servers; none here): a web page to share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
