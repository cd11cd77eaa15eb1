package com.bribetor.lecare.http;

import android.content.Context;

import com.bribetor.utils.ReadProperties;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Static wrapper around one shared AsyncHttpClient. Each url argument is appended to server.url
 * as-is, with no separator added, so callers pass paths such as
 * "/healthMessage/getHealthMessageDetails".
 */
public class HttpUtil {
	private static String baseUrl = ReadProperties
			.getPropertyByStr("server.url");
	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		// 11000 ms, so 11 seconds. Every method here uses this one client, so the timeout applies
		// to all requests.
		client.setTimeout(11000);

	}

	public static void get(String url, AsyncHttpResponseHandler res) {
		client.get(baseUrl + url, res);
	}

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler res) {
		client.get(baseUrl + url, params, res);
	}

	public static void get(String url, JsonHttpResponseHandler res) {
		client.get(baseUrl + url, res);
	}

	public static void get(String url, RequestParams params,
			JsonHttpResponseHandler res) {
		client.get(baseUrl + url, params, res);
	}

	public static void get(String url, BinaryHttpResponseHandler bHandler) {
		client.get(baseUrl + url, bHandler);
	}

	public static void post(String url, ResponseHandlerInterface responseHandler) {
		client.post(baseUrl + url, responseHandler);
	}

	public static void post(String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		client.post(baseUrl + url, params, responseHandler);
	}
 
	public static void post(Context context, String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		client.post(context, baseUrl + url, params, responseHandler);
	}

	/**
	 * This is the shared instance, so any change made through it affects every call above.
	 */
	public static AsyncHttpClient getClient (){
		return client;
	}
}
