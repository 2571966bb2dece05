package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK (a sign-in and share service): a text to share.
 */
public final class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}
