/*
 * Exposes read-only values to page script through @JavascriptInterface methods: the device id, app
 * version, current user info, debug flag, Wi-Fi state, and a per-host request key taken from the
 * current user's keys.
 */
package com.privovel.app.activity.javascriptinterface;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.PrivovelApp;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.NetStateUtil;

public class CurrentUserHelp {

	@JavascriptInterface
	public String getDeviceID() {
		return PrivovelApp.getAndroid_id();
	}

	@JavascriptInterface
	public String getAppVersion() {
		return PrivovelApp.getInstance().getVersionName();
	}

	@JavascriptInterface
	public String getInfo() {
		return AccountUtil.getUser().getInfo();
	}
	
	@JavascriptInterface
	public boolean  getIsDebug() {
		return  Constant.isDEBUG();
	}
	@JavascriptInterface
	public boolean getIsWifi() {
		return NetStateUtil.isWifiConnection(PrivovelApp.getInstance().getApplicationContext());
	}

	@JavascriptInterface
	public String getRequeKey(String url) {
		// Each key name is split on "host_" to get a host part. The first key in the key set's
		// iteration order whose host appears after a slash in url wins; for example, key
		// "host_api" matches "svc/api/list" through "/api". If nothing matches, null is returned.
		String key = null;
		JSONObject keys = AccountUtil.getUser().getKeys();
		for (String jsonkey : keys.keySet()) {
			String host = jsonkey.split("host_")[1];
			if (url.indexOf("/" + host) > -1) {
				key = keys.getString(jsonkey);
				break;
			}
		}

		return key;
	}
    
	
}
