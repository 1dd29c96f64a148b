/*
 * Shows one lens with its name, image and count of similar lenses, and lists those similar lenses
 * through the shared list-fragment base without contacting the server. The item travels in the
 * arguments bundle from newInstance and is read in onCreate. onSaveInstanceState writes it back,
 * so a recreated fragment gets it from the saved state instead. sendRequest hands the whole
 * similar list to the listener at once, so the paging and message hooks are left empty.
 */
package com.telteto.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telteto.R;
import com.telteto.adapter.TopAdapter;
import com.telteto.models.FullLensItem;
import com.telteto.models.Lens;
import com.telteto.models.ServerLoader;

import java.util.List;

//  Fragment show list of Similar Lenses
//

public class  SimilarFragment extends ListBaseGridFragment<FullLensItem.Similar>
{
    public static final  String
        ARG_ITEM = "item";
    
    //UI
    private TextView   title,
                       countSimilar;
    private ImageView  image;
    private ListView   listView;

    /**
     * Set in onCreate and needed by onCreateView and sendRequest. The fragment must come from
     * newInstance: with no arguments and no saved state, readBundle is given null and throws.
     */
    private FullLensItem mItem;

    public static SimilarFragment newInstance( FullLensItem item )
    {
        Bundle                args = new Bundle();
        args.putParcelable( ARG_ITEM, item );

        SimilarFragment f = new SimilarFragment();
        f.setArguments( args );

        return f;
    }

    private void readBundle( Bundle bundle )
    {
        mItem = bundle.getParcelable( ARG_ITEM );
    }

    private void saveBundle( Bundle bundle )
    {
        bundle.putParcelable( ARG_ITEM, mItem );
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        saveBundle( outState );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Saved state wins over the arguments, since onSaveInstanceState stores the item under the
        // same key.
        if( savedInstanceState != null )
            readBundle( savedInstanceState );
        else
            readBundle( getArguments() );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View rootView = inflater.inflate( R.layout.fragment_similar, container, false );

        title = (TextView) rootView.findViewById( R.id.similar_text_title );
        countSimilar = (TextView) rootView.findViewById( R.id.similar_text_count );
        image = (ImageView) rootView.findViewById( R.id.similar_image_view );
        listView = (ListView) rootView.findViewById( R.id.similar_grid );

        title.setText( mItem.getName() );
        getLoader().displayImage( mItem.getImageUrl(), image );
        // The resource string and the count are joined with nothing between them, so three similar
        // lenses make the label end in "3".
        countSimilar.setText( getString( R.string.lens_similar_count ) + String.valueOf( mItem.getSimilar().size() ) );

        return rootView;
    }

    @Override
    public AbsListView getListView()
    {
        return listView;
    }

    //  Delivers the item's similar lenses directly, without a server request.
    //
    @Override
    protected AsyncTask sendRequest( ServerLoader.ResponseListListener<FullLensItem.Similar> response, int page, int count )
    {
        // Page and count are ignored. One Lens wraps the full list with its size as the total, and
        // the listener is called synchronously, so no task exists and null is returned.
        List<FullLensItem.Similar> similar = mItem.getSimilar();
        Lens l = new Lens( similar, null, similar.size() );
        response.downloaded( l );
        return null;
    }

    @Override
    protected BaseAdapter createBaseAdapter( List<FullLensItem.Similar> items )
    {
        return new TopAdapter( getActivity(), items, getLoader() );
    }

    @Override
    protected void showNothingFoundMsg( boolean b )
    {

    }

    /**
     * All similar lenses arrive in the single response from sendRequest, so there is nothing more
     * to load.
     */
    @Override
    protected void loadMoreResults()
    {

    }

    @Override
    protected void showTextMessage( String msg )
    {

    }

    @Override
    protected boolean isValidTask( AsyncTask task )
    {
        // Returns true for any task, including the null that sendRequest returns.
        return true;
    }
}
