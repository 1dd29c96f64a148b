/*
 * Shows the photo list of one lens together with its name, image and photo count, and opens
 * PhotoPreviewActivity for a tapped photo. The image loader and lens item arrive as parcelable
 * arguments from newInstance. onSaveInstanceState saves them again and onCreate reads them back,
 * preferring saved state over the original arguments. onCreateView fills the views from that item,
 * and a click builds the list of full photo paths before starting the preview at the tapped
 * position.
 */
package com.telteto.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telteto.PhotoPreviewActivity;
import com.telteto.R;
import com.telteto.adapter.PhotosAdapter;
import com.telteto.models.FullLensItem;
import com.telteto.utils.ImageLoaderWrapper;

import java.util.ArrayList;
import java.util.List;

public class PhotosFragment extends Fragment {
    public static final String ARG_LOADER = "loader";
    public static final String ARG_ITEM = "item";

    private List<FullLensItem.LensPhoto> mLensPhotos;
    private ArrayList<String> mLensUrls;

    private ListView listView;
    private ImageView image;
    private TextView title;
    private TextView countPhotos;

    private ImageLoaderWrapper loader;

    private FullLensItem mItem;

    public static PhotosFragment newInstance(ImageLoaderWrapper loader, FullLensItem item) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_LOADER, loader);
        args.putParcelable(ARG_ITEM, item);
        PhotosFragment f = new PhotosFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Both values are read by the same keys that newInstance and saveBundle write; a bundle
     * missing a key leaves the matching field null.
     */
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

        // Saved state wins when it is present, so after recreation the fields come from what
        // saveBundle wrote rather than from the factory arguments.
        if (savedInstanceState != null) {
            readBundle(savedInstanceState);
        } else {
            readBundle(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_item_reviews, container, false);

        title = (TextView) rootView.findViewById(R.id.textView);
        countPhotos = (TextView) rootView.findViewById(R.id.textView2);

        image = (ImageView) rootView.findViewById(R.id.imageView);
        listView = (ListView) rootView.findViewById(R.id.listView);
        // getLensPhotos fills mLensPhotos here, before any click can happen, and createPictureUrls
        // relies on this when it iterates that list.
        listView.setAdapter(new PhotosAdapter(loader, getActivity(), getLensPhotos()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PhotoPreviewActivity.class);
                // The preview receives the tapped position under "pos" and the ordered URL list
                // under "urls", so position n refers to the n-th photo's full path.
                intent.putExtra("pos", position);
                intent.putStringArrayListExtra("urls", createPictureUrls());
                startActivity(intent);
            }
        });
        title.setText(mItem.getName());
        loader.displayImage(mItem.getImageUrl(), image);
        // The count is appended directly to the label text; for example, an item with three photos
        // shows the label followed by "3".
        countPhotos.setText(getString(R.string.lens_photo_test_photos_count) +
                String.valueOf(mItem.getPhotos().size()));

        return rootView;
    }

    /**
     * Builds the URL list once from mLensPhotos in list order, then returns the same cached list
     * on later clicks.
     */
    private ArrayList<String> createPictureUrls() {
        if (mLensUrls == null) {
            mLensUrls = new ArrayList<String>();
            for (FullLensItem.LensPhoto p : mLensPhotos) {
                mLensUrls.add(p.getFullPath());
            }
        }
        return  mLensUrls;
    }

    /**
     * Caches the item's photo list on first use, so the adapter and createPictureUrls work from
     * the same list.
     */
    private List<FullLensItem.LensPhoto> getLensPhotos() {
        if (mLensPhotos == null) {
            mLensPhotos = mItem.getPhotos();
        }
        return mLensPhotos;
    }
}
