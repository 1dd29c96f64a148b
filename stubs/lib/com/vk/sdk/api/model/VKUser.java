package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Stand-in for the VK SDK's user model: id and name.
 */
public class VKUser extends VKApiModel {
	public int id;
	public String first_name;
	public String last_name;

	@Override
	public VKUser parse(JSONObject source) {
		id = source.optInt("id");
		first_name = source.optString("first_name");
		last_name = source.optString("last_name");
		return this;
	}
}
