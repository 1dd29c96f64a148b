/*
 * Builds a lens parameter search form of spinners, price fields and check boxes, and turns its
 * state into a ParamSearchOptions handed to an OnStartSearchListener. The buttons start disabled.
 * A ServerInitializationListener registered on the default server calls onServerConnect when
 * initialization completes, which marks the fragment connected, fills the spinners from the
 * server's parameter maps through showFields and enables the buttons. showFields also runs on
 * attach, but it builds adapters only when an activity is present and the connected flag is set.
 * startSearch reads the adapters that showFields created, so it depends on that step having run.
 */
package com.telteto.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;

import com.telteto.R;
import com.telteto.adapter.KeyValueAdapter;
import com.telteto.adapter.TextGroupAdapter;
import com.telteto.helpers.MapGroup;
import com.telteto.models.ParamSearchOptions;
import com.telteto.models.Server;
import com.telteto.models.ServerFactory;

import java.lang.ref.WeakReference;

public class ParamSearchFragment extends Fragment {

    AbsSpinner mSystems;
    AbsSpinner mBrands;
    AbsSpinner mFormats;
    AbsSpinner mFd;
    AbsSpinner mFocus;
    AbsSpinner mFocalLengthFrom;
    AbsSpinner mFocalLengthTo;
    AbsSpinner mDiaphragmFrom;
    AbsSpinner mDiaphragmTo;
    EditText mPriceFrom;
    EditText mPriceTo;
    Checkable mUsm;
    Checkable mMacro;
    Checkable mFishEye;
    Checkable mMirror;
    Checkable mShift;
    Checkable mTilt;
    Checkable mSoftMode;
    Checkable mIs;
    Checkable mDc;

    Button mGo;
    View mClear;

    /**
     * The system and brand adapters hold several groups, so a spinner position counts across all
     * groups and must be resolved to its group before its key can be read.
     */
    TextGroupAdapter mSystemAdapter;
    TextGroupAdapter mBrandAdapter;
    KeyValueAdapter<String> mFormatsAdapter;
    KeyValueAdapter<Integer> mFocusAdapter;
    KeyValueAdapter<String> mFdAdapter;
    KeyValueAdapter<Integer> mDiaphragmAdapter;
    /**
     * One focal length adapter and one diaphragm adapter are each shared by a from spinner and a
     * to spinner, so both ends of a range offer the same entries.
     */
    KeyValueAdapter<Integer> mFocalLengthAdapter;

    /**
     * Set to true only in onServerConnect and never reset here; showFields does nothing while it
     * is false.
     */
    boolean mServerConnected = false;

    /**
     * Resolved when the fragment object is constructed, so the listener registration and every
     * parameter map come from this one server instance.
     */
    final Server mSrv = ServerFactory.getDefaultServer();

    /**
     * Null until setSearchListener is called; while it is null, pressing the search button does
     * nothing.
     */
    OnStartSearchListener mSearchListener;

    public ParamSearchFragment() {
    }

    public static ParamSearchFragment newInstance() {
        return new ParamSearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lenses_search, container, false);

