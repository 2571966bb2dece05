// Replacement of the afinal library: GET, POST of form fields and file downloads over HttpURLConnection
// on worker threads, with timeouts, a retry count for failed connections and the cookies of this
// instance; results reach the AjaxCallBack on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Each request posts onStart, then runs fetch on a shared pool of daemon threads. A connection or
 * read failure is retried up to retryCount more times, while a status of 300 or more fails at
 * once. The outcome goes back through the main-thread Handler. Cookies live in this instance's
 * CookieManager, so separate FinalHttp objects do not share them.
 */
public class FinalHttp {
	private static final String CHARSET = "UTF-8";
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static final ExecutorService workers = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});

	private final CookieManager cookies = new CookieManager();
	private int timeout = 10 * 1000;
	private int retryCount = 5;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void configRequestExecutionRetryCount(int count) {
		this.retryCount = count;
	}

	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		get(url, null, callBack);
	}

	public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		if (params != null) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + params.getParamString(CHARSET);
		}
		send(url, null, null, false, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send(url, params == null ? "" : params.getParamString(CHARSET), null, false, callBack);
	}

	public void download(String url, String target, AjaxCallBack<File> callback) {
		download(url, target, false, callback);
	}

	/** With isResume, an existing part of target is kept and the rest asked for with a Range header. */
	public void download(String url, String target, boolean isResume, AjaxCallBack<File> callback) {
		send(url, null, new File(target), isResume, callback);
	}

	private void send(final String url, final String form, final File target, final boolean resume,
			AjaxCallBack<? extends Object> cb) {
		@SuppressWarnings("unchecked")
		final AjaxCallBack<Object> callBack = (AjaxCallBack<Object>) cb;
		if (callBack != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onStart();
				}
			});
		}
		workers.execute(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				Throwable error = null;
				int errorNo = 0;
				String strMsg = null;
				for (int tries = 0;; tries++) {
					try {
						result = fetch(url, form, target, resume, callBack);
						break;
					} catch (StatusException e) {
						error = e;
						errorNo = e.status;
						strMsg = e.getMessage();
						break;
					} catch (IOException e) {
						if (tries < retryCount) {
							continue;
						}
						error = e;
						strMsg = e.getMessage();
						break;
					}
				}
				if (callBack == null) {
					return;
				}
				final Object r = result;
				final Throwable t = error;
				final int no = errorNo;
				final String msg = strMsg;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (t == null) {
							callBack.onSuccess(r);
						} else {
							callBack.onFailure(t, no, msg);
						}
					}
				});
			}
		});
	}

	private Object fetch(String url, String form, File target, boolean resume, final AjaxCallBack<Object> callBack)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			URI uri = URI.create(url);
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			for (Map.Entry<String, List<String>> h : cookies.get(uri, conn.getRequestProperties()).entrySet()) {
				for (String v : h.getValue()) {
					conn.addRequestProperty(h.getKey(), v);
				}
			}
			long start = 0;
			if (target != null && resume && target.exists()) {
				start = target.length();
				conn.setRequestProperty("RANGE", "bytes=" + start + "-");
			}
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes(CHARSET));
				out.close();
			}
			int status = conn.getResponseCode();
			cookies.put(uri, conn.getHeaderFields());
			if (status >= 300) {
				throw new StatusException(status);
			}
			if (status != HttpURLConnection.HTTP_PARTIAL) {
				start = 0;
			}
			OutputStream out;
			if (target != null) {
				if (target.getParentFile() != null) {
					target.getParentFile().mkdirs();
				}
				out = new FileOutputStream(target, start > 0);
			} else {
				out = new ByteArrayOutputStream();
			}
			final long count = start + Math.max(conn.getContentLength(), 0);
			long current = start;
			long lastReport = 0;
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					current += n;
					if (callBack != null && callBack.isProgress()
							&& System.currentTimeMillis() - lastReport >= callBack.getRate()) {
						lastReport = System.currentTimeMillis();
						final long now = current;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onLoading(count, now);
							}
						});
					}
				}
			} finally {
				in.close();
				out.close();
			}
			if (target != null) {
				return target;
			}
			return new String(((ByteArrayOutputStream) out).toByteArray(), CHARSET);
		} finally {
			conn.disconnect();
		}
	}

	/** A refused answer (status 300 or more): not retried. */
	private static class StatusException extends IOException {
		final int status;

		StatusException(int status) {
			super("response status error code:" + status);
			this.status = status;
		}
	}
}
