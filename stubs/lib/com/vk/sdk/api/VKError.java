package com.vk.sdk.api;

import org.json.JSONObject;

/**
 * Stand-in for the VK SDK's error: either the exception that stopped the request, or the API's
 * error object.
 */
public class VKError {
	public final Exception httpError;
	public final JSONObject apiError;

	public VKError(Exception httpError, JSONObject apiError) {
		this.httpError = httpError;
		this.apiError = apiError;
	}
}
