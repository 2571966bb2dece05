/*
 * Builds a form body from the order values, POSTs it to the given URL, reads the whole reply as
 * UTF-8 and parses it with fastjson into a PayBeforeResultBean. Any network, HTTP-status or parse
 * error propagates to the caller as an exception.
 */
package com.privovel.gitompay.util;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.privovel.gitompay.bean.PayBeforeResultBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 支付前向支付服务器登记订单（同步请求，须在子线程调用），返回登记结果（银联 tn、微信预支付信息或切换提示）
 */
public class PayBeforeAPI {

	public static PayBeforeResultBean getInfo(Activity activity, String url, String outTradeNo,
			String tradeCardType, String notifyUrl, String subject, String sellerId, String sellerEmail,
			String bodyDetail, String totalFee, String fromPlatform, String username, boolean switchPay)
			throws Exception {
		// LinkedHashMap keeps insertion order, so the body always lists the fields in this order.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("outTradeNo", outTradeNo);
		params.put("tradeCardType", tradeCardType);
		params.put("notifyUrl", notifyUrl);
		params.put("subject", subject);
		params.put("sellerId", sellerId);
		params.put("sellerEmail", sellerEmail);
		params.put("bodyDetail", bodyDetail);
		params.put("totalFee", totalFee);
		params.put("fromPlatform", (fromPlatform == null || fromPlatform.isEmpty()) ? "default" : fromPlatform);
		params.put("username", username);
		params.put("switchPay", switchPay ? "1" : "0");
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Only values are encoded, and a null value becomes empty; for example, a b&c becomes
			// a+b%26c. The keys are fixed ASCII names.
			form.append(e.getKey()).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Allows fifteen seconds to connect and fifteen for each read; a timeout reaches the
			// caller as an exception.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			// Closing the output ends the request body before the reply is read.
			out.close();
			// Throws for an HTTP error status, so only a successful reply gets parsed.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return JSON.parseObject(bytes.toString("UTF-8"), PayBeforeResultBean.class);
		} finally {
			// Runs on both success and failure, freeing the connection.
			conn.disconnect();
		}
	}
}