        mSystems = (AbsSpinner) view.findViewById(R.id.lenses_search_system_spinner);
        mBrands = (AbsSpinner) view.findViewById(R.id.lenses_search_brand_spinner);
        mFormats = (AbsSpinner) view.findViewById(R.id.lenses_search_format_spinner);
        mFd = (AbsSpinner) view.findViewById(R.id.lenses_search_fd_spinner);
        mFocus = (AbsSpinner) view.findViewById(R.id.lenses_search_focus_spinner);
        mFocalLengthFrom = (AbsSpinner) view.findViewById(R.id.lenses_search_focal_length_from_spinner);
        mFocalLengthTo = (AbsSpinner) view.findViewById(R.id.lenses_search_focal_length_to_spinner);
        mDiaphragmFrom = (AbsSpinner) view.findViewById(R.id.lenses_search_diaphragm_from_spinner);
        mDiaphragmTo = (AbsSpinner) view.findViewById(R.id.lenses_search_diaphragm_to_spinner);
        mPriceFrom = (EditText) view.findViewById(R.id.lenses_search_price_from_edit);
        mPriceTo = (EditText) view.findViewById(R.id.lenses_search_price_to_edit);
        mUsm = (Checkable) view.findViewById(R.id.lenses_search_usm);
        mMacro = (Checkable) view.findViewById(R.id.lenses_search_macro);
        mFishEye = (Checkable) view.findViewById(R.id.lenses_search_fisheye);
        mMirror = (Checkable) view.findViewById(R.id.lenses_search_mirror);
        mShift = (Checkable) view.findViewById(R.id.lenses_search_shift);
        mTilt = (Checkable) view.findViewById(R.id.lenses_search_tilt);
        mSoftMode = (Checkable) view.findViewById(R.id.lenses_search_soft);
        mIs = (Checkable) view.findViewById(R.id.lenses_search_is);
        mDc = (Checkable) view.findViewById(R.id.lenses_search_dc);

