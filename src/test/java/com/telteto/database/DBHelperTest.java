/*
 * Checks DBHelper's favorites storage. Pushing the same id twice stores two rows, and the count
 * includes both. getFavorites keeps the order in which items were pushed. removeFavorites deletes
 * every row with the given id.
 */
package com.telteto.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telteto.models.FavoritesItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBHelperTest {
	@Test
	public void favoritesAreCountedAndRemovedByIdWithTheirDuplicates() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		assertEquals(0, db.getFavoritesCount());
		assertFalse(db.containsFavorites(1));

		db.pushFavorites(new FavoritesItem(1, "One", "img/1.jpg"));
		db.pushFavorites(new FavoritesItem(2, "Two", "img/2.jpg"));
		// A second push with id 1 adds a third row and does not replace the first, so the count is
		// 3.
		db.pushFavorites(new FavoritesItem(1, "One", "img/1.jpg"));
		assertEquals(3, db.getFavoritesCount());
		assertTrue(db.containsFavorites(1));
		assertFalse(db.containsFavorites(3));
		// Index 1 must be the "Two" item, which is the second one pushed, so the test depends on
		// the list keeping push order.
		FavoritesItem stored = db.getFavorites().get(1);
		assertEquals("Two", stored.getName());
		assertEquals("img/2.jpg", stored.getImagePath());

		db.removeFavorites(1);
		// Removing id 1 deletes both of its rows: 3 minus 2 leaves 1.
		assertEquals(1, db.getFavoritesCount());
		assertFalse(db.containsFavorites(1));
		assertTrue(db.containsFavorites(2));
	}
}
