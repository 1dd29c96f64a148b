/*
 * Lists top lenses filtered by a system spinner and a lens-type spinner, paging results from the
 * server through the shared list-fragment base. Choosing a non-header row in either spinner stores
 * that row's key and calls reloadItems, and sendRequest sends both keys with each page and count.
 * onServerInitialization, also run from onAttach, builds each spinner adapter once from the server
 * parameters and attaches it only after the activity is present and the server is initialized.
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
 * Use the {@link TopSystemFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TopSystemFragment extends ListBaseGridFragment<TopLensItem>
{
    private ListView grid;
    private TextView mMsg;

    private Spinner mSystemSpinner,
                    mLensSpinner;

    private TextGroupAdapter mSystemAdapter,
                             mLensAdapter;

    /**
     * System key last chosen; it is null until a system row is picked and is sent to the server
     * unchanged.
     */
    private Integer  mSystemSelected;
    /**
     * Lens type key last chosen; it becomes null again when the "all" row, keyed by null, is
     * picked.
     */
    private String   mLensSelected;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment TopSystemFragment.
     */
    public static TopSystemFragment newInstance()
    {
        return new TopSystemFragment();
    }

    @Override
    protected AsyncTask sendRequest( ServerLoader.ResponseListListener<TopLensItem> response, int page, int count )
    {
        // Each page request carries both current filters, so pages fetched after a selection use
        // the new keys.
        return getServer().loadPageSystemLenses( response, page, count, mSystemSelected, mLensSelected );
    }

    public TopSystemFragment()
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
        View rootView = inflater.inflate( R.layout.fragment_system, container, false );

        grid = (ListView) rootView.findViewById( R.id.systemFragmentItems );
        mMsg = (TextView) rootView.findViewById( R.id.systemNothingFound );
        mSystemSpinner = (Spinner) rootView.findViewById( R.id.systemFragmentSystemList );
        mSystemSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
            {
                TextGroupAdapter adapter = (TextGroupAdapter) parent.getAdapter();
                // The group is looked up by absolute spinner position, and header rows are ignored
                // so a group title never changes the filter. getKeyFromAbsolute converts that
                // position into the group's Integer key.
                MapGroup<Integer> g = (MapGroup) adapter.getGroup( position );
                if( g != null && !g.isHeader( position ) )
                    onSystemSelected( g.getKeyFromAbsolute( position ) );
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent )
            {

            }
        } );

        mLensSpinner = (Spinner) rootView.findViewById( R.id.systemFragmentLensList );
        mLensSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
            {
                TextGroupAdapter adapter = (TextGroupAdapter) parent.getAdapter();
                // Mirrors the system listener, with String keys for lens types.
                MapGroup<String> g = (MapGroup) adapter.getGroup( position );
                if( g != null && !g.isHeader( position ) )
                    onLensSelected( g.getKeyFromAbsolute( position ) );
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent )
            {

            }
        } );

        setLoadingView( rootView.findViewById( R.id.systemLayoutLoading ) );

        return rootView;
    }

    @Override
    public void onServerInitialization()
    {
        super.onServerInitialization();

        // An attached activity is needed for getString and the adapters, and the system and lens
        // maps exist only once the server is initialized.
        if( getActivity() != null && mServer.isInitialized() )
        {
            // Created once and reused on later calls.
            if( mSystemAdapter == null )
            {
                mSystemAdapter = new TextGroupAdapter( getActivity() );
                // The "all" entry has no header and comes first, ahead of the popular and other
                // systems, each with its own header.
                mSystemAdapter.addGroup(
                        new MapGroup( getString( R.string.lenses_search_system_text_all ), null ) );
                mSystemAdapter.addGroup(
                        new MapGroup( mServer.getParams().getSystemPopularMap(),
                                      getString( R.string.lenses_systems_group_popular ) ) );
                mSystemAdapter.addGroup(
                        new MapGroup( mServer.getParams().getSystemsOtherMap(),
                                      getString( R.string.lenses_systems_group_other ) ) );
            }

            if( mLensAdapter == null )
            {
                mLensAdapter = new TextGroupAdapter( getActivity() );
                // Insertion order is kept and a null key is allowed, so the null-keyed "all" entry
                // heads the first lens-type set in one headerless group.
                Map<String, String> nogroup = new LinkedHashMap<>();
                nogroup.put( null, getString( R.string.lenses_typelenses_all ) );
                nogroup.putAll( mServer.getParams().getTypeLenses1() );
                mLensAdapter.addGroup( new MapGroup( nogroup, null, false ) );

                // The remaining two lens-type sets each sit under a dashed separator header.
                mLensAdapter.addGroup( new MapGroup( mServer.getParams().getTypeLenses2(), "---------", false ) );
                mLensAdapter.addGroup( new MapGroup( mServer.getParams().getTypeLenses3(), "---------", false ) );
            }

            // The spinners are still null when this runs from onAttach, before onCreateView, so
            // they are skipped until the views exist.
            if( mSystemSpinner != null )
            {
                mSystemSpinner.setEnabled( true );
                // Re-setting the same adapter would reset the spinner's selection, so it is set
                // only when it differs.
                if( mSystemSpinner.getAdapter() != mSystemAdapter )
                    mSystemSpinner.setAdapter( mSystemAdapter );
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
        // Lets the adapters be built at attach time when the server is already initialized.
        onServerInitialization();
    }

    void onSystemSelected( Integer id )
    {
        mSystemSelected = id;
        reloadItems();
    }

    void onLensSelected( String id )
    {
        mLensSelected = id;
        reloadItems();
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
    }

    @Override
    protected AbsListView getListView()
    {
        return grid;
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
            // A non-null message is shown; null hides the view with GONE so it leaves no gap.
            mMsg.setText( msg );
            mMsg.setVisibility( View.VISIBLE );
        }
        else
            mMsg.setVisibility( View.GONE );
    }
}
