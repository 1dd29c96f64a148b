/*
 * Checks how TextGroupAdapter maps absolute row positions across several MapGroups, and checks
 * that a ListView sees a group's new size after notifyDataSetChanged. The first test lays out
 * three kinds of group one after another and walks every absolute position. The second test
 * changes a group's values in place and reads the list's count.
 */
package com.telteto.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.widget.ListView;

import com.telteto.adapter.TextGroupAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapGroupTest {
	@Test
	public void absolutePositionsRunAcrossGroups() {
		Map<Integer, String> popular = new LinkedHashMap<Integer, String>(), other = new LinkedHashMap<Integer, String>();
		popular.put(3, "Sony");
		popular.put(1, "Canon");
		popular.put(2, "Nikon");
		other.put(6, "Sigma");
		other.put(4, "Samyang");
		// The rows below fix how the groups are laid out. The two-argument group is sorted by key
		// (1 Canon, 2 Nikon, 3 Sony) under a header. The ("All", 0) group is one row with no
		// header. The false flag keeps insertion order (6, then 4).
		MapGroup<Integer> sorted = new MapGroup<Integer>(popular, "Popular");
		MapGroup<Integer> nameless = new MapGroup<Integer>("All", 0);
		MapGroup<Integer> unsorted = new MapGroup<Integer>(other, "Other", false);
		TextGroupAdapter adapter = new TextGroupAdapter(RuntimeEnvironment.getApplication());
		adapter.addGroup(sorted);
		adapter.addGroup(nameless);
		adapter.addGroup(unsorted);

		// group, key (null for a header row), shown value
		Object[][] rows = {
			{sorted, null, null}, {sorted, 1, "Canon"}, {sorted, 2, "Nikon"}, {sorted, 3, "Sony"},
			{nameless, 0, "All"},
			{unsorted, null, null}, {unsorted, 6, "Sigma"}, {unsorted, 4, "Samyang"},
		};
		// Four rows for the first group, one for the nameless group and three for the last give 8
		// rows, so the last group starts at position 5.
		assertEquals(rows.length, adapter.getCount());
		for (int p = 0; p < rows.length; p++) {
			MapGroup<Integer> group = (MapGroup<Integer>) adapter.getGroup(p);
			assertSame("row " + p, rows[p][0], group);
			assertEquals("row " + p, rows[p][1] == null, group.isHeader(p));
			assertEquals("row " + p, rows[p][2], adapter.getItem(p));
			// getKeyFromAbsolute takes the absolute adapter position, not a position inside the
			// group; for example, position 6 gives key 6 (Sigma).
			if (rows[p][1] != null) assertEquals("row " + p, rows[p][1], group.getKeyFromAbsolute(p));
		}
	}

	@Test
	public void aListSeesTheCountOfAChangedAndNotifiedGroup() {
		TextGroupAdapter adapter = new TextGroupAdapter(RuntimeEnvironment.getApplication());
		TextGroupAdapter.Group group = new TextGroupAdapter.Group();
		group.name = "Brands";
		group.values = new ArrayList<String>(Arrays.asList("Canon", "Nikon"));
		adapter.addGroup(group);
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		list.setAdapter(adapter);

		group.values.add("Sony");
		adapter.notifyDataSetChanged();
		// One header row plus three values gives 4; after the values are cleared, the header alone
		// remains, giving 1.
		assertEquals(4, list.getCount());
		group.values.clear();
		adapter.notifyDataSetChanged();
		assertEquals(1, list.getCount());
	}
}
