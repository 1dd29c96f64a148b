package com.telteto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteto.R;
import com.telteto.models.FullLensItem;
import com.telteto.utils.ImageLoaderWrapper;

import java.util.List;

/**
 * Rows of a lens's test photos: the photo, its description, author and rating.
 */
public class PhotosAdapter extends BaseAdapter {
	final ImageLoaderWrapper mLoader;
	final Context mContext;
	final List<FullLensItem.LensPhoto> mPhotos;

	public PhotosAdapter(ImageLoaderWrapper loader, Context context, List<FullLensItem.LensPhoto> photos) {
		mLoader = loader;
		mContext = context;
		mPhotos = photos;
	}

	@Override
	public int getCount() {
		return mPhotos == null ? 0 : mPhotos.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotos.get(position);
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
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.photo_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.photo_item_image);
			holder.description = (TextView) view.findViewById(R.id.photo_item_description);
			holder.author = (TextView) view.findViewById(R.id.photo_item_author);
			holder.rating = (TextView) view.findViewById(R.id.photo_item_rating);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		FullLensItem.LensPhoto photo = mPhotos.get(position);
		mLoader.displayImage(photo.getFullPath(), holder.image);
		holder.description.setText(photo.getDescription());
		holder.author.setText(mContext.getString(R.string.photo_author) + " " + photo.getLogin());
		holder.rating.setText(mContext.getString(R.string.photo_rating) + " " + photo.getRating());
		return view;
	}

	class ViewHolder {
		ImageView image;
		TextView description;
		TextView author;
		TextView rating;
	}
}