        mGo = (Button) view.findViewById(R.id.lenses_search_go);
        mGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        mClear = view.findViewById(R.id.lenses_search_clear);
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOptions();
            }
        });
        // Both buttons stay disabled until the server reports completion, because startSearch
        // reads adapters that exist only after showFields has built them.
        mClear.setEnabled(false);
        mGo.setEnabled(false);

        // A new listener is registered each time the view is created; it holds the fragment
        // weakly, so the server's registration does not keep this fragment alive.
        mSrv.addInitializationListener(new ServerInitializationListener(this));

        return view;
    }

    /**
     * Passes server initialization back to the fragment through a WeakReference; if the fragment
     * has already been collected when completion arrives, the event is dropped.
     */
    static class ServerInitializationListener implements Server.InitializationCompletedListener {
        final WeakReference<ParamSearchFragment> mFragment;

        public ServerInitializationListener(ParamSearchFragment fragment) {
            mFragment = new WeakReference<ParamSearchFragment>(fragment);

        }

        @Override
        public void completed() {
            ParamSearchFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.onServerConnect();
            }
        }

        /**
         * Errors are ignored, so after a failed initialization the buttons stay disabled and the
         * spinners stay empty.
         */
        @Override
        public void error(Exception e) {

        }
    }


    /**
     * The connected flag is set before showFields is called, because showFields checks it;
     * enabling the buttons afterwards means any click finds the adapters already built.
     */
    void onServerConnect() {
        mServerConnected = true;
        showFields();
        mGo.setEnabled(true);
        mClear.setEnabled(true);
    }

    /**
     * Called from both onAttach and onServerConnect, so the adapters are built by whichever call
     * finds both an attached activity and a completed connection.
     */
    void showFields() {
        if (getActivity() != null && mServerConnected) {
            mSystemAdapter = new TextGroupAdapter(getActivity());
            // The first group is built from the "all" label alone with a null second argument, so
            // it sits at position 0, ahead of the popular and other groups.
            mSystemAdapter.addGroup(new MapGroup<Integer>(getString(R.string.lenses_search_system_text_all),null));
            mSystemAdapter.addGroup(
                    new MapGroup<Integer>(mSrv.getParams().getSystemPopularMap(),
                            getString(R.string.lenses_systems_group_popular)));
            mSystemAdapter.addGroup(new MapGroup<Integer>(mSrv.getParams().getSystemsOtherMap(),
                    getString(R.string.lenses_systems_group_other)));
            mSystems.setAdapter(mSystemAdapter);

            mBrandAdapter = new TextGroupAdapter(getActivity());
            mBrandAdapter.addGroup(new MapGroup<Integer>(
                    getString(R.string.lenses_search_brand_text_all),null));
            mBrandAdapter.addGroup(new MapGroup<Integer>(mSrv.getParams().getBrandPopularMap(),
                    getString(R.string.lenses_brands_group_popular)));
            mBrandAdapter.addGroup(new MapGroup<Integer>(mSrv.getParams().getBrandOtherMap(),
                    getString(R.string.lenses_brands_group_other)));
            mBrands.setAdapter(mBrandAdapter);

            // Each KeyValueAdapter takes a key-to-label map, the label for its "all" entry, the
            // activity and an item layout; startSearch later sends the key of the selected pair.
            mFormatsAdapter = new KeyValueAdapter<String>(mSrv.getParams().getFormatMap(),
                    getString(R.string.lenses_search_format_text_all), getActivity(),
                    R.layout.lens_simple_spinner_item);
            mFormats.setAdapter(mFormatsAdapter);

            mFdAdapter = new KeyValueAdapter<String>(mSrv.getParams().getFocusDestinationMap(),
                    getString(R.string.lenses_search_fd_text_all), getActivity(),
                    R.layout.lens_simple_spinner_item);
            mFd.setAdapter(mFdAdapter);

            mFocusAdapter = new KeyValueAdapter<Integer>(mSrv.getParams().getAutoFocusMap(),
                    getString(R.string.lenses_search_focus_text_all), getActivity(),
                    R.layout.lens_simple_spinner_item);
            mFocus.setAdapter(mFocusAdapter);

            // The trailing false is passed only to the two adapters that are shared by a from and
            // a to spinner.
            mFocalLengthAdapter = new KeyValueAdapter<Integer>(
                    mSrv.getParams().getFocalLengthMap(),
                    getString(R.string.lenses_search_focal_length_all),
                    getActivity(), R.layout.lens_simple_spinner_item, false);
            mFocalLengthTo.setAdapter(mFocalLengthAdapter);
            mFocalLengthFrom.setAdapter(mFocalLengthAdapter);

            mDiaphragmAdapter = new KeyValueAdapter<Integer>(
                    mSrv.getParams().getDiaphragmSecIdMap(),
                    getString(R.string.lenses_search_diaphragm_text_all), getActivity(),
                    R.layout.lens_simple_spinner_item, false);
            mDiaphragmTo.setAdapter(mDiaphragmAdapter);
            mDiaphragmFrom.setAdapter(mDiaphragmAdapter);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        showFields();
    }

    /**
     * Turns a checked box into 1 and an unchecked one into null rather than 0; for example, an
     * unchecked macro box leaves the macro option null.
     */
    Integer convertBool(boolean checked) {
        return checked ? 1 : null;
    }

    /**
     * Every spinner returns to position 0; for the system and brand spinners that position lies in
     * the first group showFields added, the one labelled "all".
     */
    void clearOptions() {
        mSystems.setSelection(0);
        mBrands.setSelection(0);
        mFormats.setSelection(0);
        mFd.setSelection(0);
        mFocus.setSelection(0);
        mFocalLengthTo.setSelection(0);
        mFocalLengthFrom.setSelection(0);
        mDiaphragmFrom.setSelection(0);
        mDiaphragmTo.setSelection(0);
        mUsm.setChecked(false);
        mMacro.setChecked(false);
        mFishEye.setChecked(false);
        mMirror.setChecked(false);
        mShift.setChecked(false);
        mTilt.setChecked(false);
        mSoftMode.setChecked(false);
        mIs.setChecked(false);
        mDc.setChecked(false);
        mPriceFrom.setText("");
        mPriceTo.setText("");
    }

    /**
     * Collects the whole form into one ParamSearchOptions; nothing is read or sent unless a
     * listener has been set.
     */
    void startSearch() {
        if (mSearchListener != null) {
            Integer systemId = null;
            int system_pos = mSystems.getSelectedItemPosition();
            // getGroup resolves the absolute position to its group; a null group or a header row
            // leaves systemId null, otherwise getKeyFromAbsolute turns the absolute position into
            // that group's map key.
            MapGroup<Integer> system_group = (MapGroup<Integer>) mSystemAdapter.getGroup(system_pos);
            if (system_group != null && !system_group.isHeader(system_pos)) {
                systemId = system_group.getKeyFromAbsolute(system_pos);
            }
            Integer brandId = null;
            int brand_pos = mBrands.getSelectedItemPosition();
            MapGroup<Integer> brand_group = (MapGroup<Integer>) mBrandAdapter.getGroup(brand_pos);
            if (brand_group != null && !brand_group.isHeader(brand_pos)) {
                brandId = brand_group.getKeyFromAbsolute(brand_pos);
            }
            // Each getPair(position).first is the key of the selected entry, typed String or
            // Integer to match the adapter's key type.
            String formatId = mFormatsAdapter.getPair(mFormats.getSelectedItemPosition()).first;
            String zoomId = mFdAdapter.getPair(mFd.getSelectedItemPosition()).first;
            Integer focusType = mFocusAdapter.getPair(mFocus.getSelectedItemPosition()).first;
            // Both ends of the range read the same shared adapter, each at its own spinner
            // position.
            Integer focalFrom = mFocalLengthAdapter.getPair(
                    mFocalLengthFrom.getSelectedItemPosition()).first;
            Integer focalTo = mFocalLengthAdapter.getPair(
                    mFocalLengthTo.getSelectedItemPosition()).first;
            Integer diaphragmFrom = mDiaphragmAdapter.getPair(
                    mDiaphragmFrom.getSelectedItemPosition()).first;
            Integer diaphragmTo = mDiaphragmAdapter.getPair(
                    mDiaphragmTo.getSelectedItemPosition()).first;


            Integer usm = convertBool(mUsm.isChecked());
            Integer macro = convertBool(mMacro.isChecked());
            Integer fisheye = convertBool(mFishEye.isChecked());
            Integer mirror = convertBool(mMirror.isChecked());
            Integer shift = convertBool(mShift.isChecked());
            Integer tilt = convertBool(mTilt.isChecked());
            Integer softmode = convertBool(mSoftMode.isChecked());
            Integer is = convertBool(mIs.isChecked());
            Integer dc = convertBool(mDc.isChecked());

            // An empty field, or one that Integer.parseInt rejects such as "12a" or a value above
            // Integer.MAX_VALUE, leaves that bound null; the parse error is only logged.
            String priceFromText = mPriceFrom.getText().toString();
            String priceToText = mPriceTo.getText().toString();
            Integer priceFrom = null;
            Integer priceTo = null;
            if (priceFromText != null && !priceFromText.isEmpty()) {
                try {
                    priceFrom = Integer.parseInt(priceFromText);
                } catch (NumberFormatException e) {
                    Log.e(ParamSearchFragment.class.getName(), e.toString());
                }
            }
            if (priceToText != null && !priceToText.isEmpty()) {
                try {
                    priceTo = Integer.parseInt(priceToText);
                } catch (NumberFormatException e) {
                    Log.e(ParamSearchFragment.class.getName(), e.toString());
                }
            }
            // The bounds are ordered only when both parsed: entering from 500 and to 100 sends
            // priceFrom 100 and priceTo 500. Unboxing into pf and pt first keeps both original
            // values available for the swap.
            if (priceFrom != null && priceTo != null) {
                int pf = priceFrom;
                int pt = priceTo;
                if (pf > pt) {
                    priceFrom = pt;
                    priceTo = pf;
                }
            }

            // The constructor arguments are positional, so their order here must match the
            // ParamSearchOptions constructor exactly.
            mSearchListener.onSearch(new ParamSearchOptions(systemId, brandId, formatId, zoomId,
                    focusType, focalFrom, focalTo, diaphragmFrom, diaphragmTo, priceFrom, priceTo,
                    usm, macro, fisheye, mirror, shift, tilt, softmode, is, dc));
        }
    }

    public void setSearchListener(OnStartSearchListener listener) {
        mSearchListener = listener;
    }

    /**
     * Implemented by the host to receive the options that startSearch builds each time the search
     * button is pressed while a listener is set.
     */
    public static interface OnStartSearchListener {
        void onSearch(ParamSearchOptions opt);
    }
}
