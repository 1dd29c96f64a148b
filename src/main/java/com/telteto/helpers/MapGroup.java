/*
 * Wraps key/text pairs as a group whose visible text list matches the pair list index for index.
 * Each constructor fills the pairs and then calls fillValues, so getKeyFromAbsolute can map a
 * position back to its key.
 */
package com.telteto.helpers;

import android.util.Pair;

import com.telteto.adapter.TextGroupAdapter;
import com.telteto.utils.SortUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapGroup<K> extends TextGroupAdapter.Group {
	List<Pair<K,String>> mapValues;
	public MapGroup(Map<K,String> values, String name){
		this.mapValues = SortUtils.convertFromMap(values, null);
		this.name = name;
		this.fillValues();
	}
	
	/**
	 * With sort false, pairs keep the map's own iteration order.
	 */
	public MapGroup(Map<K,String> values, String name, boolean sort){
		if (sort){
			this.mapValues = SortUtils.convertFromMap(values, null);
		}else{
			this.mapValues = new ArrayList<Pair<K,String>>();
			for (Map.Entry<K, String> entry : values.entrySet()) {
				mapValues.add(new Pair(entry.getKey(), entry.getValue()));
			}
		}
		this.name = name;
		this.fillValues();
	}

	
	public MapGroup(String name, K id) {
		mapValues = new ArrayList<Pair<K,String>>();
		this.mapValues.add(new Pair(id, name));
		this.fillValues();
	}
	
	public K getKeyFromAbsolute(int absPos){
		int pos = this.convertToRelative(absPos);
		return mapValues.get(pos).first;
	}
	
	/**
	 * Rebuilds values from scratch, so it must run again after any change to mapValues.
	 */
	void fillValues(){
		values = new ArrayList<String>();
		for (Pair<K,String> entry : mapValues) {
			values.add(entry.second);
		}
	
	}
}
