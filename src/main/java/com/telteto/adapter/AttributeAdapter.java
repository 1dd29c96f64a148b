/*
 * Lists name/value pairs from a map as rows with alternating backgrounds. The constructor copies
 * the map entries into a list of Pairs, so rows follow the map's iteration order and later changes
 * to the map do not appear. getView recycles rows through a ViewHolder.
 */
package com.telteto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteto.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttributeAdapter extends BaseAdapter {
	Context mContext;
	private List<Pair<String, String>> mCharacteristics;
	private final LayoutInflater mInflater;
	
	public AttributeAdapter(Context c, Map<String, String> characteristics) {
		super();
		mContext = c;
		
		// Snapshot of the entries; the adapter never reads the map again.
		mCharacteristics = new ArrayList<Pair<String,String>>();
		for(Map.Entry<String, String> e : characteristics.entrySet()) {
			mCharacteristics.add(Pair.create(e.getKey(), e.getValue()));
		}
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		if(mCharacteristics == null) {
			return 0;
		}
		return mCharacteristics.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the pair; callers needing the data must index it
		// elsewhere.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if(convertView == null) {
			vi = mInflater.inflate(R.layout.attribute_item, null);
			holder = new ViewHolder();
			
			holder.name = (TextView) vi.findViewById(R.id.tv_attribute_name);
			holder.value = (TextView) vi.findViewById(R.id.tv_attribute_value);
			holder.layoutBack = (LinearLayout) vi.findViewById(R.id.tv_attribute_back);
			
			vi.setTag(holder);
		} else {
			// Recycled rows carry their ViewHolder as the tag set at inflation.
			holder = (ViewHolder) vi.getTag();
		}
		holder.name.setText(mCharacteristics.get(position).first);
		holder.value.setText(mCharacteristics.get(position).second);
		// Even rows (0, 2, ...) get a half-transparent grey (alpha 128 of 255) and odd rows none.
		// It is set on every bind because recycled rows keep their old colour.
		if(position % 2 == 0) {
			holder.layoutBack.setBackgroundColor(Color.argb(128, 200, 200, 200));
		} else {
			holder.layoutBack.setBackgroundColor(Color.TRANSPARENT);
		}
		return vi;
	}
	
	private class ViewHolder {
		TextView value;
		TextView name;
		LinearLayout layoutBack;
	}

}
