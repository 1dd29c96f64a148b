/*
 * Shows the reviews of one lens together with its name, image and review count. The image loader
 * and lens item arrive as parcelable arguments from newInstance. onSaveInstanceState saves them
 * again and onCreate restores them, preferring saved state. onCreateView then builds the views
 * from that item's review list.
 */
package com.telteto.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telteto.R;
import com.telteto.adapter.ReviewsAdapter;
import com.telteto.models.FullLensItem;
import com.telteto.utils.ImageLoaderWrapper;

public class ReviewsFragment extends Fragment {
    public static final String ARG_LOADER = "loader";
    public static final String ARG_ITEM = "item";

    private ListView listView;
    private ImageView image;
    private TextView title;
    private TextView countReviews;

    private ImageLoaderWrapper loader;

    private FullLensItem mItem;

    public static ReviewsFragment newInstance(ImageLoaderWrapper loader, FullLensItem item) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_LOADER, loader);
        args.putParcelable(ARG_ITEM, item);
        ReviewsFragment f = new ReviewsFragment();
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

        // Saved state takes precedence over the factory arguments; both bundles use the same two
        // keys, so either source fills loader and mItem.
        if (savedInstanceState != null) {
            readBundle(savedInstanceState);
        } else {
            readBundle(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout and view ids as PhotosFragment; only the adapter and the count
        // label differ.
        View rootView = inflater.inflate(R.layout.fragment_item_reviews, container, false);
        title = (TextView) rootView.findViewById(R.id.textView);
        countReviews = (TextView) rootView.findViewById(R.id.textView2);
        image = (ImageView) rootView.findViewById(R.id.imageView);
        listView = (ListView) rootView.findViewById(R.id.listView);
        // getRecalls is called again for the count below, so the list and the count both come from
        // the item's review list.
        listView.setAdapter(new ReviewsAdapter(getActivity(), mItem.getRecalls()));
        title.setText(mItem.getName());
        loader.displayImage(mItem.getImageUrl(), image);
        countReviews.setText(getString(R.string.lens_review_count) +
                String.valueOf(mItem.getRecalls().size()));
        return rootView;
    }
}
