// Replacement of the netroid library: a request whose answer is the body as a string.
package com.duowan.mobile.netroid.request;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Request;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String> {

	public StringRequest(String url, Listener<String> listener) {
		this(Method.GET, url, listener);
	}

	public StringRequest(int method, String url, Listener<String> listener) {
		super(method, url, listener);
	}

	@Override
	protected String parseResponse(byte[] data, String charset) {
		try {
			return new String(data, charset);
		} catch (UnsupportedEncodingException e) {
			return new String(data);
		}
	}
}
