/**
 * Stand-in for the support library's ActionBarDrawerToggle (not served by any registry): shows the
 * drawer image as the action bar's home indicator and opens or closes the drawer when home is
 * pressed, unless the drawer is locked.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
	private final Activity mActivity;
	private final DrawerLayout mDrawerLayout;
	private final int mDrawerImageRes;

	/** The two content description resources are accepted for the callers' sake and not used. */
	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		mActivity = activity;
		mDrawerLayout = drawerLayout;
		mDrawerImageRes = drawerImageRes;
	}

	public void syncState() {
		mActivity.getActionBar().setHomeAsUpIndicator(mDrawerImageRes);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		syncState();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != android.R.id.home) {
			return false;
		}
		View drawer = mDrawerLayout.findDrawerView();
		if (drawer != null && mDrawerLayout.getDrawerLockMode() == DrawerLayout.LOCK_MODE_UNLOCKED) {
			if (mDrawerLayout.isDrawerOpen(drawer)) {
				mDrawerLayout.closeDrawer(drawer);
			} else {
				mDrawerLayout.openDrawer(drawer);
			}
		}
		return true;
	}

	/**
	 * Does nothing here, whereas the real toggle moves its indicator image as the drawer slides.
	 */
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		syncState();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		syncState();
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
