package com.vk.sdk.api.model;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the VK SDK's model list: parses the items of an API response, {"response":[...]}
 * or {"response":{"count":N,"items":[...]}}, into models of the subclass's element type.
 */
public abstract class VKApiArray<T extends VKApiModel> extends VKApiModel {
	public final List<T> items = new ArrayList<T>();

	@Override
	public VKApiArray<T> parse(JSONObject source) throws JSONException {
		JSONArray array = source.optJSONArray("response");
		if (array == null) {
			array = source.getJSONObject("response").getJSONArray("items");
		}
		@SuppressWarnings("unchecked")
		Class<T> itemClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		try {
			for (int i = 0; i < array.length(); i++) {
				T item = itemClass.newInstance();
				item.parse(array.getJSONObject(i));
				items.add(item);
			}
		} catch (InstantiationException | IllegalAccessException e) {
			throw new JSONException(e.toString());
		}
		return this;
	}
}
