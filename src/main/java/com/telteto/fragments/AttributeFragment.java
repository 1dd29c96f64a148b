/*
 * Shows a lens's name and a list of its characteristics. The list's header holds a large image
 * above a horizontal strip of picture previews. Tapping a preview loads that picture's full-size
 * URL into the large image and remembers its position. Tapping the large image opens
 * PhotoPreviewActivity with that position and all full-size URLs. The lens item and image loader
 * come from the arguments set by newInstance, or from saved state after recreation.
 */
package com.telteto.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telteto.PhotoPreviewActivity;
import com.telteto.R;
import com.telteto.adapter.AttributeAdapter;
import com.telteto.models.FullLensItem;
import com.telteto.utils.ImageLoaderWrapper;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public class AttributeFragment extends Fragment {

	public static final String ARG_LOADER = "loader";
	public static final String ARG_ITEM = "item";
	private FullLensItem mItem;
	private ImageView imageView;
	private ImageLoaderWrapper loader;
	/**
	 * Scaled density of the display, used to turn the 96 and 6 unit sizes of preview cells into
	 * pixels.
	 */
	private float scale;
	
	/**
	 * Full-size URLs in picture order, built once by createPictureUrls and reused afterwards.
	 */
	private ArrayList<String> mPictureUrls;
	/**
	 * Index of the picture shown in the large image, sent to the preview activity.
	 */
	private int mPos;

	public static AttributeFragment newInstance(ImageLoaderWrapper loader, FullLensItem item) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_LOADER, loader);
		args.putParcelable(ARG_ITEM, item);
		AttributeFragment f = new AttributeFragment();
		f.setArguments(args);
		return f;
	}
	
	private void readBundle(Bundle bundle) {
		loader = bundle.getParcelable(ARG_LOADER);
		mItem = bundle.getParcelable(ARG_ITEM);
	}
	
	private void saveBundle(Bundle bundle) {
		bundle.putParcelable(ARG_ITEM, mItem);
		bundle.putParcelable(ARG_LOADER, loader);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveBundle(outState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes precedence over the arguments, so the values written by
		// onSaveInstanceState are used after recreation.
		if (savedInstanceState != null) {
			readBundle(savedInstanceState);
		} 
		else {
			readBundle(getArguments());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_item, container, false);
		
		TextView title = (TextView)rootView.findViewById(R.id.tv_item_title);
		title.setText(mItem.getName());
		ListView attributeList = (ListView)rootView.findViewById(R.id.lv_attribute_lens);
		
		LinearLayout headerLayout = (LinearLayout)inflater.inflate(R.layout.header_attribute_lens, null, false);
		// The header is added before setAdapter, which older Android versions require for ListView
		// headers.
		attributeList.addHeaderView(headerLayout);
		attributeList.setAdapter(new AttributeAdapter(getActivity(), mItem.getCharacteristics()));	
		
		HListView listView = (HListView)headerLayout.findViewById(R.id.hlv_gallery);
		imageView = (ImageView)headerLayout.findViewById(R.id.imageView);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PhotoPreviewActivity.class);
				intent.putExtra("pos", mPos);
				intent.putStringArrayListExtra("urls", createPictureUrls());
				startActivity(intent);
			}
		});
		
		// The view starts on the first picture; a lens without pictures shows none.
		mPos = 0;
		if (!mItem.getPictures().isEmpty()) {
			String imgUrl = createPictureUrls().get(0);
			loader.displayImage(imgUrl, imageView);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPos = position;
				// Preview positions match full-size URL positions because both come from
				// getPictures in the same order.
				String url = createPictureUrls().get(position);
				loader.displayImage(url, imageView);
			}
		});
		
        DisplayMetrics m = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(m);
        scale = m.scaledDensity;
		
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {		
				// The strip has one cell per picture; with no pictures it is empty.
				return mItem.getPictures().size();
			}
			
			@Override
			public Object getItem(int position) {
				return position;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView temp = new ImageView(getActivity());
				temp.setImageResource(R.drawable.ic_launcher);
				temp.setScaleType(ImageView.ScaleType.FIT_CENTER);
				temp.setBackgroundColor(getResources().getColor(R.color.gray));
				// With a scale of 2.0, each cell is 192 by 192 pixels with 12 pixels of padding.
				// The launcher icon is set before the loader is asked for the preview image.
				temp.setPadding((int)(6 * scale),(int)(6 * scale),(int)(6 * scale),(int)(6 * scale));
				
				temp.setLayoutParams(new AbsHListView.LayoutParams((int)(96 * scale), (int)(96 * scale)));
				loader.displayImage(mItem.getPictures().get(position).getPreviewPath(), temp);
				
				return temp;
			}
		});
		
		return rootView;
	}
	
	/**
	 * Builds the full-size URL list on first call. It is not rebuilt if the item's pictures change
	 * later.
	 */
	private ArrayList<String>	createPictureUrls(){
		if (mPictureUrls == null){
			mPictureUrls = new ArrayList<String>();
			for (FullLensItem.PicturePreview p : mItem.getPictures())
				mPictureUrls.add(p.getFullPath());
		}
		return mPictureUrls;
	}
}
