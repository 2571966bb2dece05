package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK (a sign-in and share service): a web page to share.
 */
public final class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
