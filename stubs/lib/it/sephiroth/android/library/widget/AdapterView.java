/** Stand-in for the HListView library (not served by any registry): a horizontal LinearLayout that reports item clicks. */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

public abstract class AdapterView<T extends Adapter> extends LinearLayout {
	OnItemClickListener mOnItemClickListener;

	public AdapterView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}
}
