/*
 * Renders a lens's reviews. Each row shows the author and term of use after localized labels, and
 * strong sides, weak sides and the comment are passed through Html.fromHtml so their markup
 * becomes styled text. Rows alternate between white and light grey and are recycled through a
 * ViewHolder.
 */
package com.telteto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telteto.R;
import com.telteto.models.FullLensItem;

import java.util.List;

public class ReviewsAdapter extends BaseAdapter {
	private final Context mContext;
	private final LayoutInflater mInflater;
	List<FullLensItem.Recall> mRecalls;
	
	public ReviewsAdapter(Context context, List<FullLensItem.Recall> recalls) {
		super();
		
		mContext = context;
		mRecalls = recalls;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}

	@Override
	public int getCount() {
		if(mRecalls == null) {
			return 0;
		}
		return mRecalls.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the review object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = mInflater.inflate(R.layout.review_item, null);
			holder = new ViewHolder();
			holder.user = (TextView) v.findViewById(R.id.textView);
			holder.termofuse = (TextView) v.findViewById(R.id.textView2);
			holder.strongside = (TextView) v.findViewById(R.id.textView4);
			holder.weakside = (TextView) v.findViewById(R.id.textView6);
			holder.comment = (TextView) v.findViewById(R.id.textView8);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		FullLensItem.Recall recall = mRecalls.get(position);
		// Label and value are joined with a single space, e.g. the author label, then a space,
		// then the login.
		holder.user.setText(mContext.getString(R.string.review_autor)+" "+recall.getUserLogin());
		holder.termofuse.setText(mContext.getString(R.string.review_termofuse)+" "+recall.getTermOfUse());
		// Html.fromHtml turns tags in the review text into styled spans instead of showing them as
		// literal text.
		holder.strongside.setText(Html.fromHtml(recall.getStrongSides()));
		holder.weakside.setText(Html.fromHtml(recall.getWeakSides()));
		holder.comment.setText(Html.fromHtml(recall.getComment()));
		
		// Odd rows are white and even rows grey (236, 236, 236); both are set on every bind
		// because recycled rows keep their last colour.
		if(position%2!=0){
			v.setBackgroundColor(Color.WHITE);
		}else{
			v.setBackgroundColor(Color.rgb(236, 236, 236));
		}
		
		return v;
	}

	private class ViewHolder {
		TextView user;
		TextView termofuse;
		TextView strongside;
		TextView weakside;
		TextView comment;
	}
}
