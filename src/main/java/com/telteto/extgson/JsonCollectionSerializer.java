package com.telteto.extgson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Gson deserializer for ArrayList&lt;E&gt;: the element type is taken from the requested type,
 * and each array element is deserialized through the context.
 */
public class JsonCollectionSerializer<E> implements JsonDeserializer<ArrayList<E>> {

	@Override
	public ArrayList<E> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		Type elementType = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
		ArrayList<E> result = new ArrayList<E>();
		for (JsonElement element : json.getAsJsonArray()) {
			E item = context.deserialize(element, elementType);
			result.add(item);
		}
		return result;
	}
}
