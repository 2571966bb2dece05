/*
 * Starts an in-process HTTP server on a free loopback port whose /echo handler replies with the
 * request method and the URL-decoded body, then sends CustomStringRequest objects through a
 * RequestQueue to it. A CustomListener subclass records the response, the thread it arrived on,
 * and whether onFinish ran. Each test adds a request and calls waitFor, which pumps the
 * Robolectric main looper until onFinish sets the flag. setUp creates a fresh server, queue and
 * activity for every test, and tearDown stops the queue and the server.
 */
package com.duowan.mobile.netroid.request.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/** A POST through CustomStringRequest reaches a server on 127.0.0.1 and its answer comes back to CustomListener on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class CustomStringRequestTest {
	private HttpServer server;
	private RequestQueue queue;
	private Activity activity;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port; tests read it back from
		// server.getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// Answers the method and the decoded form fields it was sent.
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				// Reads until end of stream, since the body length is not known in advance.
				for (int n; (n = in.read(buf)) != -1;) {
					body.write(buf, 0, n);
				}
				// Decoding the whole body turns the form-encoded params into readable text, so the
				// map {name=客厅} comes back as "POST name=客厅".
				byte[] answer = (ex.getRequestMethod() + " " + URLDecoder.decode(body.toString("UTF-8"), "UTF-8"))
						.getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
				// The length is the byte count of the UTF-8 answer, not its character count,
				// because multibyte characters take several bytes.
				ex.sendResponseHeaders(200, answer.length);
				OutputStream out = ex.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		queue = new RequestQueue();
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		queue.stop();
		server.stop(0);
	}

	private static class Recorder extends CustomListener<String> {
		String response;
		Thread thread;
		boolean finished;

		Recorder(Activity activity, RequestQueue queue) {
			super(activity, queue, "test", false);
		}

		@Override
		public void onSuccess(String response) {
			this.response = response;
			// Kept so the test can check that the answer was delivered on the main looper's
			// thread.
			thread = Thread.currentThread();
		}

		@Override
		public void onFinish() {
			// The flag is set only after the base onFinish has run, so waitFor returns once that
			// handling is done.
			super.onFinish();
			finished = true;
		}
	}

	private static void waitFor(Recorder recorder) throws InterruptedException {
		// Gives up after 500 rounds of 10 ms, about five seconds; each round idles the main looper
		// so posted callbacks run.
		for (int i = 0; i < 500 && !recorder.finished; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no answer reached the listener", recorder.finished);
	}

	@Test
	public void postsTheFormFieldsAndHandsTheAnswerToTheListenerOnTheMainThread() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", "客厅");
		Recorder recorder = new Recorder(activity, queue);
		// The test expects "POST" back, so method 1 makes this request a POST.
		CustomStringRequest request = new CustomStringRequest(1,
				"http://127.0.0.1:" + server.getAddress().getPort() + "/echo", params, recorder);
		request.setTag("test");
		queue.add(request);
		waitFor(recorder);
		assertEquals("POST name=客厅", recorder.response);
		assertSame(Looper.getMainLooper().getThread(), recorder.thread);
	}

	@Test
	public void anUnreachableServerShowsTheNetworkFailureText() throws Exception {
		// Binding a socket and then closing it leaves a port with nothing listening, so the
		// connection is refused.
		ServerSocket free = new ServerSocket(0);
		int closedPort = free.getLocalPort();
		free.close();
		Recorder recorder = new Recorder(activity, queue);
		queue.add(new CustomStringRequest(1, "http://127.0.0.1:" + closedPort + "/echo", null, recorder));
		waitFor(recorder);
		assertNull(recorder.response);
		assertEquals("当前通信失败，请检查网络是否正常！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancellingTheDialogCancelsTheRequestsOfItsTag() throws Exception {
		Recorder recorder = new Recorder(activity, queue);
		CustomStringRequest request = new CustomStringRequest(1,
				"http://127.0.0.1:" + server.getAddress().getPort() + "/echo", null, recorder);
		request.setTag("test");
		queue.add(request);
		// The listener was built with tag "test", the same tag set on the request, so cancelling
		// it cancels the request; onFinish must still run, but no response may arrive.
		recorder.onCancel(null);
		waitFor(recorder);
		assertNull(recorder.response);
	}
}
