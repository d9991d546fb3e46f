/*
 * Sends each form POST on one shared client, rechecking the proxy properties before every call.
 */
package com.example.com.yueyufanyi;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Posts forms through one AsyncHttpClient, going through the network's proxy (the system
 * properties http.proxyHost and http.proxyPort) when one is set.
 */
public class AsyncHttpService {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void Post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		String proxyHost = System.getProperty("http.proxyHost");
		String proxyPort = System.getProperty("http.proxyPort");
		// The proxy is only ever set, never cleared, so it stays on the shared client after the
		// properties go; a non-numeric port throws before posting.
		if (proxyHost != null && proxyPort != null) {
			client.setProxy(proxyHost, Integer.parseInt(proxyPort));
		}
		client.post(url, params, handler);
	}
}
