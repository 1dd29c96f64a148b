/**
 * Stand-in for the AppRater library (not served by any registry): counts launches in the
 * SharedPreferences "apprater" and asks once for a rating after enough launches and days.
 */
package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

public class AppRater {
	private static final String PREFS = "apprater";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";
	private static final String KEY_DONT_SHOW = "dontshowagain";
	private static final String KEY_RATED = "rated";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private static Market sMarket = new GoogleMarket();

	private AppRater() {
	}

	public static void setMarket(Market market) {
		sMarket = market;
	}

	/** Counts this launch and shows the dialog once both thresholds are reached. */
	public static void app_launched(Context context, int daysUntilPrompt, int launchesUntilPrompt) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean(KEY_DONT_SHOW, false) || prefs.getBoolean(KEY_RATED, false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		long launches = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
		editor.putLong(KEY_LAUNCH_COUNT, launches);
		long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong(KEY_FIRST_LAUNCH, firstLaunch);
		}
		editor.commit();
		if (launches >= launchesUntilPrompt
				&& System.currentTimeMillis() >= firstLaunch + daysUntilPrompt * DAY_MILLIS) {
			showRateStarsAlertDialog(context, editor, false);
		}
	}

	/**
	 * Shows the Rate / Later / No thanks dialog. A null editor means the prefs' own editor. The
	 * boolean is accepted for the callers' signature and not used.
	 */
	public static void showRateStarsAlertDialog(final Context context, SharedPreferences.Editor editor,
			boolean unused) {
		final SharedPreferences.Editor ed = editor != null ? editor
				: context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
		new AlertDialog.Builder(context)
				.setTitle("Rate " + label)
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ed.putBoolean(KEY_RATED, true).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW, sMarket.getMarketURI(context)));
					}
				})
				.setNeutralButton("Later", null)
				.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ed.putBoolean(KEY_DONT_SHOW, true).commit();
					}
				})
				.show();
	}
}
