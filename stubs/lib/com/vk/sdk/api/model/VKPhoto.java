package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Stand-in for the VK SDK's photo model: ids and text.
 */
public class VKPhoto extends VKApiModel {
	public int id;
	public int owner_id;
	public String text;

	@Override
	public VKPhoto parse(JSONObject source) {
		id = source.optInt("id");
		owner_id = source.optInt("owner_id");
		text = source.optString("text");
		return this;
	}
}
