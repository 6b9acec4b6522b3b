/*
 * An Activity that runs one in-app purchase through IabHelper and reports its outcome. setup must
 * run before launch because it stores the static helper and callback that every instance uses.
 * onCreate reads the product and payment details from the launching intent, records a charge
 * attempt with FlurryApiAbsent and, when payLevel is -1, with FacebookAbsent, then starts a
 * subscription or regular purchase flow. Results come back through onActivityResult to the helper,
 * which calls purchaseListener. A successful purchase is consumed, and consumeListener then
 * reports it to PayReporter and the callback.
 */
package pay.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.gardefen.absentflurry.FlurryApiAbsent;
import com.gardefen.fbabsent.FacebookAbsent;

import pay.sdk.core.PayCallback;
import pay.stats.PayReporter;
import pay.unity.util.IabHelper;
import pay.unity.util.IabResult;
import pay.unity.util.Purchase;

public class GpPayAbsentOnline extends Activity {
	/**
	 * Static so that the launching code can supply these values through setup before starting the
	 * activity.
	 */
	private static IabHelper helper;

	private static PayCallback paymentCallback;

	/**
	 * Filled from the intent in onCreate and read back by both listeners when they report.
	 */
	private int point = 0;
	private String productId = "";
	private String payStr = "";
	private String price="";
	private String itemType="";
	private String payPosition = "";

	public static void setup(IabHelper helper1, PayCallback mCb) {
		helper = helper1;
		paymentCallback = mCb;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("PaymentGpPay", "onCreate");
		Intent intent = getIntent();
		if (null != intent) {
			// -1 when the intent has no point extra.
			point = intent.getIntExtra("point", -1);
			productId = intent.getStringExtra("productId");
			payStr = intent.getStringExtra("payStr");
			price = intent.getStringExtra("price");
			itemType=intent.getStringExtra("ItemType");
			this.payPosition=intent.getStringExtra("payPosition");
			Log.i("PaymentGpPay", "payment ---->" + point + "<>" + productId + "<>" + payStr+"<>"+price+"<>"+itemType+"<>"+payPosition+"<>"+UnityPayAbsent.payLevel);
		}

		// payLevel keeps its default of -1 unless UnityPayAbsent.newDoCharge has set it. At -1
		// both wrappers get point, price and position; any other value gives FlurryApiAbsent a
		// product, position and level event.
		if (UnityPayAbsent.payLevel == -1) {
			FlurryApiAbsent.doCharge(point, price,
					UnityPayAbsent.payPosition);
			FacebookAbsent.doCharge(point, price,
					UnityPayAbsent.payPosition);
		} else {
			FlurryApiAbsent.chargeRep(UnityPayAbsent.payProductId,
					UnityPayAbsent.Payposition, UnityPayAbsent.payLevel);
			Log.i("PaymentGpPay", "Flurry支付请求"+UnityPayAbsent.payProductId
					+"<>"+UnityPayAbsent.Payposition
					+"<>"+UnityPayAbsent.payLevel);
		}

		 try {
			// itemType is null when the intent lacks the ItemType extra; equals then throws, and
			// the catch below reports failure.
			if (itemType.equals("subs")) {
				helper.launchSubscriptionPurchaseFlow(GpPayAbsentOnline.this,productId, 10001, purchaseListener,"");
			} else {
				helper.launchPurchaseFlow(GpPayAbsentOnline.this,productId, 10001, purchaseListener,"");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Code 2 with the point and payStr tells the callback that the purchase failed;
			// purchaseListener uses the same code.
			if (paymentCallback != null) {
				paymentCallback.onResult(2,
						new String[] { point + "", payStr });
			}
			finish();
		}
	}

	IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.i("PaymentGpPay", "result=" + result.getResponse() + "|"
					+ result.getMessage());
			// If the static helper is null by the time the result arrives, the activity closes
			// without reporting or calling back.
			if (helper == null) {
				finish();
				return;
			}
			if (result.isFailure()) {
				Log.i("PaymentGpPay", " onCreate pay fail ");
				PayReporter.getInstance(
						GpPayAbsentOnline.this).reportPayment(2, point, price, 0);
				if (GpPayAbsentOnline.paymentCallback != null) {
					// A null or empty payStr is sent as "", so the callback always gets two
					// strings.
					if (payStr != null && !"".equals(payStr)) {
						GpPayAbsentOnline.paymentCallback.onResult(
								2, new String[] {
										point + "", payStr });
					} else {
						GpPayAbsentOnline.paymentCallback
								.onResult(2,
										new String[] { point + "", "" });
					}
				}
				finish();
			} else if (result.isSuccess()) {
				try {
					consumePurchase(purchase);
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			}

		}
	};
	/**
	 * Only a successful consume reports success. A failed consume goes straight to the final
	 * finish with no report and no callback.
	 */
	private IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {

		public void onConsumeFinished(
				Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				try{
					Log.i("PaymentGpPay", " onCreate pay success ");
					PayReporter.getInstance(
							GpPayAbsentOnline.this).reportPayment(2, point, price, 1);
					if (UnityPayAbsent.payLevel == -1) {
						Log.i("PaymentGpPay", " Flurry支付成功 ");
						FlurryApiAbsent.chargeSuccess(point, price, UnityPayAbsent.payPosition);
					} else {
						FlurryApiAbsent.chargeSuc(UnityPayAbsent.payProductId,
								UnityPayAbsent.Payposition, UnityPayAbsent.payLevel);
					}
					// FacebookAbsent is told of success with position "0" whatever payLevel is.
					FacebookAbsent.chargeSuccess(point, price, "0");
					if (GpPayAbsentOnline.paymentCallback != null) {						
						if (payStr != null && !"".equals(payStr)) {
							GpPayAbsentOnline.paymentCallback.onResult(
									1, new String[] {
											point + "", payStr });
						} else {
							GpPayAbsentOnline.paymentCallback
									.onResult(1,
											new String[] { point + "", "" });
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					finish();
				}
			}
			// finish current Activity
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		Log.i("PaymentGpPay", " onActivityResult");
		// Purchase flow results reach purchaseListener only through handleActivityResult. Requests
		// the helper does not claim go to the base class, and nothing is forwarded while the
		// helper is null.
		if (helper != null) {
						
			if (!helper.handleActivityResult(requestCode, resultCode, data)) {
				Log.i("PaymentGpPay", " onActivityResult helper!=null");
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.i("PaymentGpPay", "onActivityResult handled by IABUtil.");
			}
		}
	}

	/**
	 * Consumption starts on the UI thread. If another async helper operation is running,
	 * consumeAsync throws and the activity closes without consuming or reporting.
	 */
	private void consumePurchase(final Purchase purchase) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					helper.consumeAsync(purchase, consumeListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
					finish();
				}
				Log.d("PaymentGpPay", "Purchase:" + purchase.toString());
			}
		});
	}
}
