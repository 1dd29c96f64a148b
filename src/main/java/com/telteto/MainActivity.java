/*
 * Hosts the app's single screen: a navigation drawer listing tabs, a content container where tab
 * fragments are added, hidden and shown, a banner ad, and an action-bar search view. onCreate
 * builds the tab list, fills the drawer with the visible tabs' names, starts the ad, shows a
 * loading fragment, and after a one-second timer registers a listener with the server. When
 * initialization completes, the loading page is swapped for the start tab, or the swap waits for
 * onPostResume if the activity is paused. Drawer picks and search submissions go through
 * switchToFragment, and updateTab records them on a back stack that onBackPressed pops. A receiver
 * registered between onStart and onStop re-reads the purchase state, toggles the banner and drops
 * the purchase entry from the drawer.
 */
package com.telteto;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.telteto.fragments.FavoritesFragment;
import com.telteto.fragments.LoadingFragment;
import com.telteto.fragments.MainBrandFragment;
import com.telteto.fragments.NavDrawerFragment;
import com.telteto.fragments.ParamSearchFragment;
import com.telteto.fragments.ParamSearchResultFragment;
import com.telteto.fragments.SearchFragment;
import com.telteto.fragments.TopBrandFragment;
import com.telteto.fragments.TopSystemFragment;
import com.telteto.helpers.MessageHelper;
import com.telteto.helpers.TabInfo;
import com.telteto.models.ParamSearchOptions;
import com.telteto.models.Server;
import com.telteto.models.ServerFactory;
import com.telteto.utils.ImageLoaderWrapper;
import com.telteto.view.FixedDrawerLayout;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.codechimp.apprater.AppRater;
import org.codechimp.apprater.GoogleMarket;

/**
 * Acts as both the drawer's selection callback and the search view's query listener, so both
 * routes end in switchToFragment.
 */
