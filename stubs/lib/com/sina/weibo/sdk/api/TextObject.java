package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK (a share service): the text of a Weibo message.
 */
public class TextObject {

	public String text;
}
