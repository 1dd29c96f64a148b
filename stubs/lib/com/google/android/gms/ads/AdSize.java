/** Stand-in for the AdMob SDK (not served by any registry; no ads are fetched): the banner size. */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
