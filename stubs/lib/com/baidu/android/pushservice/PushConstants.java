package com.baidu.android.pushservice;

/**
 * Stand-in for the Baidu push SDK: the names the push stand-in and the app's receiver share.
 */
public class PushConstants {

	public static final int LOGIN_TYPE_API_KEY = 0;

	/** Broadcast to the app's receiver with EXTRA_METHOD (METHOD_BIND) or EXTRA_PUSH_MESSAGE. */
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	public static final String EXTRA_METHOD = "method";
	public static final String METHOD_BIND = "method_bind";
	public static final String EXTRA_ERROR_CODE = "error_msg";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_PUSH_MESSAGE = "message_string";
	public static final String EXTRA_EXTRA = "extra_extra_custom_content";
}
