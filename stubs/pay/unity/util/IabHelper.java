package pay.unity.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Play billing helper; the store's billing service is not rebuilt.
 * Setup succeeds. The store answers unpaid: a purchase flow ends as a failure and the
 * inventory holds no purchase. Only a test's own call to setPaid(true) makes a purchase
 * succeed; a paid purchase stays owned (in the inventory) until it is consumed. Every
 * listener is answered later on the main thread, as the real helper does.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static boolean paid = false;
	private static final List<Purchase> owned = new ArrayList<Purchase>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String debugTag = "IabHelper";
	private boolean debug = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: whether the store takes payment from now on. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		debug = enable;
		debugTag = tag;
	}

	private void logDebug(String msg) {
		if (debug) {
			Log.d(debugTag, msg);
		}
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
			throws IabAsyncInProgressException {
		final Inventory inventory;
		synchronized (owned) {
			inventory = new Inventory(owned);
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		purchase(act, "inapp", sku, listener);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		purchase(act, "subs", sku, listener);
	}

	private void purchase(Activity act, String itemType, String sku, final OnIabPurchaseFinishedListener listener) {
		logDebug("Launching buy intent for " + sku + " (" + itemType + "), paid=" + paid);
		final Purchase purchase = paid ? new Purchase(itemType, sku) : null;
		if (purchase != null) {
			synchronized (owned) {
				owned.add(purchase);
			}
		}
		handler.post(new Runnable() {
			public void run() {
				if (purchase != null) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
				} else {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid"), null);
				}
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
			throws IabAsyncInProgressException {
		final boolean wasOwned;
		synchronized (owned) {
			wasOwned = owned.remove(purchase);
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, wasOwned
						? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
						: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
			}
		});
	}

	/** The stand-in starts no store activity, so no result is ever its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
