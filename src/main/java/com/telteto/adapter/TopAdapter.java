/*
 * Binds a list of ILensSimple items to list rows. Each row shows the item's name and an image that
 * the shared ImageLoaderWrapper fetches from the item's image path. Rows are recycled through a
 * ViewHolder kept in the view's tag.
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
import com.telteto.models.ILensSimple;
import com.telteto.utils.ImageLoaderWrapper;

import java.util.List;

public class TopAdapter<E extends ILensSimple> extends BaseAdapter {
	List<E> mList;
	ImageLoaderWrapper mImageLoader;
	LayoutInflater mInflater;
	
	Context mContext;

    public TopAdapter(Context activity, List<E> listLens, ImageLoaderWrapper loader) {
        mContext = activity;
		mList = listLens;
		mImageLoader = loader;
	}
	
	public int getCount() {
        // A null list counts as empty, so the list shows no rows rather than failing.
        return mList == null ? 0 : mList.size();
	}
	
	public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
	}
	
	public long getItemId(int id) {
		// The row position itself serves as the ID.
		return id;
	}

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
	    ViewHolder holder;
		
	    if (view == null) {
	    	// The inflater is fetched only when a new row must be built. Recycled rows take their
	    	// holder from the view tag and skip the findViewById lookups.
	    	mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.top_item, parent, false);
	    	
			holder = new ViewHolder();
			holder.img = (ImageView)view.findViewById(R.id.topImagePreview);
			holder.name = (TextView)view.findViewById(R.id.topLensName);
	        view.setTag(holder);
	    } else {
	        holder = (ViewHolder)view.getTag();
	    }
		
	    E topLens = mList.get(position);
	    holder.name.setText(topLens.getName());
	    mImageLoader.displayImage(topLens.getImagePath(), holder.img);

	    return view;
	}
	
    public class ViewHolder {
        public ImageView img;
        public TextView name;
    }

}
