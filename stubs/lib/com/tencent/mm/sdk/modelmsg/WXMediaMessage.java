package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK (a sign-in and share service): a message to share, holding a text or web page.
 */
public final class WXMediaMessage {

	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
