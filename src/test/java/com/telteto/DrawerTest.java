package com.telteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends LensTestBase {

	private static boolean drawerOpen(MainActivity activity) {
		return activity.findViewById(R.id.navigation_drawer).getVisibility() == View.VISIBLE;
	}

	private static void assertPage(MainActivity activity, View page, int nameRes) {
		assertSame(page, shownPage(activity));
		assertEquals(activity.getString(nameRes), activity.getActionBar().getTitle());
	}

	@Test
	public void drawerListsTheEntriesAndChoosingAPageShowsItAndClosesTheDrawer() throws Exception {
		MainActivity activity = startApp();
		int[] entries = {R.string.main_tab_search_name, R.string.main_tab_catalog_brand, R.string.main_tab_catalog_system,
				R.string.main_tab_favorites, R.string.main_tab_rate, R.string.lenses_main_go_to_site, R.string.main_tab_pro};
		List<String> expected = new ArrayList<String>();
		for (int entry : entries) {
			expected.add(activity.getString(entry));
		}
		ListAdapter drawer = drawerList(activity).getAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < drawer.getCount(); i++) {
			shown.add((String) drawer.getItem(i));
		}
		assertEquals(expected, shown);

		View start = shownPage(activity);
		// Each page entry with a view only its page has (the brand catalog shares its layout with the start page).
		int[][] pages = {{R.string.main_tab_search_name, R.id.lenses_search_go}, {R.string.main_tab_catalog_brand, R.id.brandFragmentItems},
				{R.string.main_tab_catalog_system, R.id.systemFragmentItems}, {R.string.main_tab_favorites, R.id.favorites_list}};
		for (int[] page : pages) {
			shadowOf(activity).clickMenuItem(android.R.id.home);
			assertTrue(drawerOpen(activity));
			clickDrawer(activity, activity.getString(page[0]));
			View shownPage = shownPage(activity);
			assertNotSame(start, shownPage);
			assertNotNull(activity.getString(page[0]), shownPage.findViewById(page[1]));
			assertEquals(activity.getString(page[0]), activity.getActionBar().getTitle());
			assertFalse(drawerOpen(activity));
		}
	}

	@Test
	public void backWalksThePagesChosenEachOnceLatestFirst() throws Exception {
		MainActivity activity = startApp();
		View start = shownPage(activity);
		clickDrawer(activity, activity.getString(R.string.main_tab_catalog_brand));
		View brand = shownPage(activity);
		clickDrawer(activity, activity.getString(R.string.main_tab_catalog_system));
		View system = shownPage(activity);
		// An entry that shows no page opens the site and leaves the page and the back stack alone.
		clickDrawer(activity, activity.getString(R.string.lenses_main_go_to_site));
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertNotNull(site.getData());
		assertPage(activity, system, R.string.main_tab_catalog_system);
		clickDrawer(activity, activity.getString(R.string.main_tab_catalog_brand));
		assertPage(activity, brand, R.string.main_tab_catalog_brand);

		activity.onBackPressed();
		assertPage(activity, system, R.string.main_tab_catalog_system);
		activity.onBackPressed();
		assertPage(activity, start, R.string.main_tab_last_added);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void onALargeScreenTheDrawerStaysOpenBesideThePage() throws Exception {
		MainActivity activity = startApp();
		assertTrue(drawerOpen(activity));
		clickDrawer(activity, activity.getString(R.string.main_tab_catalog_system));
		View page = shownPage(activity);
		assertNotNull(page.findViewById(R.id.systemFragmentItems));
		assertEquals(activity.getString(R.string.main_tab_catalog_system), activity.getActionBar().getTitle());
		assertTrue(drawerOpen(activity));
		int[] drawer = new int[2];
		int[] content = new int[2];
		activity.findViewById(R.id.navigation_drawer).getLocationOnScreen(drawer);
		page.getLocationOnScreen(content);
		assertTrue(content[0] >= drawer[0] + activity.findViewById(R.id.navigation_drawer).getWidth());
	}
}
