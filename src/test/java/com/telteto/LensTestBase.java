package com.telteto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
		server = new LensServer();
		String prefix = server.start();
		System.setProperty("lens.server.url", prefix);
		System.setProperty("vk.api.url", prefix + "method/");
		data = JsonParser.parseReader(new InputStreamReader(
				LensTestBase.class.getResourceAsStream("/lensserver/lenses.json"), "UTF-8")).getAsJsonObject();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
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
}
