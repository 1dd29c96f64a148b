/*
 * Keeps one shared Market per process that tracks whether the pro upgrade is bought and handles
 * the in-app billing flow for it. The first getInstance call stores the context, loads the saved
 * flag from shared preferences, builds the IabHelper and starts its asynchronous setup. When setup
 * succeeds, the inventory is queried, and an owned pro SKU goes through setPurchased, which sets
 * the flag, saves it and broadcasts it. buyFromSection and buyFromMenu show a confirmation dialog,
 * then launch the purchase flow, whose listener also ends in setPurchased. The hosting activity
 * passes its results through handleActivityResult so the helper can finish that flow.
 */
package com.telteto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.telteto.helpers.MessageHelper;
import com.telteto.inapp.IabHelper;
import com.telteto.inapp.IabResult;
import com.telteto.inapp.Inventory;
import com.telteto.inapp.Purchase;
import com.google.analytics.tracking.android.EasyTracker;

public class Market {
	/**
	 * Action of the broadcast sent by updateUI; receivers read the boolean "purchase" extra from
	 * it.
	 */
	public static String update = "ru.lensclub.purchace.update";
	private IabHelper mHelper;
	/**
	 * Request code given to launchPurchaseFlow; the helper matches it when handleActivityResult
	 * forwards the activity result.
	 */
	static final int RC_REQUEST = 10001;
	/**
	 * Mirrors the "purchase" key in the "preference" shared preferences: loadData reads it and
	 * saveData writes it.
	 */
	private boolean mPurchase = false;
	/**
	 * Static and assigned only once, by the first getInstance call; contexts passed to later calls
	 * are ignored.
	 */
	private static Context mContext;
	
	/**
	 * Holder idiom: the instance is created when MarketHolder is first touched, and class
	 * initialisation guarantees this happens only once.
	 */
	private static class MarketHolder {
		 private static final Market instance = new Market(); 
	}

	public Market() {
		mPurchase = false;
	}
	
	/**
	 * Setup runs only on the first call, and init must come before startSetup because startSetup
	 * uses the mHelper that init builds. Later calls return the same instance without setting it
	 * up again.
	 */
	public static Market getInstance(Context context) {
		Market instance = MarketHolder.instance;
		if(mContext == null) {
			mContext = context;
			instance.init();
			instance.startSetup();
		}
		return instance;
	}

	/**
	 * Loads the saved flag first, so callers see the last stored state before billing answers,
	 * then creates the helper with debug logging and returns the flag.
	 */
	public boolean init() {
		loadData();
		String base64EncodedPublicKey = 
				"YOUR_BASE64_ENCODED_PUBLIC_KEY";
		
		mHelper = new IabHelper(mContext, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		return mPurchase;
    }

	/**
	 * If the helper was never built, init runs here, which also reloads the flag from preferences.
	 */
	public boolean isPurchase() {
		if(mHelper==null){
			init();
		}
		return mPurchase;
	}

	 void loadData() {
	    SharedPreferences sp = mContext.getSharedPreferences("preference", Context.MODE_PRIVATE);
	    mPurchase = sp.getBoolean("purchase", false);
	    Log.d("lens:", "Loaded data: " + String.valueOf(mPurchase));
    }
	
	void saveData() {
		SharedPreferences.Editor spe = mContext.getSharedPreferences("preference", Context.MODE_PRIVATE).edit();
		spe.putBoolean("purchase", mPurchase);
		// commit writes synchronously, so a later loadData reads the new value.
		spe.commit();
		Log.d("lens:", "Saved data: " + String.valueOf(mPurchase));
	}
    
	//попытка запросить список покупок
	public void startSetup() {
		// Setup is asynchronous; the listener from startSetupInApp runs the inventory query once
		// it succeeds.
		mHelper.startSetup(startSetupInApp());
	}
	
	//слушатель обработки запроса списка покупок
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("lens:", "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;
			
			// Is it a failure?
			if (result.isFailure()) {
				Log.d("lens:", "Failed to query inventory: " + result);
				return;
			}
			
			Log.d("lens:", "Query inventory was successful.");

			// An owned pro purchase saves the flag and broadcasts it. Otherwise the current flag
			// is only broadcast; a flag already saved as true is not reset to false here.
			Purchase pro = inventory.getPurchase("lensclub_pro");
			if (pro != null){
				// PRO VERSION EXISTS
				Log.d("lens:", "We have pro version. Consuming it.");
				setPurchased();
			} else{
				updateUI();
				Log.d("lens:", "Initial inventory query finished; enabling main UI.");
			}
		}
	};
    
