/*
 * Checks the main activity's start-up order. The loading fragment must stay in place after the
 * server parameters arrive while the activity is not yet resumed. After a low-memory call and a
 * resume, the start page must show the lenses marked main, with the "last added" title.
 */
package com.telteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;

import com.telteto.fragments.LoadingFragment;
import com.telteto.models.ServerFactory;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends LensTestBase {

	@Test
	public void loadingPageGivesWayToLatestLensesOnResume() throws Exception {
		// The activity is created, started and post-created but not resumed, which lets loading
		// finish before any resume.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null);
		MainActivity activity = controller.get();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainEmptyContainer) instanceof LoadingFragment);

		// Loading ends while the activity is not resumed: the start page waits for the resume.
		waitFor("the server parameters", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ServerFactory.getDefaultServer().isInitialized();
			}
		});
		// The sleep and the idle main looper give any posted switch to the start page a chance to
		// run, so the assertion that follows shows the switch is held back until resume.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainEmptyContainer) instanceof LoadingFragment);

		// Memory runs low before the resume; the loading page is then gone, and the start page still comes.
		activity.onLowMemory();
		controller.resume().visible();
		waitForStartPage(activity);
		// The expected list holds the lenses whose "main" field is 1, in fixture order, and it is
		// compared by name with the rows shown.
		List<JsonObject> latest = new ArrayList<JsonObject>();
		for (JsonObject lens : lenses()) {
			if (lens.get("main").getAsInt() == 1) {
				latest.add(lens);
			}
		}
		assertEquals(names(latest), shownNames((AbsListView) activity.findViewById(R.id.brandFragmentItems)));
		assertEquals(activity.getString(R.string.main_tab_last_added), activity.getActionBar().getTitle());
	}
}
