/*
 * Loads Server.ServerParams from the fixture server and compares its lookups and derived maps with
 * the raw fixture JSON. It does this on the loaded object, whose diaphragm and focal-length lists
 * are reversed first, and on a copy rebuilt from a Parcel. check runs the single-value lookups
 * before any map getter, so the lookups must work before any map has been built. Maps are compared
 * as ordered entry lists, so both contents and iteration order count.
 */
package com.telteto.models;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.telteto.LensTestBase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerParamsTest extends LensTestBase {
	@Test
	public void derivedMapsFollowTheServerListsAndSurviveAParcel() throws Exception {
		ServerLoaderTest.OneGot<Server.ServerParams> got = new ServerLoaderTest.OneGot<Server.ServerParams>();
		new ServerLoader(System.getProperty("lens.server.url")).loadParams(got);
		Server.ServerParams params = ServerLoaderTest.await(got);
		// the server sends both lists in sec_id order; reversed, the maps must still come out by sec_id
		Collections.reverse(params.mDiaphragm);
		Collections.reverse(params.mFocalLength);
		check(params);

		Parcel parcel = Parcel.obtain();
		params.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// The copy is read back before check runs, and getTypeLensesMap is the first thing asked
		// of it.
		Server.ServerParams copy = Server.ServerParams.CREATOR.createFromParcel(parcel);
		// the copy's merged type map, asked for before anything has built it
		assertEquals(entries(params.getTypeLenses()), entries(copy.getTypeLensesMap()));
		check(copy);
		parcel.recycle();
	}

	static void check(Server.ServerParams params) {
		// lookups first, before any map getter has run
		JsonObject diaphragm = data.getAsJsonArray("diaphragms").get(1).getAsJsonObject();
		assertEquals(diaphragm.get("diaphragm").getAsString(), params.getUserReadableDiaphragm(diaphragm.get("sec_id").getAsInt()));
		JsonObject type = data.getAsJsonArray("typeslenses_two").get(0).getAsJsonObject();
		assertEquals(type.get("value").getAsString(), params.getUserReadableTypeLenses(type.get("name").getAsString()));

		// The TreeMap sets the expected brand order: ascending id.
		Map<Integer, String> brands = new TreeMap<Integer, String>();
		for (JsonElement e : data.getAsJsonArray("brands")) {
			brands.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().get("brand").getAsString());
		}
		assertEquals(entries(brands), entries(params.getAllBrands()));

		// The LinkedHashMap sets the expected type order: groups one, two, three, each in array
		// order. A name that repeats in a later group takes the later value but keeps its first
		// position.
		Map<String, String> types = new LinkedHashMap<String, String>();
		for (String group : new String[] {"typeslenses_one", "typeslenses_two", "typeslenses_three"}) {
			for (JsonElement e : data.getAsJsonArray(group)) {
				types.put(e.getAsJsonObject().get("name").getAsString(), e.getAsJsonObject().get("value").getAsString());
			}
		}
		assertEquals(entries(types), entries(params.getTypeLenses()));

		Map<Integer, String> autofocus = new TreeMap<Integer, String>();
		// size() is read before put, so keys are positions: the first string gets 0, the second 1,
		// and so on.
		for (JsonElement e : data.getAsJsonArray("autofocus")) autofocus.put(autofocus.size(), e.getAsString());
		assertEquals(entries(autofocus), entries(params.getAutoFocusMap()));

		assertEquals(bySecId("diaphragms", "diaphragm"), entries(params.getDiaphragmSecIdMap()));
		assertEquals(bySecId("focallength", "focallength"), entries(params.getFocalLengthMap()));
	}

	/**
	 * Maps each sec_id to the named value, in ascending sec_id order, which is the order the
	 * reversed lists must be restored to.
	 */
	static List<Map.Entry<Integer, String>> bySecId(String list, String value) {
		Map<Integer, String> result = new TreeMap<Integer, String>();
		for (JsonElement e : data.getAsJsonArray(list)) {
			JsonObject o = e.getAsJsonObject();
			result.put(o.get("sec_id").getAsInt(), o.get(value).getAsString());
		}
		return entries(result);
	}

	/**
	 * Copying the entry set into a list makes assertEquals compare order as well as the keys and
	 * values.
	 */
	static <K> List<Map.Entry<K, String>> entries(Map<K, String> map) {
		return new ArrayList<Map.Entry<K, String>>(map.entrySet());
	}
}
