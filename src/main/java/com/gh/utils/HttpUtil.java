/*
 * Sends every GET and POST through one static AsyncHttpClient, so all requests share its settings.
 * Responses arrive through the handler the caller passes in.
 */
package com.gh.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 所有接口请求共用一个 AsyncHttpClient
 */
public class HttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler res) {
		client.get(url, params, res);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler res) {
		client.post(url, params, res);
	}
}
