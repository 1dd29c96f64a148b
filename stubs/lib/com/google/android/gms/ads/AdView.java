/**
 * Stand-in for the AdMob SDK (not served by any registry; the ad service is not rebuilt): loadAd
 * shows a plain 50dp "Ad" placeholder banner and reports it loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	private AdListener mAdListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		TextView banner = new TextView(getContext());
		banner.setText("Ad");
		banner.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		banner.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
		banner.setGravity(Gravity.CENTER);
		int height = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
		removeAllViews();
		addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		// Sent before loadAd returns, whereas the real SDK reports a load later.
		if (mAdListener != null) {
			mAdListener.onAdLoaded();
		}
	}
}
