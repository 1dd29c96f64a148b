/*
 * Loads one lens's "about" answer from the fixture server as a FullLensItem and checks its name,
 * its visible characteristics and its feature list. It then checks that a Parcel round trip keeps
 * everything Gson can see. Before any getter runs, an empty-named characteristic and an empty
 * feature are added, so the getters have to filter them out.
 */
package com.telteto.models;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.telteto.LensTestBase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullLensItemTest extends LensTestBase {
	@Test
	public void aboutAnswerGivesVisibleCharacteristicsAndFeaturesAndSurvivesAParcel() throws Exception {
		// a lens with an empty characteristic value and several features
		JsonObject lens = null;
		// The loop keeps the last lens that has an empty characteristic value and more than one
		// feature, so the fixture data must contain at least one such lens.
		for (JsonObject l : lenses()) {
			if (l.getAsJsonArray("characteristics").toString().contains("\"value\":\"\"") && l.getAsJsonObject("features").size() > 1) lens = l;
		}
		ServerLoaderTest.OneGot<FullLensItem> got = new ServerLoaderTest.OneGot<FullLensItem>();
		new ServerLoader(System.getProperty("lens.server.url")).loadAbout(got, lens.get("id").getAsInt());
		FullLensItem item = ServerLoaderTest.await(got);
		assertEquals(lens.get("fullname").getAsString(), item.getName());
		// an empty name (the data has none) and an empty feature are added before the first use
		item.characteristics.put("", "no name");
		item.features.put("dc", "");

		// The expected map has neither the empty-named entry nor the "dc" feature, so
		// getCharacteristics must drop empty names and empty values, and getFeaturesList must drop
		// the empty feature.
		Map<String, String> visible = new LinkedHashMap<String, String>();
		for (JsonElement e : lens.getAsJsonArray("characteristics")) {
			String name = e.getAsJsonObject().get("name").getAsString(), value = e.getAsJsonObject().get("value").getAsString();
			if (!value.isEmpty()) visible.put(name, value);
		}
		// Entries are compared as lists, so the characteristics must also come out in fixture
		// order.
		assertEquals(new ArrayList<Object>(visible.entrySet()), new ArrayList<Object>(item.getCharacteristics().entrySet()));
		// feature values in key order
		List<String> features = new ArrayList<String>();
		// The TreeMap sorts the fixture's feature keys, which gives the expected values in key
		// order.
		for (Map.Entry<String, JsonElement> e : new TreeMap<String, JsonElement>(lens.getAsJsonObject("features").asMap()).entrySet()) {
			features.add(e.getValue().getAsString());
		}
		assertEquals(features, item.getFeaturesList());

		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		FullLensItem copy = FullLensItem.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// The copy's getCharacteristics is called, as the original's already was, so whatever that
		// getter builds exists in both objects before the Gson comparison.
		copy.getCharacteristics();
		assertEquals(new Gson().toJson(item), new Gson().toJson(copy));
	}
}
