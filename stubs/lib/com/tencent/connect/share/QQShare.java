package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

/**
 * Stand-in for the QQ SDK (a sign-in and share service): the QQ app is not installed here, so a share to a QQ
 * friend ends at once, on the calling thread, as cancelled.
 */
public class QQShare {

	public QQShare(Context context, QQToken token) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onCancel();
	}
}
