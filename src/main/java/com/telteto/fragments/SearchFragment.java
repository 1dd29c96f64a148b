package com.telteto.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telteto.R;
import com.telteto.adapter.TopAdapter;
import com.telteto.models.SearchLensItem;
import com.telteto.models.ServerLoader;

import java.util.List;

/**
 * Paged results of the text search from the action bar.
 */
public class SearchFragment extends ListBaseGridFragment<SearchLensItem> {
    public static final String ARG_QUERY = "query";

    private ListView grid;
    private TextView mMsg;
    private String mQuery;

    public static SearchFragment newInstance(String query) {
        Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);
        SearchFragment f = new SearchFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQuery = getArguments().getString(ARG_QUERY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        grid = (ListView) view.findViewById(R.id.searchFragmentItems);
        mMsg = (TextView) view.findViewById(R.id.searchNothingFound);
        setLoadingView(view.findViewById(R.id.searchLayoutLoading));
        return view;
    }

    /**
     * Reloads the results from the first page for a new query.
     */
    public void update(String query) {
        mQuery = query;
        reloadItems();
    }

    @Override
    protected AsyncTask sendRequest(ServerLoader.ResponseListListener<SearchLensItem> response, int page, int count) {
        return getServer().loadPageSearch(response, mQuery, page, count);
    }

    @Override
    protected BaseAdapter createBaseAdapter(List<SearchLensItem> items) {
        return new TopAdapter<SearchLensItem>(getActivity(), items, getLoader());
    }

    @Override
    protected AbsListView getListView() {
        return grid;
    }

    @Override
    protected void showTextMessage(String msg) {
        if (msg != null) {
            mMsg.setText(msg);
            mMsg.setVisibility(View.VISIBLE);
        } else {
            mMsg.setVisibility(View.GONE);
        }
    }
}
