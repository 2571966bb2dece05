// Replacement of the netroid library: the callbacks of a request, all called on the main thread
// (onPreExecute, then onSuccess or onError, then onFinish).
package com.duowan.mobile.netroid;

public abstract class Listener<T> {

	public void onPreExecute() {
	}

	public abstract void onSuccess(T response);

	public void onError(NetroidError error) {
	}

	public void onFinish() {
	}
}
