/*
 * Shows parameter-search results as rows with a lens name and a preview image loaded through
 * ImageLoaderWrapper. The list is held by reference and indexed directly, and rows are recycled
 * through a ViewHolder.
 */
package com.telteto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteto.R;
import com.telteto.models.ParamSearchLensItem;
import com.telteto.utils.ImageLoaderWrapper;

import java.util.List;

public class ParamSearchAdapter extends BaseAdapter {
	List<ParamSearchLensItem> mList;
	Context mContext;
	LayoutInflater mInflater;
	ImageLoaderWrapper mImageLoader;
	
	public ParamSearchAdapter(Context activity, List<ParamSearchLensItem> list, ImageLoaderWrapper loader) {
		this.mContext = activity;
		this.mList = list;
		this.mImageLoader = loader;
	}
	
	@Override
	public int getCount() {
		if(mList==null){
			return 0;
		}
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the lens item at this position.
		return mList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		ViewHolder holder;
		if (view == null) {
			// The inflater is fetched only when a new row is inflated and is kept in the field.
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.top_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) view.findViewById(R.id.topImagePreview);
			holder.name = (TextView) view.findViewById(R.id.topLensName);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ParamSearchLensItem lens = mList.get(position);
		holder.name.setText(lens.getName());
		
		// Called on every bind so a recycled row shows this lens's image rather than the previous
		// one.
		mImageLoader.displayImage(lens.getImagePath(), holder.img);
		
		
		return view;
	}

	public class ViewHolder {

		public ImageView img;
		public TextView name;
		
	}

}
