// Replacement of the netroid library: one HTTP request (GET or POST of form fields) with its headers,
// tag, retry policy and listener.
package com.duowan.mobile.netroid;

import java.util.HashMap;
import java.util.Map;

public abstract class Request<T> {

	public interface Method {
		int GET = 0;
		int POST = 1;
	}

	final int method;
	final String url;
	final Listener<T> listener;
	final Map<String, String> headers = new HashMap<String, String>();
	DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);
	Object tag;
	volatile boolean canceled;

	public Request(int method, String url, Listener<T> listener) {
		this.method = method;
		this.url = url;
		this.listener = listener;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
	}

	/** Form fields of a POST, sent UTF-8 encoded. */
	public Map<String, String> getParams() {
		return null;
	}

	protected abstract T parseResponse(byte[] data, String charset);
}
