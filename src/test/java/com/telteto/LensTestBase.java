package com.telteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telteto.fragments.NavDrawerFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lensserver.LensServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * Shared by the tests: the lens server replacement on 127.0.0.1 (each test class runs in its own
 * JVM, so the app's server singleton points at this class's server), its data file, and a wait
 * that runs the main looper while AsyncTask work finishes on real threads.
 */
public abstract class LensTestBase {
	protected static LensServer server;
	protected static JsonObject data;

	@BeforeClass
	public static void startServer() throws Exception {
		// The properties must be set before any activity is built, because the app reads the
		// server address from them.
		server = new LensServer();
		String prefix = server.start();
		System.setProperty("lens.server.url", prefix);
		System.setProperty("vk.api.url", prefix + "method/");
		// The data the assertions compare against is read from the same resource path as the
		// server's data.
		data = JsonParser.parseReader(new InputStreamReader(
				LensTestBase.class.getResourceAsStream("/lensserver/lenses.json"), "UTF-8")).getAsJsonObject();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// 15 seconds in all; the check runs about every 20 ms.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Posted main-thread work, such as task results, runs only when the looper is idled,
			// so the looper is idled before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked after the condition, so a condition that becomes true at the
			// last moment still passes.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// The sleep gives the background threads time to finish.
			Thread.sleep(20);
		}
	}

	/** Starts the app as a user does and waits until the start page has its lenses. */
	public static MainActivity startApp() throws Exception {
		return waitForStartPage(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	public static MainActivity waitForStartPage(final MainActivity activity) throws Exception {
		waitFor("the start page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View list = activity.findViewById(R.id.brandFragmentItems);
				// The adapter is set only once the lenses have arrived.
				return list != null && ((AbsListView) list).getAdapter() != null;
			}
		});
		return activity;
	}

	public static ListView drawerList(MainActivity activity) {
		return ((NavDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).mDrawerListView;
	}

	/** The lenses of the data file, in the server's order (latest first). */
	public static List<JsonObject> lenses() {
		List<JsonObject> result = new ArrayList<JsonObject>();
		JsonArray all = data.getAsJsonArray("lenses");
		for (JsonElement e : all) {
			// Inserting at 0 reverses the file order: a file listing [a, b, c] gives [c, b, a].
			result.add(0, e.getAsJsonObject());
		}
		return result;
	}

	public static List<String> names(List<JsonObject> lenses) {
		List<String> result = new ArrayList<String>();
		for (JsonObject lens : lenses) {
			result.add(lens.get("fullname").getAsString());
		}
		return result;
	}

	/** The names a list view's adapter shows, in order. */
	public static List<String> shownNames(AbsListView list) {
		List<String> result = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			result.add(((com.telteto.models.ILensSimple) adapter.getItem(i)).getName());
		}
		return result;
	}

	/** The lens of the data file with this id. */
	public static JsonObject lens(int id) {
		for (JsonObject lens : lenses()) {
			if (lens.get("id").getAsInt() == id) {
				return lens;
			}
		}
		// A failed lookup fails the test and names the id.
		throw new AssertionError("no lens " + id + " in the data");
	}

	/** The intent a lens row starts (ListBaseGridFragment): LensActivity with the int extra "id". */
	public static Intent lensIntent(int id) {
		return new Intent(RuntimeEnvironment.getApplication(), LensActivity.class).putExtra("id", id);
	}

	/** Launches LensActivity with the intent and waits until its details are shown. */
	public static LensActivity openLens(Intent intent) throws Exception {
		final LensActivity activity = Robolectric.buildActivity(LensActivity.class, intent).setup().get();
		waitFor("the lens details", () -> ((ViewPager) activity.findViewById(R.id.lens_pager)).getAdapter() != null);
		return activity;
	}

	/** The options menu item as the activity builds and prepares it (onCreateOptionsMenu, onPrepareOptionsMenu). */
	public static MenuItem menuItem(Activity activity, int id) {
		// onPrepareOptionsMenu runs after onCreateOptionsMenu, as the platform does it, since it
		// may change or disable items.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(id);
	}

	/** Selects an enabled menu action as a user does. */
	public static void selectMenuItem(Activity activity, int id) {
		MenuItem item = menuItem(activity, id);
		if (!item.isEnabled()) {
			fail("menu item " + item.getTitle() + " is disabled");
		}
		activity.onOptionsItemSelected(item);
		// Work posted by the action runs before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the drawer entry with this name, as a user does. */
	public static void clickDrawer(MainActivity activity, String name) {
		ListView drawer = drawerList(activity);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (name.equals(drawer.getAdapter().getItem(i))) {
				clickRow(drawer, i);
				return;
			}
		}
		fail("no drawer entry " + name);
	}

	public static void clickRow(AbsListView list, int position) {
		// No row view is passed. The id comes from the adapter, so listeners that use it get the
		// real one.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** After pending main-thread work, the page on screen: the one visible view of the content container (hidden pages are gone). */
	public static View shownPage(MainActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.mainEmptyContainer);
		View shown = null;
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
				// Exactly one child may be visible; two visible pages fail the test.
				assertNull("more than one page shown", shown);
				shown = container.getChildAt(i);
			}
		}
		assertNotNull("no page shown", shown);
		return shown;
	}

	/** Waits until the list shows exactly these lens names. */
	public static void waitForNames(final AbsListView list, final List<String> expected) throws Exception {
		try {
			waitFor("the lenses " + expected, () -> list.getAdapter() != null && shownNames(list).equals(expected));
		} catch (AssertionError e) {
			assertEquals(expected, list.getAdapter() == null ? null : shownNames(list));
			throw e;
		}
	}

	/** The row of a spinner (or list) whose item is this label; group headers count as rows. */
	public static int row(AdapterView<?> view, String label) {
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (label.equals(view.getAdapter().getItem(i))) {
				return i;
			}
		}
		fail("no row " + label);
		// Never reached, because fail throws. The return is only needed to compile.
		return -1;
	}
}
