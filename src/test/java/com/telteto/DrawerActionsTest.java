package com.telteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.AbsListView;

import com.telteto.fragments.MainBrandFragment;
import com.telteto.fragments.TopSystemFragment;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The drawer's action entries (rate, go to site) and low memory. */
@RunWith(RobolectricTestRunner.class)
public class DrawerActionsTest extends LensTestBase {

	@Test
	public void rateShowsTheRateDialog() throws Exception {
		MainActivity main = startApp();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		clickDrawer(main, main.getString(R.string.main_tab_rate));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getTitle().toString().contains(main.getString(R.string.app_name)));
	}

	@Test
	public void goToSiteOpensTheSite() throws Exception {
		MainActivity main = startApp();
		clickDrawer(main, main.getString(R.string.lenses_main_go_to_site));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://camera-catalog.example/"), intent.getData());
	}

	@Test
	public void actionEntriesLeaveThePageAndStayOutOfTheBackStack() throws Exception {
		MainActivity main = startApp();
		Fragment start = main.getSupportFragmentManager().findFragmentById(R.id.mainEmptyContainer);
		clickDrawer(main, main.getString(R.string.main_tab_rate));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		clickDrawer(main, main.getString(R.string.lenses_main_go_to_site));
		assertTrue(start.isVisible());
		assertEquals(start, main.getSupportFragmentManager().findFragmentById(R.id.mainEmptyContainer));
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void lowMemoryDropsHiddenPagesAndBackRebuildsThem() throws Exception {
		MainActivity main = startApp();
		FragmentManager fragments = main.getSupportFragmentManager();
		Fragment start = fragments.findFragmentById(R.id.mainEmptyContainer);
		clickDrawer(main, main.getString(R.string.main_tab_catalog_system));
		Fragment system = fragments.findFragmentById(R.id.mainEmptyContainer);
		clickDrawer(main, main.getString(R.string.main_tab_catalog_brand));
		Fragment brand = fragments.findFragmentById(R.id.mainEmptyContainer);

		main.onLowMemory();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(start.isAdded());
		assertFalse(system.isAdded());
		assertTrue(brand.isVisible());

		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment rebuilt = fragments.findFragmentById(R.id.mainEmptyContainer);
		assertTrue(rebuilt instanceof TopSystemFragment);
		assertNotSame(system, rebuilt);
		List<String> shown = lensesOf(rebuilt, R.id.systemFragmentItems);
		assertFalse(shown.isEmpty());
		assertEquals(names(lenses()).subList(0, shown.size()), shown);

		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		rebuilt = fragments.findFragmentById(R.id.mainEmptyContainer);
		assertTrue(rebuilt instanceof MainBrandFragment);
		assertNotSame(start, rebuilt);
		List<JsonObject> latest = new ArrayList<>();
		for (JsonObject lens : lenses()) {
			if (lens.get("main").getAsInt() == 1) {
				latest.add(lens);
			}
		}
		assertEquals(names(latest), lensesOf(rebuilt, R.id.brandFragmentItems));
	}

	/** The lens names a page's list shows once loaded. */
	static List<String> lensesOf(final Fragment page, int listId) throws Exception {
		final AbsListView list = page.getView().findViewById(listId);
		waitFor("the lenses of " + page, () -> list.getAdapter() != null);
		return shownNames(list);
	}
}
