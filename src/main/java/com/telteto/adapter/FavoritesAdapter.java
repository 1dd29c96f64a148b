/*
 * Shows favorite lenses as rows with a name and an image. The list is held by reference, so the
 * caller's changes appear after notifyDataSetChanged. Images go through the shared
 * ImageLoaderWrapper, and rows are recycled through a ViewHolder.
 */
package com.telteto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteto.R;
import com.telteto.database.DBHelper;
import com.telteto.models.FavoritesItem;
import com.telteto.utils.ImageLoaderWrapper;

import java.util.List;

public class FavoritesAdapter extends BaseAdapter{
	
	List<FavoritesItem> fvItems;
	final Context ctx;
	final ImageLoaderWrapper loader;
	final DBHelper db; 
	
	public FavoritesAdapter(Context ctx, List<FavoritesItem> list, ImageLoaderWrapper loader, DBHelper db) {
		this.ctx = ctx;
		// Kept by reference, not copied.
		this.fvItems = list;
		this.loader = loader;
		this.db = db;
	}
	
	@Override
	public int getCount() {
		if(fvItems==null){
			return 0;
		}
		return fvItems.size();
	}

	@Override
	public Object getItem(int position) {
		return fvItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		ViewHolder holder;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with the parent but not attaching lets the parent's layout params apply to
			// the row.
			view = inflater.inflate(R.layout.favorites_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) view.findViewById(R.id.favorites_item_image_preview);
			holder.name = (TextView) view.findViewById(R.id.favorites_item_text);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		FavoritesItem lens = fvItems.get(position);
		holder.name.setText(lens.getName());
		
		// Re-requested on every bind, so a recycled ImageView is pointed at this row's image.
		loader.displayImage(lens.getImagePath(), holder.img);
		
		return view;
	}

	class ViewHolder {

		public ImageView img;
		public TextView name;
		public ImageButton remove;
	}
	
}
