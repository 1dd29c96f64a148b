/*
 * Robolectric tests of LensActivity's five-page pager, checking each page against the lens's entry
 * in the data file that LensTestBase loads. A lens is opened either by clicking a start-page row
 * or by launching LensActivity directly with lensIntent. page() then moves the pager and waits for
 * that page's fragment view. The static helpers turn JSON objects and views into strings, so each
 * assertion compares like with like. checkPreview is shared by the picture and photo cases: it
 * reads the next started activity and launches the preview to check its pager. Error paths are
 * covered by an id above every id in the data, and by lens 17, whose description views the test
 * expects to be hidden.
 */
package com.telteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telteto.models.ILensSimple;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LensDetailsTest extends LensTestBase {

	@Test
	public void lensOpenedFromTheListShowsItsFivePages() throws Exception {
		// startApp returns only once the start-page list has an adapter, so idAt can read rows at
		// once.
		MainActivity main = startApp();
		AbsListView list = main.findViewById(R.id.brandFragmentItems);
		// The first row whose lens has an empty characteristic, to see that row left out.
		int row = -1;
		JsonObject lens;
		// row is incremented before use, so the first pass reads row 0. The loop stops at the
		// first row whose lens has a characteristic with an empty value, because filled drops
		// those and the two sizes then differ.
		do {
			lens = lens(idAt(list, ++row));
		} while (filled(lens.getAsJsonArray("characteristics")).size() == lens.getAsJsonArray("characteristics").size());
		// clickRow also idles the main looper, so the started intent is already recorded when the
		// next line reads it.
		clickRow(list, row);
		// Robolectric only records the intent here; openLens launches the activity from it.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LensActivity.class.getName(), intent.getComponent().getClassName());
		LensActivity activity = openLens(intent);
		assertEquals(str(lens, "fullname"), activity.getActionBar().getTitle());
		// The pages, in order: description, characteristics, test photos, reviews, similar lenses.
		assertEquals(5, ((ViewPager) activity.findViewById(R.id.lens_pager)).getAdapter().getCount());

		View description = page(activity, 0);
		assertEquals(str(lens, "fullname"), text(description, R.id.textView));
		String features = activity.getString(R.string.lens_desc_features);
		// The TreeMap orders features by key as strings, so keys "1", "10", "2" give the lines of
		// 1, 10, then 2. Each feature becomes a new line starting with ".. " after the
		// lens_desc_features heading.
		for (JsonElement feature : new TreeMap<>(lens.getAsJsonObject("features").asMap()).values()) {
			features += "\n.. " + feature.getAsString();
		}
		assertEquals(features, text(description, R.id.tv_desc_1));
		// html reads what the WebView last got through loadDataWithBaseURL; only containment is
		// checked, so whatever surrounds the text does not matter.
		assertTrue(html(description, R.id.tv_desc_2_1).contains(str(lens, "info")));
		// Only the first link of the lens is checked.
		assertTrue(html(description, R.id.tv_desc_3_1).contains(str(lens.getAsJsonArray("links").get(0).getAsJsonObject(), "link")));
		assertTrue(html(description, R.id.tv_desc_4_1).contains(str(lens, "forum")));
		assertEquals(activity.getString(R.string.lens_desc_creator) + " " + str(lens, "login"), text(description, R.id.tv_desc_6));
		// Rating i is shown in views named with i + 1, looked up by name through id(): the first
		// rating goes to tv_rate_name1 and tv_rate_value1.
		for (int i = 0; i < lens.getAsJsonArray("ratings").size(); i++) {
			JsonObject rating = lens.getAsJsonArray("ratings").get(i).getAsJsonObject();
			assertEquals(str(rating, "name"), text(description, id("tv_rate_name" + (i + 1))));
			assertEquals(str(rating, "value"), text(description, id("tv_rate_value" + (i + 1))));
		}

		ListView characteristics = page(activity, 1).findViewById(R.id.lv_attribute_lens);
		List<String> rows = new ArrayList<>();
		// Counting starts after the header views, so the picture-strip header is not compared with
		// the characteristics.
		for (int i = characteristics.getHeaderViewsCount(); i < characteristics.getAdapter().getCount(); i++) {
			View item = characteristics.getAdapter().getView(i, null, characteristics);
			rows.add(text(item, R.id.tv_attribute_name) + "=" + text(item, R.id.tv_attribute_value));
		}
		// Both sides are "name=value" strings in data order, so characteristics with an empty
		// value must be absent from the list.
		assertEquals(filled(lens.getAsJsonArray("characteristics")), rows);
		// Adapter position 0 is the header that holds the picture strip, and it has one child per
		// picture.
		ViewGroup strip = characteristics.getAdapter().getView(0, null, characteristics).findViewById(R.id.hlv_gallery);
		assertEquals(lens.getAsJsonArray("pictures").size(), strip.getChildCount());

		View photos = page(activity, 2);
		int photoCount = lens.getAsJsonArray("photos").size();
		// The count follows the string resource with no space between them.
		assertEquals(activity.getString(R.string.lens_photo_test_photos_count) + photoCount, text(photos, R.id.textView2));
		assertEquals(photoCount, ((ListView) photos.findViewById(R.id.listView)).getAdapter().getCount());

		View reviews = page(activity, 3);
		ListView reviewRows = reviews.findViewById(R.id.listView);
		// The reviews are the lens's "recalls" array, and the list has one row per recall, in the
		// same order.
		assertEquals(activity.getString(R.string.lens_review_count) + lens.getAsJsonArray("recalls").size(), text(reviews, R.id.textView2));
		assertEquals(lens.getAsJsonArray("recalls").size(), reviewRows.getAdapter().getCount());
		for (int i = 0; i < reviewRows.getAdapter().getCount(); i++) {
			JsonObject recall = lens.getAsJsonArray("recalls").get(i).getAsJsonObject();
			View item = reviewRows.getAdapter().getView(i, null, reviewRows);
			assertEquals(activity.getString(R.string.review_autor) + " " + str(recall, "userlogin"), text(item, R.id.textView));
			assertEquals(str(recall, "comment"), text(item, R.id.textView8));
		}

		final AbsListView similar = page(activity, 4).findViewById(R.id.similar_grid);
		// The similar grid gets its adapter only after a later load, so the test waits before
		// reading it.
		waitFor("the similar lenses", () -> similar.getAdapter() != null);
		List<String> similarNames = new ArrayList<>();
		for (JsonElement id : lens.getAsJsonArray("similar")) {
			// Each similar id is resolved through lens(), which fails the test if the id is not in
			// the data.
			similarNames.add(str(lens(id.getAsInt()), "fullname"));
		}
		assertEquals(similarNames, shownNames(similar));
	}

	@Test
	public void emptyFieldsHideTheirViews() throws Exception {
		// Launched directly by id, without going through the start page.
		LensActivity activity = openLens(lensIntent(17));
		View description = page(activity, 0);
		for (int id : new int[] {R.id.tv_desc_1, R.id.tv_desc_2_1, R.id.tv_desc_4_1, R.id.tv_desc_6, R.id.layout_rate}) {
			assertEquals(View.GONE, description.findViewById(id).getVisibility());
		}
		// Lens 17 has links: only the empty fields go.
		assertEquals(View.VISIBLE, description.findViewById(R.id.tv_desc_3_1).getVisibility());
		// It has no pictures either: its characteristics page shows an empty strip.
		ListView characteristics = page(activity, 1).findViewById(R.id.lv_attribute_lens);
		// Position 0 is the strip header; zero children means no thumbnails.
		assertEquals(0, ((ViewGroup) characteristics.getAdapter().getView(0, null, characteristics).findViewById(R.id.hlv_gallery)).getChildCount());
	}

	@Test
	public void unknownLensShowsTheErrorAndFinishes() throws Exception {
		// One above the highest id, so no lens has it: ids 3, 9 and 5 give 10.
		int unknown = 0;
		for (JsonObject lens : lenses()) {
			unknown = Math.max(unknown, lens.get("id").getAsInt() + 1);
		}
		// Not openLens, because that waits for the pager adapter; here the activity is expected to
		// finish instead.
		final LensActivity activity = Robolectric.buildActivity(LensActivity.class, lensIntent(unknown)).setup().get();
		waitFor("the activity to finish", activity::isFinishing);
		// Only the prefix is fixed: error_other, then ": ", then whatever detail follows.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.error_other) + ": "));
	}

	@Test
	public void pictureAndPhotoOpenThePreviewOnTheChosenOne() throws Exception {
		// Takes the first lens in latest-first order with at least two pictures and two photos, so
		// the chosen positions can differ from the pager's default 0. Without such a lens, the id
		// read fails with a NullPointerException.
		JsonObject lens = null;
		for (JsonObject candidate : lenses()) {
			if (candidate.getAsJsonArray("pictures").size() > 1 && candidate.getAsJsonArray("photos").size() > 1) {
				lens = candidate;
				break;
			}
		}
		LensActivity activity = openLens(lensIntent(lens.get("id").getAsInt()));

		// Characteristics: a picture of the strip shows it big; a click on the big one previews it.
		ListView characteristics = page(activity, 1).findViewById(R.id.lv_attribute_lens);
		View header = characteristics.getAdapter().getView(0, null, characteristics);
		ViewGroup strip = header.findViewById(R.id.hlv_gallery);
		// The last thumbnail is used so that the expected preview position is not 0.
		int last = strip.getChildCount() - 1;
		strip.getChildAt(last).performClick();
		header.findViewById(R.id.imageView).performClick();
		checkPreview(activity, paths(lens, "pictures", "url"), last);

		// Test photos: a row previews that photo.
		ListView photos = page(activity, 2).findViewById(R.id.listView);
		// Row 1, the second photo, again a position other than 0.
		clickRow(photos, 1);
		checkPreview(activity, paths(lens, "photos", "file"), 1);
	}

	/** The activity started a preview of these pictures on this position; launched, it pages through them there. */
	static void checkPreview(LensActivity activity, List<String> urls, int position) {
		// Reads the intent the activity started last; the click itself is recorded rather than
		// run.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoPreviewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(urls, intent.getStringArrayListExtra("urls"));
		// The default -1 makes a missing "pos" extra fail the comparison.
		assertEquals(position, intent.getIntExtra("pos", -1));
		// The same intent launches the preview, which must open at the given position with one
		// page per URL.
		ViewPager pager = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get().findViewById(R.id.photo_viewer);
		assertEquals(urls.size(), pager.getAdapter().getCount());
		assertEquals(position, pager.getCurrentItem());
	}

	/** Shows a page of the lens pager and returns its view. */
	static View page(final LensActivity activity, int position) throws Exception {
		((ViewPager) activity.findViewById(R.id.lens_pager)).setCurrentItem(position);
		// Page fragments are looked up by the tag form "android:switcher:<pager id>:<position>"
		// used by the support library's FragmentPagerAdapter.
		final String tag = "android:switcher:" + R.id.lens_pager + ":" + position;
		// After setCurrentItem, the fragment and its view may appear only after main-looper work,
		// so the test polls until both exist.
		waitFor("page " + position, () -> {
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.getView() != null;
		});
		return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/**
	 * Adapter items of the start-page list are read as ILensSimple to get the lens id.
	 */
	static int idAt(AbsListView list, int row) {
		return ((ILensSimple) list.getAdapter().getItem(row)).getId();
	}

	/** "name=value" of the characteristics with a value. */
	static List<String> filled(Iterable<JsonElement> characteristics) {
		List<String> result = new ArrayList<>();
		for (JsonElement e : characteristics) {
			// Only the value is checked for emptiness; a characteristic with an empty name still
			// counts.
			if (!str(e.getAsJsonObject(), "value").isEmpty()) {
				result.add(str(e.getAsJsonObject(), "name") + "=" + str(e.getAsJsonObject(), "value"));
			}
		}
		return result;
	}

	/**
	 * Collects one key from each object of a named array, in array order, for example the "url" of
	 * each entry in "pictures".
	 */
	static List<String> paths(JsonObject lens, String list, String key) {
		List<String> result = new ArrayList<>();
		for (JsonElement e : lens.getAsJsonArray(list)) {
			result.add(str(e.getAsJsonObject(), key));
		}
		return result;
	}

	static String str(JsonObject o, String key) {
		// A missing key makes get return null, so the call fails with a NullPointerException.
		return o.get(key).getAsString();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String html(View root, int id) {
		return shadowOf((WebView) root.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Resolves an id by its resource name in the app package; getIdentifier returns 0 when no such
	 * id exists.
	 */
	static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.telteto");
	}
}
