/*
 * Flattens groups of strings into one list in which a group with a name gets a header row before
 * its values. updateCount gives each group its absolute header position and value range; getGroup,
 * getView, getItem and isEnabled all read these ranges. Group fields are public, so after changing
 * them, notifyDataSetChanged or notifyDataSetInvalidated must be called to recompute the ranges.
 */
package com.telteto.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telteto.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TextGroupAdapter extends BaseAdapter {	

	LayoutInflater mInflater;
	List<Group> groups;
	int count;
	{
		groups = new ArrayList<Group>();
	}
	
	public TextGroupAdapter(Context ctx) {
		this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Copies the values, so later changes to the caller's collection do not reach the adapter.
	 */
	public void addGroup(String name, Collection<String> values) {
		Group g = new Group();
		g.name = name;
		g.values = new ArrayList<String>(values);
		addGroup(g);
	}
	
	public void addGroup(Group g) {
		// Group does not override equals, so contains compares by identity: the same Group object
		// is not added twice.
		if (!groups.contains(g)) groups.add(g);
		updateCount();
	}
	
	/**
	 * Example: A has a name and 2 values, B has no name and 1 value. A gets header 0 and range 1
	 * to 3; B gets header -1 and range 3 to 4; count becomes 4.
	 */
	private void updateCount() {
		int c = 0;
		for (Group i : groups) {
			if (i.name != null) {
				i.header_pos = c;
				c++;
			} else {
				i.header_pos = -1;
			}
			i.count_from = c;
			if (i.values != null) c += i.values.size();
			i.count_to = c;
		}
		count = c;
	}
	
	/**
	 * Linear scan in which the first match wins. A header of -1 never matches, and positions past
	 * count give null.
	 */
	public Group getGroup(int position) {
		for (Group i : groups) {
			if (i.header_pos == position || (i.count_from <= position && i.count_to > position)) {
				return i;
			}
		}
		return null;
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Group g = getGroup(position);
		if (g == null) return null;
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.lens_spinner_item, parent, false);
			holder = new ViewHolder();
			holder.header = (TextView) view.findViewById(R.id.lens_spinner_item_header);
			holder.value = (TextView) view.findViewById(R.id.lens_spinner_item_value);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A header row hides the value view, and an item row hides the header. Both are set on
		// every bind because a recycled view may have been the other kind.
		if (position == g.header_pos) {
			Log.i(getClass().getName(), "position " + position + " is header");
			if (g.name != null) {
				holder.header.setVisibility(View.VISIBLE);
				holder.header.setText(g.name);
			} else {
				holder.header.setVisibility(View.GONE);
			}
			holder.value.setVisibility(View.GONE);
		} else {
			Log.i(getClass().getName(), "position " + position + " is item");
			if (g.values != null) {
				holder.value.setVisibility(View.VISIBLE);
				holder.value.setText(g.getFromAbsolute(position));
			} else {
				holder.header.setVisibility(View.GONE);
			}
			holder.header.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		Group g = getGroup(position);
		// Header rows, groups without values and unknown positions give null; otherwise the
		// position is made relative to count_from.
		if (g != null && g.header_pos != position && g.values != null) {
			return g.values.get(position - g.count_from);
		} else {
			return null;
		}
	}

	@Override
	public void notifyDataSetChanged() {
		updateCount();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		updateCount();
		super.notifyDataSetInvalidated();
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		for (Group i : groups) {
			if (i.header_pos == position) {
				return false;
			}
		}
		return true;
	}

	public static class Group {
		public String name;
		public List<String> values;
		
		/**
		 * Set by updateCount; -1 when the group has no name.
		 */
		private int header_pos;
		private int count_from;
		/**
		 * Exclusive end: values cover count_from up to count_to minus one.
		 */
		private int count_to;
		
		/**
		 * E.g. absolute 2 with count_from 1 gives index 1 in values.
		 */
		public int convertToRelative(int abs_pos) {
			return abs_pos - count_from;
		}
		
		public boolean isHeader(int abs_pos) {
			return abs_pos == header_pos;
		}
		
		public String getFromAbsolute(int abs_pos) {
			return values.get(abs_pos - count_from);
		}
		
	}
	
	class ViewHolder {
		TextView header;
		TextView value;
	}
	
}
