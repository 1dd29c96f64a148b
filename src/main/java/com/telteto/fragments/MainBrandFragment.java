/*
 * Main-lenses variant of TopBrandFragment: each page request goes to the server's
 * loadPageMainLenses, filtered by the selected brand and lens type.
 */
package com.telteto.fragments;

import android.os.AsyncTask;

import com.telteto.models.ServerLoader;
import com.telteto.models.TopLensItem;

public class MainBrandFragment extends TopBrandFragment {

    public static MainBrandFragment newInstance() {
        return new MainBrandFragment();
    }


    @Override
    protected AsyncTask sendRequest(ServerLoader.ResponseListListener<TopLensItem> response, int page, int count) {
        return getServer().loadPageMainLenses(response, page, count, getSelectedBrandId(), getSelectedLensTypeId());
    }
}
