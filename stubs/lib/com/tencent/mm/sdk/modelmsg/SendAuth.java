package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK (a sign-in and share service): the sign-in request.
 */
public final class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}
}
