/**
 * Stand-in for the support library's DrawerLayout (not served by any registry): a FrameLayout whose
 * child with start gravity is the drawer, shown when open (VISIBLE) and hidden when closed (GONE).
 * There is no sliding, dragging or scrim drawing.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
	public static final int LOCK_MODE_UNLOCKED = 0;
	public static final int LOCK_MODE_LOCKED_CLOSED = 1;
	public static final int LOCK_MODE_LOCKED_OPEN = 2;

	private int mLockMode = LOCK_MODE_UNLOCKED;
	private DrawerListener mListener;

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View drawer = findDrawerView();
		if (drawer != null) {
			drawer.setVisibility(View.GONE);
		}
	}

	/** LOCKED_OPEN opens the drawer and LOCKED_CLOSED closes it; a locked drawer ignores the home button. */
	public void setDrawerLockMode(int lockMode) {
		mLockMode = lockMode;
		View drawer = findDrawerView();
		if (drawer == null) {
			return;
		}
		if (lockMode == LOCK_MODE_LOCKED_OPEN) {
			openDrawer(drawer);
		} else if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
			closeDrawer(drawer);
		}
	}

	/** Public only because ActionBarDrawerToggle lives in another package. */
	public int getDrawerLockMode() {
		return mLockMode;
	}

	/** No shadow is drawn. */
	public void setDrawerShadow(int resId, int gravity) {
	}

	/** No scrim is drawn. */
	public void setScrimColor(int color) {
	}

	public void setDrawerListener(DrawerListener listener) {
		mListener = listener;
	}

	/**
	 * Any view is accepted here, whereas the real DrawerLayout throws IllegalArgumentException for
	 * a view that is not a drawer.
	 */
	public void openDrawer(View drawerView) {
		if (drawerView.getVisibility() != View.VISIBLE) {
			drawerView.setVisibility(View.VISIBLE);
			// Sent at once here, whereas the real layout sends it after the slide settles.
			if (mListener != null) {
				mListener.onDrawerOpened(drawerView);
			}
		}
	}

	public void closeDrawer(View drawerView) {
		if (drawerView.getVisibility() == View.VISIBLE) {
			drawerView.setVisibility(View.GONE);
			if (mListener != null) {
				mListener.onDrawerClosed(drawerView);
			}
		}
	}

	public boolean isDrawerOpen(View drawerView) {
		return drawerView.getVisibility() == View.VISIBLE;
	}

	/**
	 * The child whose layout gravity is start (left in a left-to-right layout), or null. Public only
	 * because ActionBarDrawerToggle lives in another package.
	 */
	public View findDrawerView() {
		int direction = getLayoutDirection();
		int start = Gravity.getAbsoluteGravity(Gravity.START, direction) & Gravity.HORIZONTAL_GRAVITY_MASK;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
			if ((Gravity.getAbsoluteGravity(gravity, direction) & Gravity.HORIZONTAL_GRAVITY_MASK) == start) {
				return child;
			}
		}
		return null;
	}

	public interface DrawerListener {
		void onDrawerSlide(View drawerView, float slideOffset);

		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);

		void onDrawerStateChanged(int newState);
	}
}
