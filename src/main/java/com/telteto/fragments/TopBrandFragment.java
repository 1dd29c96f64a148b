/*
 * Lists top lenses filtered by a brand spinner and a lens-type spinner, fetching pages from the
 * server through the shared list-fragment base. Each spinner listener maps the chosen row to a key
 * through its group, stores it and calls reloadItems. sendRequest then passes both stored keys
 * with the requested page and count. The spinner adapters are built once from server parameters in
 * onServerInitialization, which onAttach also calls, and only after the activity is attached and
 * the server reports itself initialized.
 */
package com.telteto.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telteto.R;
import com.telteto.adapter.TextGroupAdapter;
import com.telteto.adapter.TopAdapter;
import com.telteto.helpers.MapGroup;
import com.telteto.models.ServerLoader;
import com.telteto.models.TopLensItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment show list of * Top lenses *
 * <p/>
 * Use the {@link TopBrandFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class  TopBrandFragment extends ListBaseGridFragment<TopLensItem>
{
    private ListView mGrid;
    private TextView mMsg;
    private Spinner mBrandSpinner;
    private TextGroupAdapter mBrandsAdapter;
    private Spinner mLensSpinner;
    private TextGroupAdapter mLensAdapter;
    /**
     * Brand key last chosen; it stays null until a brand row is picked and is passed to the server
     * as is.
     */
    private Integer mBrandSelected;
    /**
     * Lens type key last chosen; picking the "all" row sets it to null, because that row is keyed
     * by null.
     */
    private String mLensSelected;

    /**
     * Use this factory method to create a new instance.
     *
     * @return A new instance of fragment TopBrandFragment.
     */
    public static TopBrandFragment newInstance()
    {
        return new TopBrandFragment();
    }

    @Override
    protected AsyncTask sendRequest( ServerLoader.ResponseListListener<TopLensItem> response, int page, int count )
    {
        // Both filters go with every page request, so a change made through reloadItems applies to
        // each page fetched afterwards.
        return getServer().loadPageBrandLenses( response, page, count, mBrandSelected, mLensSelected );
    }

    public TopBrandFragment()
    {
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setHasOptionsMenu( true );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View rootView = inflater.inflate( R.layout.fragment_brand, container, false );

        mGrid = (ListView) rootView.findViewById( R.id.brandFragmentItems );
        assert mGrid != null;

        mMsg = (TextView) rootView.findViewById( R.id.brandNothingFound );
        mBrandSpinner = (Spinner) rootView.findViewById( R.id.brandFragmentBrandList );
        mBrandSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
            {
                TextGroupAdapter adapter = (TextGroupAdapter) parent.getAdapter();
                // getGroup finds the group holding this absolute spinner position. Header rows are
                // skipped, so picking a group title leaves the filter unchanged.
                // getKeyFromAbsolute turns the same position into that group's key.
                MapGroup<Integer> g = (MapGroup) adapter.getGroup( position );
                if( g != null && !g.isHeader( position ) )
                    onBrandSelected( g.getKeyFromAbsolute( position ) );
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent )
            {

            }
        } );

        mLensSpinner = (Spinner) rootView.findViewById( R.id.brandFragmentLensList );
        mLensSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
            {
                TextGroupAdapter adapter = (TextGroupAdapter) parent.getAdapter();
                // Same mapping as the brand spinner, with String keys for lens types.
                MapGroup<String> g = (MapGroup) adapter.getGroup( position );
                if( g != null && !g.isHeader( position ) )
                    onLensSelected( g.getKeyFromAbsolute( position ) );
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent )
            {

            }
        } );

        setLoadingView( rootView.findViewById( R.id.brandLayoutLoading ) );

        return rootView;
    }

    @Override
    public void onServerInitialization()
    {
        super.onServerInitialization();
        // getString and the adapter constructors need an attached activity, and the maps come from
        // server parameters, so nothing is built until both conditions hold.
        if( getActivity() != null && mServer.isInitialized() )
        {
            // Built only once, so later calls reuse the same adapter instead of rebuilding the
            // rows.
            if( mBrandsAdapter == null )
            {
                mBrandsAdapter = new TextGroupAdapter( getActivity() );
                // The "all" entry comes first as a group with no header, followed by popular and
                // other brands, each under a titled header.
                mBrandsAdapter.addGroup(
                        new MapGroup( getString( R.string.lenses_search_brand_text_all ), null ) );
                mBrandsAdapter.addGroup(
                        new MapGroup( mServer.getParams().getBrandPopularMap(),
                                      getString( R.string.lenses_brands_group_popular ) ) );
                mBrandsAdapter.addGroup(
                        new MapGroup( mServer.getParams().getBrandOtherMap(),
                                      getString( R.string.lenses_brands_group_other ) ) );
            }

            if( mLensAdapter == null )
            {
                mLensAdapter = new TextGroupAdapter( getActivity() );
                // LinkedHashMap keeps insertion order and allows a null key, so the "all" entry
                // keyed by null leads the first set of lens types in one group without a header.
                Map<String, String> nogroup = new LinkedHashMap<>();
                nogroup.put( null, getString( R.string.lenses_typelenses_all ) );
                nogroup.putAll( mServer.getParams().getTypeLenses1() );
                mLensAdapter.addGroup( new MapGroup( nogroup, null, false ) );

                // The second and third lens-type sets follow, each under a dashed header that
                // serves as a separator.
                mLensAdapter.addGroup(
                        new MapGroup( mServer.getParams().getTypeLenses2(), "---------", false ) );
                mLensAdapter.addGroup(
                        new MapGroup( mServer.getParams().getTypeLenses3(), "---------", false ) );
            }

            // When called from onAttach, which runs before onCreateView, the spinners are still
            // null, so these checks skip them.
            if( mBrandSpinner != null )
            {
                mBrandSpinner.setEnabled( true );
                // setAdapter resets a spinner's selection, so it is called again only when the
                // adapter differs.
                if( mBrandSpinner.getAdapter() != mBrandsAdapter )
                    mBrandSpinner.setAdapter( mBrandsAdapter );
            }

            if( mLensSpinner != null )
            {
                mLensSpinner.setEnabled( true );
                if( mLensSpinner.getAdapter() != mLensAdapter )
                    mLensSpinner.setAdapter( mLensAdapter );
            }
        }
    }

    @Override
    public void onAttach( Activity activity )
    {
        super.onAttach( activity );
        // Fills the adapters as soon as the fragment attaches if the server is already
        // initialized.
        onServerInitialization();
    }

    void onBrandSelected( Integer id )
    {
        mBrandSelected = id;
        reloadItems();
    }

    void onLensSelected( String id )
    {
        mLensSelected = id;
        reloadItems();
    }

    public Integer getSelectedBrandId()
    {
        return mBrandSelected;
    }

    public String getSelectedLensTypeId()
    {
        return mLensSelected;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
    }

    @Override
    protected AbsListView getListView()
    {
        return mGrid;
    }

    @Override
    protected BaseAdapter createBaseAdapter( List<TopLensItem> items )
    {
        return new TopAdapter( getActivity(), items, getLoader() );
    }

    @Override
    protected void showTextMessage( String msg )
    {
        if( msg != null )
        {
            // A non-null message is shown; null hides the view with GONE, so it takes no layout
            // space.
            mMsg.setText( msg );
            mMsg.setVisibility( View.VISIBLE );
        }
        else
            mMsg.setVisibility( View.GONE );
    }
}
