package com.telteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.telteto.database.DBHelper;
import com.telteto.models.FavoritesItem;
import com.telteto.models.ILensSimple;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends LensTestBase {

	@Test
	public void favoriteIsListedOpensItsLensAndGoesOnSecondToggle() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = waitForStartPage(controller.get());
		AbsListView list = main.findViewById(R.id.brandFragmentItems);
		ILensSimple lens = (ILensSimple) list.getAdapter().getItem(0);
		clickRow(list, 0);
		controller.pause().stop();
		LensActivity details = openLens(shadowOf(main).getNextStartedActivity());
		assertEquals(details.getString(R.string.menu_favorites_remove), toggleFavorite(details).getTitle());
		controller.restart().start().resume();

		clickDrawer(main, main.getString(R.string.main_tab_favorites));
		final ListView favorites = main.findViewById(R.id.favorites_list);
		waitFor("the favorites", () -> favorites.getAdapter() != null);
		assertEquals(Arrays.asList(lens.getName()), shownNames(favorites));
		clickRow(favorites, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LensActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(lens.getId(), intent.getIntExtra("id", 0));

		controller.pause().stop();
		details = openLens(intent);
		assertEquals(details.getString(R.string.menu_favorites_add), toggleFavorite(details).getTitle());
		controller.restart().start().resume();
		waitFor("the favorites", () -> favorites.getAdapter() != null);
		assertEquals(Collections.emptyList(), shownNames(favorites));
	}

	@Test
	public void unpaidUsersEleventhFavoriteOffersTheProInstead() throws Exception {
		List<JsonObject> lenses = lenses();
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		for (JsonObject stored : lenses.subList(1, 11)) {
			db.pushFavorites(new FavoritesItem(stored.get("id").getAsInt(), stored.get("fullname").getAsString(), stored.get("img").getAsString()));
		}
		int id = lenses.get(0).get("id").getAsInt();
		LensActivity details = openLens(lensIntent(id));
		assertEquals(details.getString(R.string.menu_favorites_add), toggleFavorite(details).getTitle());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(details.getString(R.string.buy_dialog_message_section)));
		assertEquals(10, db.getFavoritesCount());
		assertFalse(db.containsFavorites(id));
	}

	/** Selects the favorites action; returns the item as the menu shows it afterwards. */
	static MenuItem toggleFavorite(Activity activity) {
		selectMenuItem(activity, R.id.menu_favorites);
		return menuItem(activity, R.id.menu_favorites);
	}
}