	/**
	 * Builds the setup listener. It stops on failure and otherwise chains to queryInventoryAsync
	 * with mGotInventoryListener.
	 */
	private IabHelper.OnIabSetupFinishedListener startSetupInApp(){
		IabHelper.OnIabSetupFinishedListener mSetupFinishedPurchaseListener = new IabHelper.OnIabSetupFinishedListener() {
		   public void onIabSetupFinished(IabResult result) {
			   Log.d("lens:", "Setup finished.");
			   
		       if (!result.isSuccess()) {
		            // Обработка ошибки установки приложения для In-app Billing.
		        	Log.d("lens:", "Problem setting up in-app billing: " + result);
		        	return;
		        }
		        // Hooray, IAB is fully set up!  
		       if (mHelper == null) return;
			    
		       // IAB is fully set up. Now, let's get an inventory of stuff we own.
		       Log.d("lens:", "Setup successful. Querying inventory.");
	           mHelper.queryInventoryAsync(mGotInventoryListener);
		   }
		};
		return mSetupFinishedPurchaseListener;
	}
	
	private void updateUI() {
		Intent intent = new Intent();
		intent.setAction(update);
		intent.putExtra("purchase", mPurchase);
		mContext.sendBroadcast(intent);
	}
	
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("lens:", "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;
			
			if (result.isFailure()) {
				Log.d("lens:", "Error purchasing: " + result);
				return;
			}
			
			Log.d("lens:", "Purchase successful.");

			// Only the pro SKU marks the app as purchased; an analytics event is sent before the
			// state changes.
			if (purchase.getSku().equals("lensclub_pro")) {
				Log.d("lens:", "Purchase is pro. Remove limitations");
				EasyTracker.getTracker().sendEvent("purchase", "purchased", "pro version", null);
				setPurchased();
			}
		}
	};
	
	/**
	 * The message is the section-specific text, then a space, then the general buy text that
	 * buyFromMenu shows alone.
	 */
	public void buyFromSection(Activity activity){
		String message = new StringBuilder(activity.getString(R.string.buy_dialog_message_section)).append(" ").
				append(activity.getString(R.string.buy_dialog_message)).toString();
		buy(activity, message);
	}
	public void buyFromMenu(Activity activity){
		String message = activity.getString(R.string.buy_dialog_message);
		buy(activity, message);
	}
	
	/**
	 * The negative button only dismisses the dialog. Any exception thrown by the positive button's
	 * purchase launch is shown through MessageHelper.showMarketError instead of being thrown on.
	 */
	private void buy(final Activity activity, String message) {
		new AlertDialog.Builder(activity)
		.setTitle(R.string.buy_dialog_title)
		.setMessage(message)
		.setNegativeButton(R.string.buy_dialog_negative, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.setPositiveButton(R.string.buy_dialog_positive, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					privateBuy(activity);
				}  catch (Exception ex) {
					MessageHelper.showMarketError(activity, ex);
				}
			}
		})
		.show();
	}

	/**
	 * An IllegalStateException makes flagEndAsync mark the helper's pending async operation as
	 * ended, and the launch is retried once. A second failure reaches the catch in buy.
	 */
	private void privateBuy(Activity activity) {
		try {
			mHelper.launchPurchaseFlow(activity, "lensclub_pro", RC_REQUEST, mPurchaseFinishedListener, "");
		} catch (IllegalStateException e) {
			mHelper.flagEndAsync();
			mHelper.launchPurchaseFlow(activity, "lensclub_pro", RC_REQUEST, mPurchaseFinishedListener, "");
		}
	}

	/**
	 * Returns whether the helper handled this result; other request codes are left to the caller.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Order: set the flag, persist it, then broadcast, so receivers and any later loadData both
	 * see true.
	 */
	private void setPurchased(){
		mPurchase = true;
		saveData();
		updateUI();
	}

}
