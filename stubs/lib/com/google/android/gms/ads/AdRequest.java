/** Stand-in for the AdMob SDK (not served by any registry; no ads are fetched): an empty ad request. */
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
