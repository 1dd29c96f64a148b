/** Stand-in for the in-app billing helper (not served by any registry): a purchase, known only by its sku. */
package com.telteto.inapp;

public class Purchase {
	private final String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
