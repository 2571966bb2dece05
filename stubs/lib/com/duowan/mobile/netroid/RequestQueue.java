// Replacement of the netroid library: runs requests over HttpURLConnection on worker threads and hands
// the results to their listeners on the main thread.
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Each added request is run at once on one of four daemon worker threads; this stub has no start
 * method, unlike the netroid queue, whose dispatchers handle requests only after start() is
 * called.
 */
public class RequestQueue {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<Request<?>> current = new ArrayList<Request<?>>();
	private final ExecutorService workers = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "netroid");
			t.setDaemon(true);
			return t;
		}
	});
	private volatile boolean stopped;

	public <T> Request<T> add(final Request<T> request) {
		if (stopped) {
			return request;
		}
		synchronized (current) {
			current.add(request);
		}
		workers.execute(new Runnable() {
			@Override
			public void run() {
				perform(request);
			}
		});
		return request;
	}

	/** Cancels every request carrying tag: their listeners get no result. */
	public void cancelAll(Object tag) {
		synchronized (current) {
			for (Request<?> r : current) {
				if (r.tag == tag || (tag != null && tag.equals(r.tag))) {
					r.canceled = true;
				}
			}
		}
	}

	/** Stops the workers; requests not yet finished are dropped. */
	public void stop() {
		stopped = true;
		workers.shutdownNow();
	}

	private <T> void perform(final Request<T> request) {
		final Listener<T> listener = request.listener;
		if (listener != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onPreExecute();
				}
			});
		}
		T result = null;
		NetroidError error = null;
		try {
			result = execute(request);
		} catch (NetroidError e) {
			error = e;
		}
		synchronized (current) {
			current.remove(request);
		}
		if (listener == null || stopped) {
			return;
		}
		final T r = result;
		final NetroidError e = error;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!request.canceled) {
					if (e == null) {
						listener.onSuccess(r);
					} else {
						listener.onError(e);
					}
				}
				listener.onFinish();
			}
		});
	}

	private <T> T execute(Request<T> request) throws NetroidError {
		DefaultRetryPolicy policy = request.retryPolicy;
		int timeout = policy.timeoutMs;
		for (int attempt = 0;; attempt++) {
			try {
				String[] charset = {"UTF-8"};
				byte[] data = fetch(request, timeout, charset);
				return request.parseResponse(data, charset[0]);
			} catch (SocketTimeoutException e) {
				if (attempt >= policy.maxRetries) {
					TimeoutError t = new TimeoutError();
					t.initCause(e);
					throw t;
				}
				timeout += (int) (timeout * policy.backoffMultiplier);
			} catch (IOException e) {
				// Any other IOException, including a malformed URL, becomes a NoConnectionError in
				// this stub, whereas netroid's network layer throws a RuntimeException for a bad
				// URL.
				throw new NoConnectionError(e);
			}
		}
	}

	private byte[] fetch(Request<?> request, int timeout, String[] charset) throws IOException, NetroidError {
		HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			for (Map.Entry<String, String> h : request.headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			if (request.method == Request.Method.POST) {
				StringBuilder body = new StringBuilder();
				Map<String, String> params = request.getParams();
				if (params != null) {
					for (Map.Entry<String, String> p : params.entrySet()) {
						if (body.length() > 0) {
							body.append('&');
						}
						body.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
					}
				}
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				throw new NetroidError();
			}
			String type = conn.getContentType();
			if (type != null && type.toLowerCase().contains("charset=")) {
				charset[0] = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
			}
			InputStream in = conn.getInputStream();
			String encoding = conn.getContentEncoding();
			if ("gzip".equalsIgnoreCase(encoding)) {
				in = new GZIPInputStream(in);
			} else if ("deflate".equalsIgnoreCase(encoding)) {
				in = new InflaterInputStream(in);
			}
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				data.write(buf, 0, n);
			}
			in.close();
			return data.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
