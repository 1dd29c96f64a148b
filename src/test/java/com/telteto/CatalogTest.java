package com.telteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest extends LensTestBase {

	private static List<JsonObject> lensesWhere(Predicate<JsonObject> filter) {
		return lenses().stream().filter(filter).collect(Collectors.toList());
	}

	/** The first entry of a data list (brands, systems, typeslenses_three) that passes the filter. */
	private static JsonObject entry(String list, Predicate<JsonObject> filter) {
		for (JsonElement e : data.getAsJsonArray(list)) {
			if (filter.test(e.getAsJsonObject())) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("no such entry in " + list);
	}

	private static int num(JsonObject o, String key) {
		return o.get(key).getAsInt();
	}

	private static List<String> firstPage() {
		return names(lenses()).subList(0, 30);
	}

	@Test
	public void catalogByBrandShowsThePickedBrandsLenses() throws Exception {
		MainActivity activity = startApp();
		clickDrawer(activity, activity.getString(R.string.main_tab_catalog_brand));
		View page = shownPage(activity);
		ListView list = page.findViewById(R.id.brandFragmentItems);
		waitForNames(list, firstPage());

		// A brand of the second group: its row comes after both group headers.
		JsonObject brand = entry("brands", b -> num(b, "popular") == 0 && !lensesWhere(l -> num(l, "brand") == num(b, "id")).isEmpty());
		Spinner brands = page.findViewById(R.id.brandFragmentBrandList);
		brands.setSelection(row(brands, brand.get("brand").getAsString()));
		waitForNames(list, names(lensesWhere(l -> num(l, "brand") == num(brand, "id"))));
	}

	@Test
	public void catalogBySystemShowsThePickedSystemsLensesOfThePickedType() throws Exception {
		MainActivity activity = startApp();
		clickDrawer(activity, activity.getString(R.string.main_tab_catalog_system));
		View page = shownPage(activity);
		ListView list = page.findViewById(R.id.systemFragmentItems);
		waitForNames(list, firstPage());

		// A lens type of the last type group (behind a header row) and the system of a lens of that type.
		JsonObject lens = lensesWhere(l -> l.get("type").getAsString().equals(
				data.getAsJsonArray("typeslenses_three").get(0).getAsJsonObject().get("name").getAsString())).get(0);
		JsonObject system = entry("systems", s -> num(s, "id") == num(lens, "system"));
		JsonObject type = entry("typeslenses_three", t -> t.get("name").equals(lens.get("type")));
		Spinner systems = page.findViewById(R.id.systemFragmentSystemList);
		Spinner types = page.findViewById(R.id.systemFragmentLensList);
		systems.setSelection(row(systems, system.get("system").getAsString()));
		types.setSelection(row(types, type.get("value").getAsString()));
		waitForNames(list, names(lensesWhere(l -> num(l, "system") == num(lens, "system") && l.get("type").equals(lens.get("type")))));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilAllLensesAreShown() throws Exception {
		MainActivity activity = startApp();
		clickDrawer(activity, activity.getString(R.string.main_tab_catalog_brand));
		final ListView list = shownPage(activity).findViewById(R.id.brandFragmentItems);
		List<String> all = names(lenses());
		assertTrue("the data needs two pages", all.size() > 30 && all.size() <= 60);
		waitForNames(list, firstPage());

		// Counts the loads the app starts from here; each still runs as before.
		final AtomicInteger loads = new AtomicInteger();
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			loads.incrementAndGet();
			AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		});
		scrollToEnd(list);
		waitForNames(list, all);
		assertEquals(1, loads.get());
		// Both pages hold all matches: scrolling to the end again asks for no more.
		scrollToEnd(list);
		assertEquals(1, loads.get());
		assertEquals(all, shownNames(list));
	}

	private static void scrollToEnd(final ListView list) throws Exception {
		final int last = list.getCount() - 1;
		list.setSelection(last);
		waitFor("the list scrolled to row " + last, () -> list.getLastVisiblePosition() >= last);
	}

	@Test
	public void aSystemWithoutLensesSaysNothingFoundUntilAllSystemsArePickedAgain() throws Exception {
		MainActivity activity = startApp();
		clickDrawer(activity, activity.getString(R.string.main_tab_catalog_system));
		View page = shownPage(activity);
		final ListView list = page.findViewById(R.id.systemFragmentItems);
		final TextView message = page.findViewById(R.id.systemNothingFound);
		waitForNames(list, firstPage());

		JsonObject empty = entry("systems", s -> lensesWhere(l -> num(l, "system") == num(s, "id")).isEmpty());
		Spinner systems = page.findViewById(R.id.systemFragmentSystemList);
		systems.setSelection(row(systems, empty.get("system").getAsString()));
		waitFor("the nothing-found message", () -> message.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		assertEquals(activity.getString(R.string.lenses_nothing_found), message.getText().toString());
		assertEquals(0, list.getAdapter().getCount());

		systems.setSelection(row(systems, activity.getString(R.string.lenses_search_system_text_all)));
		waitForNames(list, firstPage());
		assertEquals(View.GONE, message.getVisibility());
	}
}
