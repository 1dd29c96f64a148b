/*
 * Reads a JSON array of Item through a Gson instance that uses JsonCollectionSerializer for
 * ArrayList and JsonObjectSerializer for Item. It checks that each list element is filled by the
 * object serializer, and that an @ArrayToMap field turns an array of name/value objects into a map
 * in the array's order. It also checks that a member missing from the JSON leaves the field's
 * initial value.
 */
package com.telteto.extgson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonSerializersTest {
	/**
	 * "title" and "props" have initial values that must survive when the JSON leaves them out. For
	 * props, each array element's "name" becomes a key and its "value" becomes an Integer value.
	 */
	public static class Item {
		@SerializedName("title")
		String title = "untitled";
		@ArrayToMap(name = "props", keyName = "name", valueName = "value")
		LinkedHashMap<String, Integer> props = new LinkedHashMap<String, Integer>();
	}

	@Test
	public void listElementsOfTheRequestedTypeAreFilledByTheObjectSerializer() {
		Gson gson = new GsonBuilder()
				.registerTypeAdapter(ArrayList.class, new JsonCollectionSerializer())
				.registerTypeAdapter(Item.class, new JsonObjectSerializer())
				.create();
		// The second element has no "title" and an empty "props" array, which covers the default
		// and the empty cases.
		ArrayList<Item> items = gson.fromJson("[{\"title\":\"first\",\"props\":[{\"name\":\"z\",\"value\":3},"
				+ "{\"name\":\"a\",\"value\":1},{\"name\":\"m\",\"value\":2}]},{\"props\":[]}]",
				new TypeToken<ArrayList<Item>>() {}.getType());

		assertEquals(2, items.size());
		assertEquals("first", items.get(0).title);
		// the array's order, values of the field's value type
		assertEquals(Arrays.asList("z", "a", "m"), new ArrayList<String>(items.get(0).props.keySet()));
		assertEquals(Arrays.asList(3, 1, 2), new ArrayList<Integer>(items.get(0).props.values()));
		// a missing member keeps the constructor's default (a missing @ArrayToMap array fails instead, as documented)
		assertEquals("untitled", items.get(1).title);
		// An empty props array gives an empty map.
		assertTrue(items.get(1).props.isEmpty());
	}
}
