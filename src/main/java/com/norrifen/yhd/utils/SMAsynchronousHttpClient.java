/*
 * A static front for one shared client. get goes through TimeoutClient so that each request can
 * have its own timeout. post and cancle pass straight to loopj's post and cancelRequests. Each
 * request is tied to the Context it was started with, and that link is what lets cancle stop a
 * screen's requests.
 */
package com.norrifen.yhd.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 异步网络请求: one shared loopj client for the whole app. Each handler gets its callbacks on the
 * thread that created it (the main thread for the screens). Requests are kept under the Context
 * they were started with, so cancle(context, …) stops that screen's requests.
 */
public class SMAsynchronousHttpClient {
	/**
	 * Made when the class loads and shared by every caller, so its default settings apply to every
	 * post.
	 */
	private static final TimeoutClient client = new TimeoutClient();

	/** GET with its own connect and response timeout in ms */
	public static void get(int timeout, Context context, String url, RequestParams params,
			TextHttpResponseHandler responseHandler) {
		client.get(timeout, context, url, params, responseHandler);
	}

	/** POST with the client's default timeout */
	public static void post(Context context, String url, RequestParams params,
			TextHttpResponseHandler responseHandler) {
		client.post(context, url, params, responseHandler);
	}

	/** 取消 the requests started with this context */
	public static void cancle(Context context, boolean mayInterruptIfRunning) {
		client.cancelRequests(context, mayInterruptIfRunning);
	}

	/**
	 * loopj's client sets one timeout for all requests; this one puts it on the request itself,
	 * whose parameters come before the client's.
	 */
	private static class TimeoutClient extends AsyncHttpClient {
		void get(int timeout, Context context, String url, RequestParams params,
				ResponseHandlerInterface responseHandler) {
			// Builds the URL and query in the same way as loopj's own get, encoding the parameters
			// when URL encoding is enabled.
			HttpGet request = new HttpGet(getUrlWithQueryString(isUrlEncodingEnabled(), url, params));
			HttpConnectionParams.setConnectionTimeout(request.getParams(), timeout);
			// The connection timeout and the read timeout get the same value. With 5000,
			// connecting may take up to 5 s, and each wait for data may also take up to 5 s.
			HttpConnectionParams.setSoTimeout(request.getParams(), timeout);
			// The headers argument is null. The context is passed so that cancelRequests can later
			// find this request.
			sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), request, null,
					responseHandler, context);
		}
	}
}
