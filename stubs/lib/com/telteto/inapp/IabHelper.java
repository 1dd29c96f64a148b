/**
 * Stand-in for the in-app billing helper (not served by any registry). It never talks to Google
 * Play: setup succeeds at once, purchases fail with "billing unavailable in this build", and the
 * inventory is empty. Only a test can make a sku owned, by calling recordPurchase(sku); nothing in
 * the app calls it. The public key is kept as given and never checked.
 */
package com.telteto.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
	private static final int RESPONSE_OK = 0;
	private static final int RESPONSE_BILLING_UNAVAILABLE = 3;

	private static final Set<String> sRecordedPurchases = new HashSet<String>();

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: from now on the sku counts as bought. */
	public static void recordPurchase(String sku) {
		sRecordedPurchases.add(sku);
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * The listener runs before startSetup returns, whereas the real helper answers once the
	 * billing service connects.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		for (String sku : sRecordedPurchases) {
			inventory.addPurchase(new Purchase(sku));
		}
		listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful."), inventory);
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (sRecordedPurchases.contains(sku)) {
			listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Success"), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(
					new IabResult(RESPONSE_BILLING_UNAVAILABLE, "billing unavailable in this build"), null);
		}
	}

	/** Nothing runs asynchronously, so there is nothing to end. */
	public void flagEndAsync() {
	}

	/** No purchase activity is ever started, so no result is ours. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
}
