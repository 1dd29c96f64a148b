/** Stand-in for the AppRater library (not served by any registry): where the rate button sends the user. */
package org.codechimp.apprater;

import android.content.Context;
import android.net.Uri;

public abstract class Market {
	public abstract Uri getMarketURI(Context context);
}
