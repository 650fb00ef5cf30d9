// Stand-in for the WeChat SDK (needs the WeChat app and its servers; none here): an image to share.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	final byte[] mImageData;

	public WXImageObject(byte[] imageData) {
		mImageData = imageData;
	}
}
