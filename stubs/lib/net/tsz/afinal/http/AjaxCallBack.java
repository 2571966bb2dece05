// Replacement of the afinal library: the callbacks of a FinalHttp request, all called on the main thread
// (onStart, onLoading every rate ms while progress is on, then onSuccess or onFailure).
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	private boolean progress = true;
	private int rate = 1000;

	public AjaxCallBack<T> progress(boolean progress, int rate) {
		this.progress = progress;
		this.rate = rate;
		return this;
	}

	public boolean isProgress() {
		return progress;
	}

	public int getRate() {
		return rate;
	}

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status of a refused answer, else 0 with the exception's message. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
