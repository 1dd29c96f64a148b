/*
 * An ArrayAdapter of strings whose labels come from a map's values, with an extra "all" label
 * whose key is null. getPair maps a position back to its key, so a spinner selection can be turned
 * into a key.
 */
package com.telteto.adapter;

import android.content.Context;
import android.util.Pair;
import android.widget.ArrayAdapter;

import com.telteto.utils.SortUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KeyValueAdapter<K> extends ArrayAdapter<String> {
	List<Pair<K, String>> mList;
	
	public KeyValueAdapter(Map<K, String> m, String allValue, Context context, int rid) {
		super(context, rid);
		init(m, allValue, true);
	}
	
	public KeyValueAdapter(Map<K, String> m, String allValue, Context context, int rid, boolean isSort) {
		super(context, rid);
		init(m, allValue, isSort);
	}

	public Pair<K, String> getPair(int pos) {
		return mList.get(pos);
	}
	
	/**
	 * Labels are added in mList order, so a label's index matches getPair's index. Unsorted, a map
	 * {1: "A"} gives position 0 = allValue with a null key and position 1 = "A" with key 1. The
	 * sorted path hands the all-pair to SortUtils.convertFromMap.
	 */
	void init(Map<K, String> m, String allValue, boolean isSort) {
		if (isSort) {
			mList = SortUtils.convertFromMap(m, new Pair<K, String>(null, allValue));
		} else {
			mList = new ArrayList<Pair<K, String>>();
			mList.add(new Pair<K, String>(null, allValue));
			for (Map.Entry<K, String> i : m.entrySet()) {
				mList.add(new Pair<K, String>(i.getKey(), i.getValue()));
			}
		}
		List<String> collList = new ArrayList<String>();
		for (Pair<K, String> i : mList) {
			collList.add(i.second);
		}
		addAll(collList);
	}
}
