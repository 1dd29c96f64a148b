/*
 * Base class for screens that page lens items from a Server into an AbsListView. Subclasses supply
 * the request, the adapter, the list view and the text display. Loading starts when the server
 * reports that initialization is complete, or at once when there is no server. Each createTask
 * asks for the current page of 30 items, keeps the task weakly and advances the page.
 * ResponseListener passes each result to addItems, which accepts it only from the last saved task.
 * Scrolling near the end asks for further pages until the requested count reaches the reported
 * total, and an error clears everything.
 */
package com.telteto.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.telteto.LensActivity;
import com.telteto.R;
import com.telteto.helpers.MessageHelper;
import com.telteto.models.ILensID;
import com.telteto.models.Lens;
import com.telteto.models.Server;
import com.telteto.models.ServerFactory;
import com.telteto.models.ServerLoader;
import com.telteto.utils.ImageLoaderWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ListBaseGridFragment<E extends ILensID> extends Fragment {

    /**
     * Page size sent with each request; multiplied by page it gives how many items have been
     * requested so far.
     */
    private static final int COUNT_OF_PAGE = 30;

    /**
     * Only the most recent request is tracked; results from any other task are rejected by
     * isValidTask.
     */
    WeakReference<AsyncTask> mTask;
    List<E> mItems;
    ImageLoaderWrapper mImageLoader;
    private BaseAdapter adapter;
    private View loadingView;

    private AbsListView.OnScrollListener gridScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // A visibleItemCount of 0 happens before the list has laid out, so no page is
            // requested then.
            if (!isTaskLoading() && taskHasMoreResults() && visibleItemCount != 0) {
                // Example: firstVisibleItem 20 and visibleItemCount 6 give lastItem 26; with
                // totalItemCount 30, 26 >= 25, so the next page is loaded.
                int lastItem = firstVisibleItem + visibleItemCount;
                // Set a threshold of 5 items before the end
                if (lastItem >= (totalItemCount - 5)) {
                    loadMoreResults();
                }
            }
        }

    };

    private int page = 0;
    private int mCountTotal = 0;
    Server mServer;

    private boolean taskHasMoreResults() {
        Log.i(getClass().getName(), "items loaded=" + String.valueOf(page * COUNT_OF_PAGE) + " all=" + String.valueOf(mCountTotal));
        // page counts requests already sent. With a total of 75: after one page 30 < 75 is true,
        // after three pages 90 < 75 is false. Before the first response the total is 0, so no more
        // pages are reported.
        return page * COUNT_OF_PAGE < mCountTotal;
    }

    private boolean isTaskLoading() {
        if (mTask != null) {
            AsyncTask task = mTask.get();
            // A task that has been garbage collected counts as not loading.
            return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
        } else {
            return false;
        }
    }

    protected boolean isValidTask(AsyncTask task) {
        if (task != null) {
            // The check is by identity, so results from a cancelled or replaced task are ignored.
            AsyncTask thisTask = mTask.get();
            return thisTask == task;
        } else {
            return false;
        }
    }

    public E getItem(int pos) {
        return mItems.get(pos);
    }


    public Server getServer() {
        return mServer;
    }

    public ImageLoaderWrapper getLoader() {
        return mImageLoader;
    }

    public void startLoading() {
        // Cancels any running task and clears the view before the hook and the first request, so
        // stale items never mix with the new ones.
        resetItems();
        onServerInitialization();
        getListView().setOnScrollListener(gridScrollListener);
        createTask();
    }

    public void reloadItems() {
        page=0;
        resetItems();
        createTask();
    }

    public void onServerInitialization() {

    }

    public ListBaseGridFragment() {
        // The server is set here so that createImageLoaderWrapper can read its prefix in onCreate.
        mServer = ServerFactory.getDefaultServer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoader = createImageLoaderWrapper();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With a server, loading waits for its initialization; InitializationComplete then calls
        // startLoading.
        if (mServer != null) {
            mServer.addInitializationListener(new InitializationComplete<>(this));
        } else {
            startLoading();
        }

        AbsListView listview = getListView();
        createHandleForItem(listview);

        showTextMessage(null);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null on first show or after clearView; showItems builds it once items
        // exist.
        if (adapter == null) {
            showItems();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the pending request so it cannot deliver into a destroyed fragment.
        cancelTask();
        super.onDestroy();
    }

    public void addItems(AsyncTask task, Lens<E> lens) {
        if (isValidTask(task)) {
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            // Pages are appended in the order they arrive, and getItem relies on positions in this
            // list when an item is clicked.
            mItems.addAll(lens.items);
            // A count of 0 leaves the earlier total in place, so a page without a count does not
            // stop paging.
            if (lens.count != 0)
                mCountTotal = lens.count;

            showNothingFoundMsg(mCountTotal == 0);

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // When not resumed, the adapter is built later by onResume.
            if (isResumed()) {
                showItems();
            }

            stopLoadingAnimation();
        }
    }

    private void showItems() {
        if (mItems == null) {
            Log.w(ListBaseGridFragment.class.getName(), "items is null");
            return;
        }

        // The adapter is built over mItems itself, so later addAll plus notifyDataSetChanged
        // update it without building a new one.
        if (adapter == null) {
            adapter = createBaseAdapter(mItems);
            AbsListView grid = getListView();
            if (adapter != null && grid != null) {
                grid.setAdapter(adapter);
            } else {
                Log.w(getClass().getName(), "adapter or grid is null");
            }
        }

    }

    // save task in weak reference
    protected void saveTask(AsyncTask task) {
        // A null task leaves the previous reference in place.
        if (task != null)
            mTask = new WeakReference<>(task);
    }

    protected void cancelTask() {
        try {
            Log.i(getClass().getName(), "cancel all tasks");
            // Any failure here, such as no task having been saved yet, is swallowed.
            mTask.get().cancel(true);
            mTask.clear();
        } catch (Exception err) {
            //silence
        }
    }

    protected void resetItems() {
        Log.i(getClass().getName(), "reset all tasks");
        page = 0;
        cancelTask();
        mCountTotal = 0;
        if (mItems != null)
            mItems.clear();
        // Dropping the adapter makes the next showItems build a new one over the cleared list.
        clearView();
    }

    protected void createHandleForItem(AbsListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LensActivity.class);
                intent.putExtra("id", getItem(position).getId());
                startActivity(intent);
            }
        });
    }

    protected ResponseListener<E> createRequestListener() {
        return new ResponseListener<>(this);
    }

    protected ImageLoaderWrapper createImageLoaderWrapper() {
        // With no server there is no image loader, and the result is null.
        return mServer != null ? new ImageLoaderWrapper(mServer.getPrefix()) : null;
    }

    protected void startLoadingAnimation() {
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
    }

    protected void stopLoadingAnimation() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    /**
     * Must start the request for the given page index and count, and return its task, which is
     * used to match results.
     */
    protected abstract AsyncTask sendRequest(ServerLoader.ResponseListListener<E> response, int page, int count);

    protected abstract BaseAdapter createBaseAdapter(List<E> items);

    protected abstract AbsListView getListView();

    protected abstract void showTextMessage(String text);

    protected void createTask() {
        Log.i(getClass().getName(), "creating task; page=" + String.valueOf(page));
        ResponseListener<E> listener = createRequestListener();
        // The listener gets its task after sendRequest returns; addItems compares that task with
        // the saved one.
        AsyncTask task = sendRequest(listener, page, COUNT_OF_PAGE);
        listener.task = task;
        saveTask(task);
        // The page counter advances when a request is sent, not when it succeeds; resetItems sets
        // it back to 0.
        page++;
        startLoadingAnimation();
    }

    protected void clearView() {
        AbsListView view = getListView();
        // Only detaches when an adapter is set; otherwise the view is left as it is.
        if (adapter != null && view != null) {
            adapter = null;
            view.setAdapter(null);
        }
    }

    protected void loadMoreResults() {
        createTask();
    }

    protected void showNothingFoundMsg(boolean show) {
        if (show) {
            showTextMessage(getString(R.string.lenses_nothing_found));
        } else {
            showTextMessage(null);
        }

    }

    protected void onError(Exception e) {
        MessageHelper.showToastError(getActivity(), e);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("lens:", "onActivityResult " + requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void setLoadingView(View v) {
        loadingView = v;
    }

    protected static class ResponseListener<E extends ILensID> implements ServerLoader.ResponseListListener<E> {

        WeakReference<ListBaseGridFragment<E>> parentFragment;
        /**
         * Set by createTask after construction and passed to addItems for validation.
         */
        AsyncTask task;

        public ResponseListener(ListBaseGridFragment<E> fragment) {
            this.parentFragment = new WeakReference<>(fragment);
        }

        @Override
        public void downloaded(Lens<E> item) {
            ListBaseGridFragment<E> fragment = parentFragment.get();

            if (fragment != null) {
                fragment.addItems(task, item);
            }

        }

        @Override
        public void error(Exception e) {
            ListBaseGridFragment fragment = parentFragment.get();

            if (fragment != null) {
                MessageHelper.showToastError(fragment.getActivity(), e);
                // On failure the items, the page counter and the total are cleared and the running
                // task is cancelled.
                fragment.resetItems();
                fragment.stopLoadingAnimation();
            }

        }
    }

    static class InitializationComplete<E extends ILensID> implements Server.InitializationCompletedListener {
        final WeakReference<ListBaseGridFragment<E>> mFragment;

        public InitializationComplete(ListBaseGridFragment<E> fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void completed() {
            ListBaseGridFragment<E> fragment = mFragment.get();
            if (fragment != null) {
                // Server initialization is complete, so loading can start.
                fragment.startLoading();
            }
        }

        @Override
        public void error(Exception ex) {
            ListBaseGridFragment<E> fragment = mFragment.get();
            if (fragment != null) {
                fragment.onError(ex);
            }
        }
    }


}
