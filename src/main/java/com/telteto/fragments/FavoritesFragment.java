/*
 * Shows the favourites stored in a DBHelper in a ListView, and opens LensActivity with the tapped
 * item's id. The ImageLoaderWrapper comes in through the arguments Bundle and is written back into
 * instance state, so a recreated fragment gets it again. Each onResume starts a ReadingTask that
 * calls getFavorites on a background thread and passes the list back to showItems through a weak
 * reference. showItems then builds a fresh FavoritesAdapter. onPause detaches the adapter, so the
 * list is rebuilt from the database each time the fragment resumes.
 */
package com.telteto.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telteto.LensActivity;
import com.telteto.R;
import com.telteto.adapter.FavoritesAdapter;
import com.telteto.database.DBHelper;
import com.telteto.models.FavoritesItem;
import com.telteto.utils.ImageLoaderWrapper;

import java.lang.ref.WeakReference;
import java.util.List;

public class FavoritesFragment extends Fragment {
    public static final String ARG_LOADER = "loader";
    ImageLoaderWrapper loader;
    FavoritesAdapter adapter;
    ListView listView;
    DBHelper db;

    public static FavoritesFragment newInstance(ImageLoaderWrapper loader) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_LOADER, loader);
        FavoritesFragment f = new FavoritesFragment();
        f.setArguments(args);
        return f;
    }

    private void readBundle(Bundle bundle) {
        assert bundle != null;
        loader = bundle.getParcelable(ARG_LOADER);
    }

    private void saveBundle(Bundle bundle) {
        assert bundle != null;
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

        // Saved state takes priority, so after recreation the loader written by saveBundle is
        // used; the arguments are read only on first creation.
        if(savedInstanceState!=null)
         readBundle(savedInstanceState);
        else
            readBundle(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);

        listView = (ListView) view.findViewById(R.id.favorites_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                // The item comes from the list's current adapter, the one showItems last set, so
                // position indexes the same list that is on screen.
                FavoritesItem item = (FavoritesItem) adapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), LensActivity.class);
                intent.putExtra("id", item.getId());
                startActivity(intent);
            }
        });

        return view;
    }

    private void showItems(List<FavoritesItem> items) {
        // A task can finish while no view exists, and then its result is dropped.
        if (listView != null) {
            adapter = new FavoritesAdapter(getActivity(), items, loader,db);
            listView.setAdapter(adapter);
        }
    }

    public void updateFavorites() {
        Activity activity = getActivity();
        if (activity != null) {
            // Creates a helper when none is set, for example after onDetach has cleared it.
            if (db == null)
                db = new DBHelper(activity);
            ReadingTask task = new ReadingTask(getActivity(), db,this);
            task.execute();
        }
    }

    public void clearFavorites() {
        listView.setAdapter(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        db = new DBHelper(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        db = null;
    }

    static class ReadingTask extends AsyncTask<Void, Void, List<FavoritesItem>> {

        final Context ctx;
        /**
         * Held weakly so a pending task does not keep a finished fragment alive; onPostExecute
         * skips the update once the fragment is collected.
         */
        final WeakReference<FavoritesFragment> fragment;
        /**
         * The helper is captured here, so the background read still has one if onDetach later
         * clears the fragment's field.
         */
        final DBHelper db;

        public ReadingTask(Context ctx, DBHelper db, FavoritesFragment f) {
            this.ctx = ctx;
            this.fragment = new WeakReference<FavoritesFragment>(f);
            this.db = db;
        }

        @Override
        protected List<FavoritesItem> doInBackground(Void... params) {
            // Runs off the main thread; the result goes to onPostExecute on the main thread.
            return db.getFavorites();
        }

        @Override
        protected void onPostExecute(List<FavoritesItem> favoritesItems) {
            FavoritesFragment f = fragment.get();
            if (f != null) {
                f.showItems(favoritesItems);
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        updateFavorites();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the adapter here pairs with the reload in onResume, so the favourites are read
        // again on every return.
        listView.setAdapter(null);
    }
}
