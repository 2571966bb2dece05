// Replacement of the netroid library: timeout, retry count and backoff of a request.
package com.duowan.mobile.netroid;

public class DefaultRetryPolicy {
	int timeoutMs;
	final int maxRetries;
	final float backoffMultiplier;

	public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
		this.timeoutMs = initialTimeoutMs;
		this.maxRetries = maxNumRetries;
		this.backoffMultiplier = backoffMultiplier;
	}
}
