/*
 * Each call starts a new thread that builds and runs the HTTP request, then reports the error or
 * response on the main thread.
 */
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKSdk;
import com.vk.sdk.api.httpClient.VKJsonOperation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Stand-in for the VK SDK's API request: one API method with its parameters, sent with the
 * signed-in access token to the API address (system property vk.api.url) off the main thread; the
 * answer comes back on the main thread.
 */
public class VKRequest {
	public enum HttpMethod {
		GET, POST
	}

	public static abstract class VKRequestListener {
		public void onComplete(VKResponse response) {
		}

		public void onError(VKError error) {
		}
	}

	final String methodName;
	final VKParameters parameters;
	final HttpMethod httpMethod;

	public VKRequest(String methodName, VKParameters parameters, HttpMethod httpMethod) {
		this.methodName = methodName;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
	}

	HttpUriRequest createRequest() throws UnsupportedEncodingException {
		String url = System.getProperty("vk.api.url", "https://api.vk.com/method/") + methodName;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, Object> entry : parameters.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
		}
		// Only the access token is added to the caller's parameters; unlike the SDK, no API
		// version parameter is sent.
		if (VKSdk.getAccessToken() != null) {
			pairs.add(new BasicNameValuePair("access_token", VKSdk.getAccessToken()));
		}
		if (httpMethod == HttpMethod.GET) {
			return new HttpGet(url + "?" + URLEncodedUtils.format(pairs, "UTF-8"));
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		return post;
	}

	public void executeWithListener(final VKRequestListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				VKError error = null;
				JSONObject json = null;
				try {
					VKJsonOperation operation = new VKJsonOperation(createRequest());
					operation.start();
					json = operation.getResponseJson();
					if (json == null) {
						error = new VKError(operation.getError(), null);
					} else if (json.has("error")) {
						error = new VKError(null, json.optJSONObject("error"));
					}
				} catch (Exception e) {
					error = new VKError(e, null);
				}
				final VKError result = error;
				final VKResponse response = new VKResponse(json);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							listener.onError(result);
						} else {
							listener.onComplete(response);
						}
					}
				});
			}
		}.start();
	}
}
