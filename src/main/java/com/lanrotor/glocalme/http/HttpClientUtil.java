/*
 * Sends GET and POST requests through one lazily created AsyncHttpClient and records each returned
 * RequestHandle so cancelRequests can abort whatever is still running. HashMap parameters become
 * string form fields, or, for a JSON post, a UTF-8 JSON body. All requests share the same
 * BasicCookieStore, which getCookie and clearCookie expose. BaseTextHttpResponseHandler routes
 * each text response to a success or a failure callback.
 */
package com.lanrotor.glocalme.http;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One shared AsyncHttpClient whose cookie store carries the server session for every request.
 * Callbacks run on the Looper of the thread that created the handler (the main thread).
 */
public class HttpClientUtil {

	private static final String TAG = HttpClientUtil.class.getSimpleName();

	private static AsyncHttpClient client;
	private static BasicCookieStore cookieStore;
	/** Requests not finished yet, so cancelRequests() can stop them (they carry no Context). */
	private static final List<RequestHandle> handles = new ArrayList<RequestHandle>();

	/**
	 * Synchronized so two first calls from different threads cannot create two clients with
	 * different cookie stores; cookieStore is assigned in the same step, so any code reading it
	 * must call this first.
	 */
	private static synchronized AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient();
			cookieStore = new BasicCookieStore();
			client.setCookieStore(cookieStore);
		}
		return client;
	}

	/**
	 * Finished handles are pruned on every add, which keeps the list from growing with each
	 * request; the new handle is added even if it has already finished.
	 */
	private static RequestHandle track(RequestHandle handle) {
		synchronized (handles) {
			Iterator<RequestHandle> it = handles.iterator();
			while (it.hasNext()) {
				if (it.next().isFinished()) {
					it.remove();
				}
			}
			handles.add(handle);
		}
		return handle;
	}

	/**
	 * Null values are dropped and the rest are sent through String.valueOf, so a map {id=5,
	 * name=null} becomes the single field id=5; a null map gives empty params.
	 */
	private static RequestParams toParams(HashMap<String, Object> params) {
		RequestParams requestParams = new RequestParams();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					requestParams.put(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
		return requestParams;
	}

	public static RequestHandle get(String url, HashMap<String, Object> params,
			AsyncHttpResponseHandler responseHandler) {
		return get(url, toParams(params), responseHandler);
	}

	public static RequestHandle get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		Log.d(TAG, "get " + url + " " + params);
		return track(getClient().get(url, params, responseHandler));
	}

	public static RequestHandle post(String url, HashMap<String, Object> params,
			AsyncHttpResponseHandler responseHandler) {
		return post(false, url, params, responseHandler);
	}

	/**
	 * With json the params go as a JSON object body (null values left out), otherwise as a form.
	 */
	public static RequestHandle post(boolean json, String url, HashMap<String, Object> params,
			AsyncHttpResponseHandler responseHandler) {
		if (!json) {
			RequestParams requestParams = toParams(params);
			Log.d(TAG, "post " + url + " " + requestParams);
			return track(getClient().post(url, requestParams, responseHandler));
		}
		// A null map is serialised as the literal text null and posted as that body.
		String body = JSON.toJSONString(params);
		Log.d(TAG, "post " + url + " " + body);
		StringEntity entity = new StringEntity(body, "UTF-8");
		entity.setContentType("application/json");
		return track(getClient().post(null, url, entity, "application/json", responseHandler));
	}

	/**
	 * Each tracked request is cancelled, allowing interruption of a running one, and the list is
	 * emptied so later requests start a fresh set.
	 */
	public static void cancelRequests() {
		synchronized (handles) {
			for (RequestHandle handle : handles) {
				handle.cancel(true);
			}
			handles.clear();
		}
	}

	/**
	 * getClient is called first because cookieStore stays null until the client exists; the same
	 * applies in clearCookie.
	 */
	public static List<Cookie> getCookie() {
		getClient();
		return cookieStore.getCookies();
	}

	public static void clearCookie() {
		getClient();
		cookieStore.clear();
	}

	/**
	 * Text handler of the app: success goes to doSuccessCallback, failure to doFailureCallback,
	 * which only logs unless a page overrides it.
	 */
	public static abstract class BaseTextHttpResponseHandler extends TextHttpResponseHandler {

		/**
		 * Receives only headers and text; the status code is not passed on, so every status
		 * reaching onSuccess is handled alike.
		 */
		public abstract void doSuccessCallback(Header[] headers, String responseBody);

		public void doFailureCallback(int statusCode, Header[] headers, String responseBody,
				Throwable e) {
			Log.d(TAG, "request " + getRequestURI() + " failed: " + statusCode + " " + responseBody, e);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseBody) {
			doSuccessCallback(headers, responseBody);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
			doFailureCallback(statusCode, headers, responseBody, e);
		}
	}
}
