/*
 * Shows the paged results of a parameter search in a list, while ListBaseGridFragment drives
 * loading through the overridden hooks. setOptions stores new search options and reloads.
 * sendRequest then asks the server for a page with those options, createBaseAdapter wraps the
 * results in a ParamSearchAdapter, and showTextMessage shows or hides the "nothing found" text.
 */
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
import com.telteto.adapter.ParamSearchAdapter;
import com.telteto.models.ParamSearchLensItem;
import com.telteto.models.ParamSearchOptions;
import com.telteto.models.ServerLoader;

import java.util.List;

public class ParamSearchResultFragment extends ListBaseGridFragment<ParamSearchLensItem> {

    ListView grid;
    TextView mMsg;
    ParamSearchOptions opt;

    public static ParamSearchResultFragment newInstance() {
        return new ParamSearchResultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lenses_search_result, container, false);
        grid = (ListView) view.findViewById(R.id.lenses_search_param_result_view);
        mMsg = (TextView) view.findViewById(R.id.lenses_search_param_nothing_found);
        setLoadingView(view.findViewById(R.id.lenses_search_param_loading));
        return view;
    }

    /**
     * Reloads when the options differ, and also whenever either the stored or the new options are
     * null; only two equal non-null option sets skip the reload.
     */
    public void setOptions(ParamSearchOptions opt) {
        if (this.opt == null || opt == null || !this.opt.equals(opt)) {
            this.opt = opt;
            reloadItems();
        }
    }

    @Override
    protected AbsListView getListView() {
        return grid;
    }

    @Override
    protected AsyncTask sendRequest(ServerLoader.ResponseListListener<ParamSearchLensItem> response,
                                    int page, int count) {
        // With no options set there is nothing to query, so no task is started and null is
        // returned.
        return opt == null ? null : getServer().loadParamSearch(response, opt, page, count);
    }

    @Override
    protected BaseAdapter createBaseAdapter(List<ParamSearchLensItem> items) {
        return new ParamSearchAdapter(getActivity(), items, getLoader());
    }

    @Override
    protected void showTextMessage(String msg) {
        // A null message hides the text view; any other message replaces its text and makes it
        // visible.
        if (msg != null) {
            mMsg.setText(msg);
            mMsg.setVisibility(View.VISIBLE);
        } else {
            mMsg.setVisibility(View.GONE);
        }
    }
}
