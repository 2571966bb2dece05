package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK (a sign-in and share service): a message request that the WeChat app started,
 * read back from the bundle it came in, and the answer to it.
 */
public final class GetMessageFromWX {

	static final String KEY_TRANSACTION = "_wxapi_basereq_transaction";

	public static class Req extends BaseReq {
		public Req(Bundle bundle) {
			if (bundle != null) {
				transaction = bundle.getString(KEY_TRANSACTION);
			}
		}
	}

	public static class Resp extends BaseResp {
		public WXMediaMessage message;
	}
}
