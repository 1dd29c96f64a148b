package com.vk.sdk.api.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the VK SDK's model base: a model fills itself from API JSON.
 */
public abstract class VKApiModel {
	public abstract VKApiModel parse(JSONObject source) throws JSONException;
}
