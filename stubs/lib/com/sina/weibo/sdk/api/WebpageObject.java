package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK (a share service): a web page card.
 */
public class WebpageObject extends BaseMediaObject {

	public String defaultText;
}
