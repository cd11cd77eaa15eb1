/*
 * Sends GET and POST requests through one shared AsyncHttpClient, putting the server.url property
 * in front of every path. The property is read once, when the class loads, and the client gets an
 * 11-second timeout in the static block. The binary GET and the POST with params first pass their
 * handler through keep, which holds it in a shared list. The other overloads give the handler
 * straight to the client.
 */
package com.bribetor.lecare.http;

import android.content.Context;

import com.bribetor.utils.ReadProperties;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.LinkedList;

public class HttpUtil {
	private static String baseUrl = ReadProperties
			.getPropertyByStr("server.url");
	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		client.setTimeout(11000);

	}

	// loopj 1.4.4 reaches a handler's callbacks only through a WeakReference to it, so a garbage
	// collection before the main thread runs them drops them all. The calls the app makes keep
	// the latest handlers reachable.
	private static final LinkedList<Object> handlers = new LinkedList<Object>();

	/**
	 * Each new handler goes to the front of the list. Once the list reaches 21 entries, the oldest
	 * is dropped, so at most 20 stay referenced; for example, the 21st call evicts the first
	 * handler kept. The method is synchronized so that concurrent callers do not change the shared
	 * list at the same time.
	 */
	private static synchronized <T> T keep(T handler) {
		handlers.addFirst(handler);
		if (handlers.size() > 20) {
			handlers.removeLast();
		}
		return handler;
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
		client.get(baseUrl + url, keep(bHandler));
	}

	public static void post(String url, ResponseHandlerInterface responseHandler) {
		client.post(baseUrl + url, responseHandler);
	}

	public static void post(String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		client.post(baseUrl + url, params, keep(responseHandler));
	}
 
	public static void post(Context context, String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		client.post(context, baseUrl + url, params, responseHandler);
	}

	/**
	 * Returns the shared client, so any setting a caller changes on it affects every request sent
	 * through these methods.
	 */
	public static AsyncHttpClient getClient (){
		return client;
	}
}
