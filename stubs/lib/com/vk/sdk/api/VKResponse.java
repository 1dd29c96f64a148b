package com.vk.sdk.api;

import org.json.JSONObject;

/**
 * Stand-in for the VK SDK's response: the JSON the API answered.
 */
public class VKResponse {
	public final JSONObject json;

	public VKResponse(JSONObject json) {
		this.json = json;
	}
}
