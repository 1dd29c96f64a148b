/*
 * Robolectric tests of the two lens searches: the parameter form chosen from the drawer, and text
 * search through the action bar's search view. Each expected list comes from namesWhere, a filter
 * over lenses() in latest-first order, so the app's list must match in both content and order.
 * waitForNames polls until it does. Results replace the form or search page as the one shown page,
 * which shownPage checks. fields walks a view tree to find every widget of a type, so the clear
 * test covers all form fields, not named ones.
 */
package com.telteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends LensTestBase {

	/**
	 * Keeps the latest-first order of lenses(), which is the order the result list must show.
	 */
	private static List<String> namesWhere(Predicate<JsonObject> filter) {
		return names(lenses().stream().filter(filter).collect(Collectors.toList()));
	}

	/** Chooses the Search entry and waits until the form can be used. */
	private static View openForm(MainActivity activity) throws Exception {
		clickDrawer(activity, activity.getString(R.string.main_tab_search_name));
		final View form = shownPage(activity);
		// Go stays disabled until the form is ready, so the test waits for it to be enabled.
		waitFor("the search form", () -> form.findViewById(R.id.lenses_search_go).isEnabled());
		return form;
	}

	/** Presses Go and returns the result list. */
	private static ListView go(MainActivity activity, View form) {
		form.findViewById(R.id.lenses_search_go).performClick();
		// After Go, the result page is the one shown page, and its list is returned.
		return shownPage(activity).findViewById(R.id.lenses_search_param_result_view);
	}

	/**
	 * Depth first, in child order; a view that matches the type is not searched further.
	 */
	private static <T extends View> List<T> fields(View view, Class<T> type) {
		List<T> result = new ArrayList<T>();
		if (type.isInstance(view)) {
			result.add(type.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				result.addAll(fields(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return result;
	}

	@Test
	public void parameterSearchShowsTheLensesMatchingTheForm() throws Exception {
		MainActivity activity = startApp();
		View form = openForm(activity);
		// The first lens with usm 1 in latest-first order; get() throws if the data has none.
		JsonObject lens = lenses().stream().filter(l -> l.get("usm").getAsInt() == 1).findFirst().get();
		String system = null;
		// Finds the system's label whose id equals the lens's "system" value; if several match,
		// the last one wins.
		for (JsonElement s : data.getAsJsonArray("systems")) {
			if (s.getAsJsonObject().get("id").equals(lens.get("system"))) {
				system = s.getAsJsonObject().get("system").getAsString();
			}
		}
		// The "formats" object maps the lens's format value, read as a string key, to its label.
		String format = data.getAsJsonObject("formats").get(lens.get("format").getAsString()).getAsString();
		Spinner systems = form.findViewById(R.id.lenses_search_system_spinner);
		Spinner formats = form.findViewById(R.id.lenses_search_format_spinner);
		// row counts group headers as rows, so its index is the spinner's adapter position.
		systems.setSelection(row(systems, system));
		formats.setSelection(row(formats, format));
		((CheckBox) form.findViewById(R.id.lenses_search_usm)).setChecked(true);

		ListView results = go(activity, form);
		// Expected: every lens with the same system and format and usm 1.
		waitForNames(results, namesWhere(l -> l.get("system").equals(lens.get("system")) && l.get("format").equals(lens.get("format"))
				&& l.get("usm").getAsInt() == 1));
		// The parameter results keep the main_tab_search_name title.
		assertEquals(activity.getString(R.string.main_tab_search_name), activity.getActionBar().getTitle());
	}

	@Test
	public void clearResetsEveryField() throws Exception {
		View form = openForm(startApp());
		List<Spinner> spinners = fields(form, Spinner.class);
		List<CheckBox> boxes = fields(form, CheckBox.class);
		List<EditText> prices = fields(form, EditText.class);
		for (Spinner spinner : spinners) {
			// The last entry of each spinner, so that a reset to 0 is visible.
			spinner.setSelection(spinner.getCount() - 1);
		}
		for (CheckBox box : boxes) {
			box.setChecked(true);
		}
		for (EditText price : prices) {
			price.setText("100");
		}
		form.findViewById(R.id.lenses_search_clear).performClick();
		for (Spinner spinner : spinners) {
			// Clear sets every spinner back to position 0, unchecks every box and empties every
			// price.
			assertEquals(0, spinner.getSelectedItemPosition());
		}
		for (CheckBox box : boxes) {
			assertFalse(box.isChecked());
		}
		for (EditText price : prices) {
			assertEquals("", price.getText().toString());
		}
	}

	@Test
	public void pricesInReverseOrderAreSwappedAndAPriceThatIsNoNumberIsNoBound() throws Exception {
		MainActivity activity = startApp();
		View form = openForm(activity);
		List<Integer> prices = lenses().stream().map(l -> l.get("price").getAsInt()).sorted().collect(Collectors.toList());
		// Prices are sorted before picking. With 9 prices, low is the one at index 3 and high the
		// one at index 6.
		int low = prices.get(prices.size() / 3);
		int high = prices.get(prices.size() * 2 / 3);
		EditText from = form.findViewById(R.id.lenses_search_price_from_edit);
		EditText to = form.findViewById(R.id.lenses_search_price_to_edit);

		// The higher price goes in From and the lower in To; the expected list is the inclusive
		// range from low to high.
		from.setText(String.valueOf(high));
		to.setText(String.valueOf(low));
		waitForNames(go(activity, form), namesWhere(l -> l.get("price").getAsInt() >= low && l.get("price").getAsInt() <= high));

		// Back returns to the same form view, so the fields keep their text.
		activity.onBackPressed();
		assertSame(form, shownPage(activity));
		// Beyond int: not a number the form can use, so it sets no lower bound.
		from.setText("99999999999");
		// Only the To bound applies now: prices up to and including low.
		waitForNames(go(activity, form), namesWhere(l -> l.get("price").getAsInt() <= low));
	}

	/** Types the query into the action bar's search view and submits it. */
	private static void search(MainActivity activity, String query) {
		View bar = activity.getWindow().getDecorView();
		// Clicking the menu_search view expands it; the idle lets that happen before the query is
		// set.
		bar.findViewById(R.id.menu_search).performClick();
		// setQuery with submit true runs the search as pressing enter would.
		shadowOf(Looper.getMainLooper()).idle();
		((SearchView) bar.findViewById(R.id.menu_search)).setQuery(query, true);
	}

	private static List<String> namesContaining(String query) {
		// Case-insensitive on both sides with Locale.ROOT, so "NIKON" and "macro" match names in
		// any case.
		return namesWhere(l -> l.get("fullname").getAsString().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)));
	}

	@Test
	public void textSearchListsTheLensesWhoseNameContainsTheQuery() throws Exception {
		MainActivity activity = startApp();
		search(activity, "macro");
		waitForNames((ListView) shownPage(activity).findViewById(R.id.searchFragmentItems), namesContaining("macro"));
		// Text search results use main_tab_search, not the form's main_tab_search_name.
		assertEquals(activity.getString(R.string.main_tab_search), activity.getActionBar().getTitle());
	}

	@Test
	public void aNewQueryUpdatesTheSamePageAndOneWithoutMatchSaysNothingFound() throws Exception {
		MainActivity activity = startApp();
		search(activity, "macro");
		View page = shownPage(activity);
		final ListView list = page.findViewById(R.id.searchFragmentItems);
		final TextView message = page.findViewById(R.id.searchNothingFound);
		waitForNames(list, namesContaining("macro"));

		search(activity, "NIKON");
		// The second query reuses the same page instead of adding a new one.
		assertSame(page, shownPage(activity));
		waitForNames(list, namesContaining("NIKON"));
		// With matches, the nothing-found message stays hidden.
		assertEquals(View.GONE, message.getVisibility());

		String none = "no such lens";
		// Precondition: no name in the data contains the phrase, so an empty list is the right
		// result.
		assertTrue(namesContaining(none).isEmpty());
		search(activity, none);
		// Waits for both the message and an adapter, so the count check reads a set adapter.
		waitFor("the nothing-found message", () -> message.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		assertEquals(activity.getString(R.string.lenses_nothing_found), message.getText().toString());
		// The list is emptied, not left showing the NIKON rows.
		assertEquals(0, list.getAdapter().getCount());
		assertSame(page, shownPage(activity));
	}
}
