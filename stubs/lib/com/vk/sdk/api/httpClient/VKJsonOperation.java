package com.vk.sdk.api.httpClient;

import java.io.IOException;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the VK SDK's JSON operation: runs one HTTP request on the calling thread and
 * parses its answer as a JSON object.
 */
public class VKJsonOperation {
	private final HttpUriRequest mRequest;
	private String mResponseString;
	private JSONObject mResponseJson;
	private Exception mError;

	public VKJsonOperation(HttpUriRequest request) {
		mRequest = request;
	}

	public void start() {
		try {
			mResponseString = EntityUtils.toString(new DefaultHttpClient().execute(mRequest).getEntity(), "UTF-8");
		} catch (IOException e) {
			mError = e;
		}
		postExecution();
	}

	/**
	 * Parses the answer; false when there is none or it is not a JSON object.
	 */
	protected boolean postExecution() {
		if (mResponseString == null) {
			return false;
		}
		try {
			mResponseJson = new JSONObject(mResponseString);
			return true;
		} catch (JSONException e) {
			mError = e;
			return false;
		}
	}

	public JSONObject getResponseJson() {
		return mResponseJson;
	}

	public Exception getError() {
		return mError;
	}
}
