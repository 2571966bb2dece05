/*
 * Performs a blocking HTTP GET and returns the response body as a string, with 30-second connect
 * and read timeouts. Any failure reaches the caller as an exception.
 */
package com.privovel.app.util;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpGetResponse {

	public static String getResponseString(String url) throws Exception {
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
						
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet request = new HttpGet(url);
			// With expect-continue off, the client sends the request without first waiting for a
			// 100 Continue reply.
			request.getParams().setBooleanParameter(
					"http.protocol.expect-continue", false);
			HttpResponse response = httpclient.execute(request);
			return EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			// The exception is rethrown unchanged, so callers see the original type and message.
			throw e;
		}
	}

}
