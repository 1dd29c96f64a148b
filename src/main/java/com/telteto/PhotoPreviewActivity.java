/*
 * Shows a swipeable full-screen gallery. The intent supplies a list of image paths and a start
 * index; each path is turned into a full URL through ImageLoaderWrapper using the default server's
 * prefix. The URLs feed a UrlPagerAdapter on a GalleryViewPager, and a circle indicator follows
 * the pager.
 */
package com.telteto;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.telteto.models.ServerFactory;
import com.telteto.utils.ImageLoaderWrapper;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class PhotoPreviewActivity extends Activity {
	List<String> urls;
	ImageLoaderWrapper loader;

	List<String> fullUrls;

	public static final String ARG_POS = "pos";

	public static final String ARG_URLS = "urls";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_photo);
		ActionBar aBar = getActionBar();
		aBar.setDisplayShowTitleEnabled(true);
		aBar.setDisplayHomeAsUpEnabled(true);
		int startPos = 0;
		// With no intent, finish() does not stop this method: urls stays null and the empty check
		// below returns.
		if (getIntent() != null) {
			urls = getIntent().getStringArrayListExtra(ARG_URLS);
			startPos = getIntent().getIntExtra(ARG_POS, 0);
		} else {
			finish();
		}
		if (urls == null || urls.isEmpty()) {
			finish();
			return;
		}

		// Clamps the start index into the list, e.g. 5 with 3 URLs becomes 2 and -1 becomes 0.
		if (startPos < 0) {
			startPos = 0;
		} else if (startPos >= urls.size()) {
			startPos = urls.size() - 1;
		}

		loader = new ImageLoaderWrapper(ServerFactory.getDefaultServer()
				.getPrefix());

		fullUrls = new ArrayList<String>();
		// Full URLs keep the same order as urls, so startPos points at the same image.
		for (String preview : urls) {
			fullUrls.add(loader.createFullUri(preview).toString());
		}

		UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, fullUrls);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.photo_indicator);
		GalleryViewPager pager = (GalleryViewPager) findViewById(R.id.photo_viewer);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(startPos);
		indicator.setViewPager(pager, startPos);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow closes the preview; the event is still passed to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
