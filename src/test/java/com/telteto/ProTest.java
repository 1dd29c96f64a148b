/*
 * One Robolectric test of the pro purchase: the start page shows an ad banner and a pro drawer
 * entry until billing reports the "lensclub_pro" purchase. buyFromDrawer clicks the drawer entry
 * and the buy dialog's positive button. It is called twice: first unpaid, then after
 * IabHelper.recordPurchase. The analytics calls are checked in order through the EasyTracker log
 * tag, and a second MainActivity checks that the paid state holds at start.
 */
package com.telteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telteto.inapp.IabHelper;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** One test only: Market binds to the context of its first use in the JVM, and sends its purchase broadcasts there. */
@RunWith(RobolectricTestRunner.class)
public class ProTest extends LensTestBase {

	@Test
	public void purchaseHidesTheBannerAndTheProEntry() throws Exception {
		final MainActivity main = startApp();
		String pro = main.getString(R.string.main_tab_pro);
		final View banner = main.findViewById(R.id.banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The banner's first child must be the ad view itself.
		assertTrue(((ViewGroup) banner).getChildAt(0) instanceof AdView);
		assertTrue(drawerEntries(main).contains(pro));

		// Billing answers unpaid: nothing changes.
		buyFromDrawer(main);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(drawerEntries(main).contains(pro));

		// Records the purchase, so the next buy attempt is answered as paid.
		IabHelper.recordPurchase("lensclub_pro");
		buyFromDrawer(main);
		// Hiding follows the purchase answer, so the test polls rather than checking at once.
		waitFor("the banner to hide", () -> banner.getVisibility() == View.GONE);
		assertFalse(drawerEntries(main).contains(pro));

		List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) {
			events.add(item.msg);
		}
		// Five entries in order: the page show and activity start, one menu click per
		// buyFromDrawer call, then one purchased event.
		assertEquals(Arrays.asList("page/show/main page/null", "start MainActivity", "purchase/menu click/pro version/null",
				"purchase/menu click/pro version/null", "purchase/purchased/pro version/null"), events);

		// Started again once paid: neither banner nor pro entry.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Checked without waiting: a paid start hides the banner during setup.
		assertEquals(View.GONE, again.findViewById(R.id.banner).getVisibility());
		assertFalse(drawerEntries(again).contains(pro));
	}

	/** The drawer's pro entry, then the buy dialog's positive button. */
	static void buyFromDrawer(MainActivity main) {
		clickDrawer(main, main.getString(R.string.main_tab_pro));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.buy_dialog_message), shadowOf(dialog).getMessage().toString());
		// The positive button starts the purchase; the idle lets its main-thread work run.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Collects the drawer adapter's items as they are, in order.
	 */
	static List<Object> drawerEntries(MainActivity main) {
		ListView drawer = drawerList(main);
		List<Object> result = new ArrayList<>();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			result.add(drawer.getAdapter().getItem(i));
		}
		return result;
	}
}