public class MainActivity extends FragmentActivity
		implements NavDrawerFragment.NavigationDrawerCallbacks,
		SearchView.OnQueryTextListener {

	private AdView adView;

	/**
	 * Holds the ad view; its visibility follows mPurchase, except after a failed ad load, which
	 * always hides it.
	 */
	private LinearLayout layoutBanner;
	private FrameLayout frameLayout;

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavDrawerFragment mNavDrawerFragment;

	/**
	 * Only receives while the activity is started. On each broadcast it re-reads the purchase
	 * state and sets the banner's visibility. If purchased, it removes buyPro and rebuilds the
	 * drawer names so that drawer positions still match mVisibleTabs.
	 */
	private BroadcastReceiver broadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			mPurchase = Market.getInstance(getApplicationContext()).isPurchase();
			Log.d("lens:", "onReceive " + String.valueOf(mPurchase));
			if (null != layoutBanner) {
				if (mPurchase) {
					layoutBanner.setVisibility(View.GONE);
				} else {
					layoutBanner.setVisibility(View.VISIBLE);
				}
			}
			if (mPurchase) {
				// When the app was already purchased at creation, buyPro stays null and this
				// remove finds nothing to delete.
				mTabs.remove(buyPro);
			}
			// Guarded because setupNavMenus dereferences the drawer fragment.
			if (mNavDrawerFragment != null) {
				setupNavMenus();
			}
		}
	};

	private Server mServer = ServerFactory.getDefaultServer();
	/**
	 * Built from the same default server's prefix as mServer and handed to the favorites fragment.
	 */
	private ImageLoaderWrapper mLoader = new ImageLoaderWrapper(
			mServer.getPrefix());

	/**
	 * Every tab in creation order, hidden ones included; onLowMemory walks this list to drop
	 * fragments.
	 */
	private List<TabInfo> mTabs = new ArrayList<TabInfo>();
	/**
	 * Subset of mTabs whose isVisible() is true, in the same order; drawer positions index into
	 * this list, not mTabs.
	 */
	private List<TabInfo> mVisibleTabs = new ArrayList<TabInfo>();
	private TabInfo mLoadingTab;
	private TabInfo mSearchParamTab;
	private TabInfo mSearchResultParamTab;
	private TabInfo mStartTab;
	private TabInfo buyPro;
	private SearchTab mSearchTab;

	/**
	 * Back history of fragment tabs; action tabs are never pushed, and the start tab is not pushed
	 * when first shown.
	 */
	private Stack<TabInfo> mFragmentStack = new Stack<>();
	/**
	 * Set true in onPostResume and false in onPause; FirstRequestListener reads it to decide
	 * whether to show the start page now or defer it.
	 */
	private boolean mIsActive = false;
	private boolean mNeedToShowStartPage = false;

	/**
	 * Placeholder current tab before any real tab is shown, so mCurrentTab is never null and
	 * restoreActionBar can read a title (the app name).
	 */
	private final TabInfo NULL_TAB = new TabInfo() {

		@Override
		public Fragment createFragment() {
			return null;
		}

		@Override
		public String getName() {
			return getString(R.string.app_name);
		}
	};
	private TabInfo mCurrentTab = NULL_TAB;
	/**
	 * Last submitted query, put back into the search box each time the box is expanded.
	 */
	private String mSearchText;
	private MenuItem mSearchMenuItem;
	private boolean mPurchase = false;

	@Override
	protected void onStart() {
		EasyTracker.getInstance().activityStart(this);
		super.onStart();

		// Paired with the unregister in onStop; unregistering a receiver that was never registered
		// throws IllegalArgumentException.
		final IntentFilter filter = new IntentFilter(Market.update);
		registerReceiver(broadcast, filter);
	}

	@Override
	protected void onStop() {
		unregisterReceiver(broadcast);
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Order matters: the drawer fragment must be found before setupNavMenus, createTabs must run
	 * before setupNavMenus and showLoadingTab because both read the tabs, and setupAd assigns
	 * layoutBanner, which the receiver and ad callbacks use.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTracker.getInstance().setContext(this);

		setContentView(R.layout.main);

		mPurchase = Market.getInstance(getApplicationContext()).isPurchase();

		mNavDrawerFragment = (NavDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);

		frameLayout = (FrameLayout) findViewById(R.id.mainEmptyContainer);

		createTabs();

		setupNavMenus();

		setupAd();

		AppRater.app_launched(this, 10, 5);
		AppRater.setMarket(new GoogleMarket());

		// The loading fragment fills the container until server initialization completes and
		// showStartPage replaces it.
		showLoadingTab();

		// After 1000 ms the Timer thread posts back to the UI thread with runOnUiThread, so
		// addInitializationListener is called on the main thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mServer.addInitializationListener(new FirstRequestListener(MainActivity.this));
					}
				});
			}
		}, 1000);

		EasyTracker.getTracker().sendEvent("page", "show", "main page", null);
	}

	/**
	 * Creates a smart-banner ad, places it in the banner layout and starts loading; the listener
	 * hides the banner after a failed load, and after a load or open shows it only for unpurchased
	 * users.
	 */
	private void setupAd() {
		// Create an ad.
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.SMART_BANNER);

		layoutBanner = (LinearLayout) findViewById(R.id.banner);

		layoutBanner.addView(adView);

		// Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest.Builder().build();

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				Log.i("lens:", "onAdClosed");
			}

			@Override
			public void onAdFailedToLoad(final int errorCode) {
				super.onAdFailedToLoad(errorCode);
				if (null != layoutBanner) {
					layoutBanner.setVisibility(View.GONE);
				}

				Log.i("lens:", "onAdFailedToLoad " + String.valueOf(errorCode));
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				Log.i("lens:", "onAdLeftApplication");
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				if (null != layoutBanner) {
					if (mPurchase) {
						layoutBanner.setVisibility(View.GONE);
					} else {
						layoutBanner.setVisibility(View.VISIBLE);
					}
				}
				Log.i("lens:", "onAdOpened");
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (null != layoutBanner) {
					if (mPurchase) {
						layoutBanner.setVisibility(View.GONE);
					} else {
						layoutBanner.setVisibility(View.VISIBLE);
					}
				}
				Log.i("lens:", "onAdLoaded");
			}
		});

		// Load the adView with the ad request.
		adView.loadAd(adRequest);
	}

	/**
	 * start() runs before getFragment(), the same order switchToFragment and showStartPage use
	 * before adding a fragment. mCurrentTab stays NULL_TAB here, so onLowMemory may remove this
	 * fragment, which is why showStartPage checks for it.
	 */
	private void showLoadingTab() {
		mLoadingTab.start();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.mainEmptyContainer, mLoadingTab.getFragment())
				.commit();
	}

	/**
	 * Builds mTabs in the order the drawer lists them. Tabs that return false from isVisible
	 * (loading, search result, start, text search) stay out of the drawer and are reached only
	 * from code. Tabs that return false from isFragment (rate, site, purchase) run an action in
	 * start() instead of showing a fragment.
	 */
	private void createTabs() {
		mLoadingTab = new TabInfo() {
			@Override
			public Fragment createFragment() {
				return new LoadingFragment();
			}

			@Override
			public String getName() {
				return getString(R.string.app_name);
			}

			@Override
			public boolean isVisible() {
				return false;
			}
		};
		mTabs.add(mLoadingTab);

		mSearchParamTab = new TabInfo() {
			@Override
			public Fragment createFragment() {
				ParamSearchFragment fragment = ParamSearchFragment.newInstance();
				// Submitted options go to showSearchResult, which switches to the hidden result
				// tab.
				fragment.setSearchListener(new ParamSearchFragment.OnStartSearchListener() {
					@Override
					public void onSearch(ParamSearchOptions opt) {
						showSearchResult(opt);
					}
				});
				return fragment;
			}

			@Override
			public String getName() {
				return getString(R.string.main_tab_search_name);
			}
		};
		mSearchResultParamTab = new TabInfo() {
			@Override
			public Fragment createFragment() {
				return ParamSearchResultFragment.newInstance();
			}

			@Override
			public String getName() {
				return getString(R.string.main_tab_search_name);
			}

			@Override
			public boolean isVisible() {
				return false;
			}
		};
		mTabs.add(mSearchParamTab);
		mTabs.add(mSearchResultParamTab);

		mStartTab = new TabInfo() {
			@Override
			public Fragment createFragment() {
				return MainBrandFragment.newInstance();
			}

			@Override
			public String getName() {
				return getString(R.string.main_tab_last_added);
			}

			@Override
			public boolean isVisible() {
				return false;
			}
		};
		mTabs.add(mStartTab);

		mTabs.add(new TabInfo() {
			@Override
			public Fragment createFragment() {
				return TopBrandFragment.newInstance();
			}

			@Override
			public String getName() {
				return getString(R.string.main_tab_catalog_brand);
			}
		});
		mTabs.add(new TabInfo() {
			@Override
			public Fragment createFragment() {
				return TopSystemFragment.newInstance();
			}

			@Override
			public String getName() {
				return getString(R.string.main_tab_catalog_system);
			}
		});
		mTabs.add(new TabInfo() {
			@Override
			public Fragment createFragment() {
				return FavoritesFragment.newInstance(mLoader);
			}

			@Override
			public String getName() {
				return getString(R.string.main_tab_favorites);
			}

			// Favorites are cleared when the tab is hidden and reloaded when it is shown again, so
			// the list is rebuilt on each return.
			@Override
			public void onHide() {
				Fragment f = getFragment();
				if (f != null) {
					((FavoritesFragment) f).clearFavorites();
				}
			}

			@Override
			public void onShow() {
				Fragment f = getFragment();
				if (f != null) {
					((FavoritesFragment) f).updateFavorites();
				}
			}
		});

		mTabs.add(new TabInfo() {
			@Override
			public Fragment createFragment() {
				return null;
			}

			@Override
			public String getName() {
				return getString(R.string.main_tab_rate);
			}

			@Override
			public boolean isFragment() {
				return false;
			}

			@Override
			public void start() {
				Log.e("lens:", "click rate");
				AppRater.showRateStarsAlertDialog(MainActivity.this, null,
						false);
			}
		});

		mTabs.add(new TabInfo() {
			@Override
			public Fragment createFragment() {
				return null;
			}

			@Override
			public String getName() {
				return getString(R.string.lenses_main_go_to_site);
			}

			@Override
			public boolean isFragment() {
				return false;
			}

			@Override
			public void start() {
				String url = "http://camera-catalog.example/";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		// The purchase entry exists only when the app is not yet purchased; otherwise buyPro stays
		// null.
		if (!Market.getInstance(getApplicationContext()).isPurchase()) {

			buyPro = new TabInfo() {
				@Override
				public Fragment createFragment() {
					return null;
				}

				@Override
				public String getName() {
					return getString(R.string.main_tab_pro);
				}

				@Override
				public boolean isFragment() {
					return false;
				}

				@Override
				public void start() {
					Log.e("lens:", "click purchase");
					EasyTracker.getTracker().sendEvent("purchase","menu click", "pro version", null);

					// Any exception from starting the purchase is shown to the user instead of
					// propagating.
					try {
						Market.getInstance(getApplicationContext())
								.buyFromMenu(MainActivity.this);
					} catch (Exception e1) {
						MessageHelper.showMarketError(MainActivity.this, e1);
					}
				}
			};
			mTabs.add(buyPro);
		}

		mSearchTab = new SearchTab();
		mTabs.add(mSearchTab);

	}

	/**
	 * Rebuilds mVisibleTabs from scratch on every call, so calling it again after mTabs changes
	 * keeps drawer positions in step with the list.
	 */
	private void setupNavMenus() {
		mVisibleTabs.clear();
		List<String> tabNames = new ArrayList<String>();

		for (TabInfo i : mTabs) {
			if (i.isVisible()) {
				mVisibleTabs.add(i);

				String name = i.getName();
				if (name != null && !name.isEmpty()) {
					tabNames.add(name);
				}
			}
		}
		mNavDrawerFragment.setTabInfo(tabNames);
	}

	/**
	 * If the content container's left margin equals the nav_drawer_width dimension, the drawer is
	 * set up with setUpLock, otherwise with setUp. The margin depends on which layout resource was
	 * inflated.
	 */
	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (((ViewGroup.MarginLayoutParams) frameLayout.getLayoutParams()).leftMargin == (int) getResources()
				.getDimension(R.dimen.nav_drawer_width)) {
			mNavDrawerFragment.setUpLock(R.id.navigation_drawer,
					(FixedDrawerLayout) findViewById(R.id.drawer_layout));
		} else {
			mNavDrawerFragment.setUp(R.id.navigation_drawer,
					(FixedDrawerLayout) findViewById(R.id.drawer_layout));
		}
		// Opening is re-enabled only in showStartPage, after server initialization completes.
		mNavDrawerFragment.setEnableOpening(false);
	}

	/**
	 * While the drawer is open, the global menu is not inflated and the superclass result is
	 * returned. Otherwise the search view is wired to this activity as its query listener, with
	 * the last query restored on expand.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		if (!mNavDrawerFragment.isDrawerOpen()) {
			getMenuInflater().inflate(R.menu.global, menu);
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

			mSearchMenuItem = menu.findItem(R.id.menu_search);

			final SearchView searchView = (SearchView) menu.findItem(
					R.id.menu_search).getActionView();
			searchView.setIconifiedByDefault(true);
			searchView.setOnQueryTextListener(this);
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
			searchView.setQueryRefinementEnabled(false);
			searchView.setOnSearchClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSearchText != null) {
						searchView.setQuery(mSearchText, false);
					}
				}
			});

			// The platform's search button has no public id constant, so its id is looked up by
			// name to swap in the app's icon.
			int searchIconId = searchView.getContext().getResources()
					.getIdentifier("android:id/search_button", null, null);
			ImageView searchIconImage = (ImageView) searchView
					.findViewById(searchIconId);
			searchIconImage.setImageResource(R.drawable.ic_action_action_search);

		} else {
			return super.onCreateOptionsMenu(menu);
		}

		return true;
	}

	@Override
	public boolean onSearchRequested() {
		Log.e("lens:", "onSearchRequested ");
		return super.onSearchRequested();
	}

	/**
	 * No item ids are handled here; every selection falls through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The position indexes mVisibleTabs, and out-of-range positions are logged and ignored. Only
	 * fragment tabs are pushed onto the back stack, so Back never returns to an action tab.
	 */
	@Override
	public void onNavigationDrawerItemSelected(final int position) {
		Log.e("lens:", "onNavigationDrawerItemSelected "
				+ String.valueOf(position) + " " + String.valueOf(mTabs.size()));
		if (position >= 0 && position < mVisibleTabs.size()) {
			TabInfo newTab = mVisibleTabs.get(position);

			switchToFragment(newTab);

			if (newTab.isFragment()) {
				updateTab(newTab, true);
			}
		} else {
			Log.w(getClass().getName(), "position " + position
					+ " is not valid. Ignore");
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		Log.d("lens:", "onActivityResult(" + requestCode + "," + resultCode
				+ "," + data);

		// The market helper gets the first chance at each result; only results it does not handle
		// reach the superclass.
		if (!Market.getInstance(getApplicationContext()).handleActivityResult(
				requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("lens:", "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Removes and clears every tab fragment except the current one in a single transaction. A
	 * cleared tab is started again and re-added the next time switchToFragment finds it has no
	 * fragment. Any exception is logged and swallowed.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();

			for (TabInfo i : mTabs) {
				if (i != mCurrentTab && i.hasFragment()) {
					transaction.remove(i.getFragment());
					i.clear();
				}
			}

			transaction.commit();
		} catch (Exception ignore) {
			Log.e(getClass().getName(), ignore.toString());
		}

	}

	/**
	 * For a null or already-current tab, this only refreshes the action bar. For a fragment tab,
	 * it hides the current fragment and calls onHide, shows the new fragment if it still exists or
	 * else starts the tab and adds one, calls onShow, commits, and makes the tab current. For an
	 * action tab, it only calls start(), leaving mCurrentTab and the visible fragment unchanged.
	 */
	void switchToFragment(TabInfo info) {
		if (info != mCurrentTab && info != null) {
			if (info.isFragment()) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();

				if (mCurrentTab.hasFragment()) {
					transaction.hide(mCurrentTab.getFragment());
					mCurrentTab.onHide();
				}

				if (info.hasFragment()) {
					transaction.show(info.getFragment());
				} else if (info.isFragment()) {
					info.start();
					transaction.add(R.id.mainEmptyContainer,
							info.getFragment());
				}
				info.onShow();

				transaction.commit();

				mCurrentTab = info;
			} else {
				info.start();
			}

		}

		restoreActionBar();
	}

	@Override
	public boolean onQueryTextSubmit(final String query) {
		Log.e("lens:", "onQueryTextSubmit " + query);
		mSearchText = query;
		// The query is stored before the switch, so a newly created search fragment receives it
		// through createFragment, while an existing one is updated in place.
		mSearchTab.updateQuery(query);
		switchToFragment(mSearchTab);
		updateTab(mSearchTab, true);
		// Returning true tells the search view the submit is handled, so it performs no default
		// search action.
		return true;
	}

	/**
	 * With onlyOne true, the tab's earlier entry is removed first, so the tab moves to the top
	 * instead of repeating. Example: stack [A, B], then updateTab(A, true) leaves [B, A].
	 */
	void updateTab(TabInfo tab, boolean onlyOne) {
		if (onlyOne) {
			mFragmentStack.remove(tab);
		}
		mFragmentStack.push(tab);
	}

	/**
	 * An empty stack exits through the superclass. Otherwise the top entry, the current tab, is
	 * popped. Example: [A, B] pops B and shows A; [A] pops A and shows mStartTab; a further Back
	 * then exits.
	 */
	@Override
	public void onBackPressed() {
		if (mFragmentStack.isEmpty()) {
			super.onBackPressed();
		} else {
			mFragmentStack.pop();

			if (mFragmentStack.isEmpty()) {
				switchToFragment(mStartTab);
			} else {
				TabInfo newTab = mFragmentStack.lastElement();
				switchToFragment(newTab);
			}
		}
	}

	@Override
	public boolean onQueryTextChange(final String newText) {
		return true;
	}

	/**
	 * Runs once server initialization completes, either directly from the listener or deferred
	 * through onPostResume. It also makes mStartTab current without pushing it, so Back from here
	 * with an empty stack leaves the activity.
	 */
	public void showStartPage() {
		mNavDrawerFragment.setEnableOpening(true);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		// onLowMemory may already have removed and cleared the loading page.
		if (mLoadingTab.hasFragment())
			transaction.remove(mLoadingTab.getFragment());

		mStartTab.start();

		transaction.add(R.id.mainEmptyContainer, mStartTab.getFragment());
		transaction.commit();

		mCurrentTab = mStartTab;
		restoreActionBar();
	}

	/**
	 * The switch runs first so the result tab is started and has a fragment before its options are
	 * set.
	 */
	private void showSearchResult(final ParamSearchOptions opt) {
		switchToFragment(mSearchResultParamTab);
		updateTab(mSearchResultParamTab, true);

		ParamSearchResultFragment resultFragment = (ParamSearchResultFragment) mSearchResultParamTab
				.getFragment();
		resultFragment.setOptions(opt);
	}

	/**
	 * mSearchMenuItem is null until the options menu has been created, so the search view is
	 * collapsed only after that; the title always comes from mCurrentTab.
	 */
	public void restoreActionBar() {
		ActionBar bar = getActionBar();
		assert bar != null;

		if (mSearchMenuItem != null) {

			mSearchMenuItem.collapseActionView();
		}
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		bar.setDisplayShowTitleEnabled(true);
		bar.setTitle(mCurrentTab.getName());
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		mIsActive = true;
		// Fragment transactions committed after the activity's state is saved throw
		// IllegalStateException, so a start-page switch deferred while paused is completed here.
		if (mNeedToShowStartPage) {
			mNeedToShowStartPage = false;
			showStartPage();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsActive = false;
	}

	/**
	 * Hidden tab holding the latest text query; updateQuery forwards the query to an existing
	 * fragment, and createFragment passes it to a new one.
	 */
	class SearchTab extends TabInfo {
		String query;

		public void updateQuery(final String query) {
			this.query = query;
			if (hasFragment()) {
				SearchFragment f = (SearchFragment) getFragment();
				f.update(query);
			}
		}

		@Override
		public Fragment createFragment() {
			return SearchFragment.newInstance(query);

		}

		@Override
		public String getName() {
			return getString(R.string.main_tab_search);
		}

		@Override
		public boolean isVisible() {
			return false;
		}
	}

	/**
	 * Static and holding only a weak reference, so the server's listener does not keep a finished
	 * activity alive; if the activity has been collected, both callbacks do nothing.
	 */
	static class FirstRequestListener implements
			Server.InitializationCompletedListener {

		WeakReference<MainActivity> activity;

		public FirstRequestListener(final MainActivity activity) {
			this.activity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void completed() {
			MainActivity act = activity.get();
			if (act != null) {
				// When paused, only the flag is set, and onPostResume then shows the start page.
				if (act.mIsActive) {
					act.showStartPage();
				} else {
					act.mNeedToShowStartPage = true;
				}
			}
		}

		@Override
		public void error(Exception e) {
			Activity act = activity.get();
			if (act != null) {
				// An initialization error is shown as a toast and ends the activity, since no
				// start page can be loaded.
				MessageHelper.showToastError(act, e);
				act.finish();
			}
		}
	}

}
