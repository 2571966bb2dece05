// Replacement of the netroid library: the error handed to Listener.onError.
package com.duowan.mobile.netroid;

public class NetroidError extends Exception {

	public NetroidError() {
	}

	public NetroidError(Throwable cause) {
		super(cause);
	}
}
