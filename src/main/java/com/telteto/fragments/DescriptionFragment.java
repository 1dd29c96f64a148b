/*
 * Shows a lens's name, main image and creator login, plus optional sections: seven named ratings,
 * a features list, an HTML description, web links and a forum link. Each section is filled only
 * when the item has data for it and is hidden otherwise. The HTML sections are rendered in
 * WebViews from strings built here. The item and image loader come from the newInstance arguments,
 * or from saved state after recreation.
 */
package com.telteto.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteto.R;
import com.telteto.models.FullLensItem;
import com.telteto.utils.ImageLoaderWrapper;

public class DescriptionFragment extends Fragment {

	public static final String ARG_LOADER = "loader";
	public static final String ARG_ITEM = "item";
	private TextView title;
	private ImageView image;
	private TextView desc1;
	private TextView desc5;
	private TextView desc6;
	
	private FullLensItem mItem;
	private ImageLoaderWrapper loader;
	
	private TextView rateName1, rateName2, rateName3, rateName4, rateName5, rateName6, rateName7;
	private TextView rateValue1, rateValue2, rateValue3, rateValue4, rateValue5, rateValue6, rateValue7;
	private LinearLayout rateLayout;

	public static DescriptionFragment newInstance(ImageLoaderWrapper loader, FullLensItem item) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_LOADER, loader);
		args.putParcelable(ARG_ITEM, item);
		DescriptionFragment f = new DescriptionFragment();
		f.setArguments(args);
		return f;
	}
	
	private void readBundle(Bundle bundle) {
		// Java assertions run only when enabled, so with them off a null bundle fails at the next
		// line instead.
		assert (bundle != null);		
		loader = bundle.getParcelable(ARG_LOADER);
		mItem = bundle.getParcelable(ARG_ITEM);
	}
	
	private void saveBundle(Bundle bundle) {
		assert (bundle != null);
		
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
		// Saved state wins over the arguments after recreation.
		if (savedInstanceState != null) {
			readBundle(savedInstanceState);
		} 
		else {
			readBundle(getArguments());
		}
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_item_description, container, false);
		title = (TextView)rootView.findViewById(R.id.textView);
		image = (ImageView)rootView.findViewById(R.id.imageView);
		
		// These three sections are WebViews so their markup and links render as HTML. They are
		// used only here, so they are not kept in fields.
		WebView desc2_1 = (WebView)rootView.findViewById(R.id.tv_desc_2_1);
		WebView desc3_1 = (WebView)rootView.findViewById(R.id.tv_desc_3_1);
		WebView desc4_1 = (WebView)rootView.findViewById(R.id.tv_desc_4_1);
		
		desc1 = (TextView)rootView.findViewById(R.id.tv_desc_1);
		desc5 = (TextView)rootView.findViewById(R.id.tv_desc_5);
		desc6 = (TextView)rootView.findViewById(R.id.tv_desc_6);
		
		rateName1 = (TextView)rootView.findViewById(R.id.tv_rate_name1);
		rateName2 = (TextView)rootView.findViewById(R.id.tv_rate_name2);
		rateName3 = (TextView)rootView.findViewById(R.id.tv_rate_name3);
		rateName4 = (TextView)rootView.findViewById(R.id.tv_rate_name4);
		rateName5 = (TextView)rootView.findViewById(R.id.tv_rate_name5);
		rateName6 = (TextView)rootView.findViewById(R.id.tv_rate_name6);
		rateName7 = (TextView)rootView.findViewById(R.id.tv_rate_name7);
		
		rateValue1 = (TextView)rootView.findViewById(R.id.tv_rate_value1);
		rateValue2 = (TextView)rootView.findViewById(R.id.tv_rate_value2);
		rateValue3 = (TextView)rootView.findViewById(R.id.tv_rate_value3);
		rateValue4 = (TextView)rootView.findViewById(R.id.tv_rate_value4);
		rateValue5 = (TextView)rootView.findViewById(R.id.tv_rate_value5);
		rateValue6 = (TextView)rootView.findViewById(R.id.tv_rate_value6);
		rateValue7 = (TextView)rootView.findViewById(R.id.tv_rate_value7);
		
		// Container of all seven rating rows, hidden as one unit.
		rateLayout = (LinearLayout)rootView.findViewById(R.id.layout_rate);
		
		// The layout has exactly seven fixed rating rows, so ratings show only when the item has
		// exactly seven. With six or eight, the whole rating block is hidden.
		if (mItem.getRatings().size() == 7){
			rateName1.setText(mItem.getRatings().get(0).getName());
			rateValue1.setText(mItem.getRatings().get(0).getValue());
			rateName2.setText(mItem.getRatings().get(1).getName());
			rateValue2.setText(mItem.getRatings().get(1).getValue());
			rateName3.setText(mItem.getRatings().get(2).getName());
			rateValue3.setText(mItem.getRatings().get(2).getValue());
			rateName4.setText(mItem.getRatings().get(3).getName());
			rateValue4.setText(mItem.getRatings().get(3).getValue());
			rateName5.setText(mItem.getRatings().get(4).getName());
			rateValue5.setText(mItem.getRatings().get(4).getValue());
			rateName6.setText(mItem.getRatings().get(5).getName());
			rateValue6.setText(mItem.getRatings().get(5).getValue());
			rateName7.setText(mItem.getRatings().get(6).getName());
			rateValue7.setText(mItem.getRatings().get(6).getValue());
		} else {
			rateLayout.setVisibility(View.GONE);
		}
		
		title.setText(mItem.getName());
		loader.displayImage(mItem.getImageUrl(), image);
				
		// Features are joined under a heading, one per line with a leading ".. ". For features A
		// and B, the text is the heading, then a line ".. A", then a line ".. B".
		if (mItem.getFeaturesList().size() > 0) {
			String s = getString(R.string.lens_desc_features);
			for (String item : mItem.getFeaturesList()) {
				s = s + "\n.. " + item;
			}
			
			desc1.setText(s);
		} else {
			desc1.setVisibility(View.GONE);
		}
				
		// The description goes into the body as it is, so any HTML it holds is rendered. The page
		// declares UTF-8 to match the encoding passed to loadDataWithBaseURL.
		if (!mItem.getDescription().isEmpty()) {			
			String desc = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\" /></head><body>" + mItem.getDescription() + "</body></html>";	
			// The null base URL makes the loaded page's origin about:blank.
			desc2_1.loadDataWithBaseURL(null, desc, "text/html", "utf-8", null);
		} else {
			desc2_1.setVisibility(View.GONE);
		}
	
		if (mItem.getLinks().size() > 0) {
			String links = getString(R.string.lens_desc_weblink) + "<br>";
			for (FullLensItem.Link item : mItem.getLinks()) {
				// Each link becomes an anchor with the link's URL as href and its description as
				// text, followed by a line break.
				links = links + ".. <a href=\"" + item.getUrl() + "\">" + item.getDescription() + "</a><br>";
			}
			
			String desc = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\" /></head><body>" + links + "</body></html>";
			desc3_1.loadDataWithBaseURL(null, desc, "text/html", "utf-8", null);
		} else {
			desc3_1.setVisibility(View.GONE);
		}
		
		// The forum value is the href of a single anchor whose text is the localized discussion
		// string.
		if (!mItem.getForum().isEmpty()) {
			String s = getString(R.string.item_description_discuss);
			String desc = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\" /></head><body><a href=\"" + mItem.getForum() + "\">" + s + "</a></body></html>";

			desc4_1.loadDataWithBaseURL(null, desc, "text/html", "utf-8", null);
		} else {
			desc4_1.setVisibility(View.GONE);
		}
		
		// This section is hidden for every item, whatever its data.
		desc5.setVisibility(View.GONE);
		
		// The creator line joins the localized label and the login with one space.
		if (!mItem.getLogin().isEmpty()) {
	        desc6.setText(getString(R.string.lens_desc_creator) + " " + mItem.getLogin());
		} else {
			desc6.setVisibility(View.GONE);
		}
        
		return rootView;		
	}
}
