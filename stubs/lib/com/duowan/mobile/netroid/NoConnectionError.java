// Replacement of the netroid library: the server could not be reached.
package com.duowan.mobile.netroid;

public class NoConnectionError extends NetroidError {

	public NoConnectionError(Throwable cause) {
		super(cause);
	}
}
