/*
 * Provides small sorting helpers. One turns a map into a list of key/value pairs ordered by value.
 * The other copies a collection into a list and sorts it.
 */
package com.telteto.utils;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SortUtils {
	public static <K> List<Pair<K, String>> convertFromMap(Map<K, String> map,
			Pair<K, String> allPair) {

		List<Pair<K, String>> result = new ArrayList<Pair<K, String>>();
		for (Map.Entry<K, String> entry : map.entrySet()) {
			result.add(new Pair<K, String>(entry.getKey(), entry.getValue()));
		}
		Collections.sort(result, new Comparator<Pair<K, String>>() {

			@Override
			public int compare(Pair<K, String> lhs, Pair<K, String> rhs) {

				return lhs.second.compareTo(rhs.second);
			}

		});
		// allPair is placed first after sorting, so it is never reordered. For example, {1=b, 2=a}
		// with allPair (0, All) gives [(0,All), (2,a), (1,b)].
		if (allPair != null)
			result.add(0, allPair);
		return result;

	}

	public static <K, V extends List<K>, I extends Collection<K>> V sortCopy(
			I inputCollection, V outputCollection, Comparator<K> cmp) {

		// Elements already in outputCollection are kept and sorted together with the copied ones,
		// and that same list is returned.
		outputCollection.addAll(inputCollection);
		Collections.sort(outputCollection, cmp);
		return outputCollection;
	}
}
