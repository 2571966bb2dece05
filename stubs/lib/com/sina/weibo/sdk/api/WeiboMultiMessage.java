package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK (a share service): a message of text, image and link card.
 */
public class WeiboMultiMessage {

	public TextObject textObject;
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;
}
