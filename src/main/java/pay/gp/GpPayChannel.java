/*
 * Sells items through Google Play in-app billing. init reads the key and product list, then sets
 * up the billing helper on the UI thread, listens for purchase-update broadcasts and queries
 * inventory. pay maps a point to a product, blocks repeat requests for two seconds, and reports
 * the request to analytics. It saves the pay string per product id in the "pay_file" preferences
 * and, once setup has succeeded, opens the GpPayAbsentOnline activity. Each inventory query
 * consumes every owned purchase; the consume listener finds the point and price by SKU, reads back
 * the saved pay string, and reports code 1 or 2 to UnityPayAbsent's callback.
 */
package pay.gp;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gardefen.absentflurry.FlurryApiAbsent;
import com.gardefen.fbabsent.FacebookAbsent;

import java.util.ArrayList;
import java.util.List;

import pay.sdk.core.base.PayChannel;
import pay.sdk.core.config.PayConfig;
import pay.sdk.core.config.PayConfig.ProductEntry;
import pay.core.PayManager;
import pay.stats.PayReporter;
import pay.config.PayConfigHelper;
import pay.unity.GpPayAbsentOnline;
import pay.unity.UnityPayAbsent;
import pay.unity.util.IabBroadcastReceiver;
import pay.unity.util.IabHelper;
import pay.unity.util.IabResult;
import pay.unity.util.Inventory;
import pay.unity.util.Purchase;

public class GpPayChannel extends PayChannel implements IabBroadcastReceiver.IabBroadcastListener {

	private Activity activity = null;
	private IabHelper billingHelper;
	private String gpKey;
	/**
	 * 0 while setup is pending, 1 if it failed, 2 once it succeeded; pay opens the purchase screen
	 * only at 2.
	 */
	private int setupState = 0;
	private ArrayList<ProductEntry> productList = null;
	/**
	 * Static, so the polling thread starts at most once per process however many channels are
	 * created.
	 */
	public static boolean refreshScheduled = false;
	IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (billingHelper == null) {
				return;
			}
			if (result.isFailure()) {
				Log.i("PaymentGpPay", "Failed to query inventory: " + result);
				
			} else {
				Log.i("PaymentGpPay", "Query inventory was successful.");
				final List<Purchase> mpurchases = inventory.getAllPurchases();
				Log.d("PaymentGpPay", "mpurchases: " + mpurchases.toString());

				if ((mpurchases != null) && !mpurchases.isEmpty()) {

					// Runs off the listener's thread; consumePurchase then posts each consume back
					// to the UI thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								for (Purchase purchase : mpurchases) {
									consumePurchase(purchase);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();

				}

			}
		}
	};

	IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.i("PaymentGpPay", "Consumption finished. Purchase: " + purchase + ", result: " + result);
			
			if (billingHelper == null) {
				return;
			}
			try {
				String productId = purchase.getSku();
				SharedPreferences prefs = activity.getSharedPreferences("pay_file", Activity.MODE_PRIVATE);
				String paystr = prefs.getString(productId, "");
				int mPoint = 0;
				String price = "";
				// If the SKU is not in productList, the point stays 0 and the price stays "".
				for (int i = 0; i < productList.size(); i++) {
					if (productId.equals(productList.get(i).productId)) {
						mPoint = Integer.parseInt(productList.get(i).point);
						price = productList.get(i).price;
						break;
					}
				}
				
				
				if (result.isSuccess()) {
					// Analytics failures are caught here so the Unity callback below still runs.
					try {
						PayReporter.getInstance(activity).reportPayment(2, mPoint, price, 1);
						FacebookAbsent.chargeSuccess(mPoint, price, "0");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (UnityPayAbsent.getPaymentCb() != null) {
						// The second message is the pay string saved for this product in pay, or
						// "" if none was stored.
						if(!"".equals(paystr)){							
							UnityPayAbsent.getPaymentCb().onResult(1, new String[] { String.valueOf(mPoint) , paystr});
						}else{
							UnityPayAbsent.getPaymentCb().onResult(1, new String[] { String.valueOf(mPoint) , ""});
						}
					}
				} else {
	
					if (UnityPayAbsent.getPaymentCb() != null) {
						if(!"".equals(paystr)){							
							UnityPayAbsent.getPaymentCb().onResult(2, new String[] { String.valueOf(mPoint) , paystr});
						}else{
							UnityPayAbsent.getPaymentCb().onResult(2, new String[] { String.valueOf(mPoint) , ""});
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Set in pay and cleared by a helper thread 2000 ms later; a pay call in that window gets code
	 * 2 at once.
	 */
	private boolean chargeInProgress = false;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 comes from the polling thread and triggers an inventory query on this
			// handler's thread.
			case 1:
				try {
					if (billingHelper != null) {
						billingHelper.queryInventoryAsync(inventoryListener);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public boolean init(Activity activity) {
		Log.i("PaymentGpPay", "initPay");
		this.activity = activity;
		gpKey = PayConfig.getInstance(activity).getGpKey();
		productList = PayConfig.getInstance(activity).getProducts();
		// Returns true before setup finishes; the outcome is recorded later in setupState.
		this.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (gpKey != null && !"".equals(gpKey)) {
					
					billingHelper = new IabHelper(GpPayChannel.this.activity, gpKey);
	
					billingHelper.enableDebugLogging(true, "PaymentGpPay");
	
					billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
						@Override
						public void onIabSetupFinished(IabResult result) {
	
							
							if (!result.isSuccess()) {
								Log.i("PaymentGpPay", "initPay failed");
								setupState = 1;
								return;
							}
	
							if (billingHelper == null){
								return;
							}
	
							Log.i("PaymentGpPay", "initPay success");
							setupState = 2;
							// The receiver calls receivedBroadcast, so a purchase update from the
							// store triggers a fresh inventory query.
							IabBroadcastReceiver mBroadcastReceiver = new IabBroadcastReceiver(GpPayChannel.this);
							IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
							activity.registerReceiver(mBroadcastReceiver, broadcastFilter);
							
							try {
								// The first query consumes purchases left unconsumed from earlier
								// sessions.
								billingHelper.queryInventoryAsync(inventoryListener);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}else{
					
					PayConfigHelper.getInstance().showAlert(activity, "请检查配置文件的gpKey值");
					
				}
			}
		});
		return true;
	}

	private void consumePurchase(final Purchase purchase) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {
					billingHelper.consumeAsync(purchase, consumeListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void pay(final Activity activity, Object... value) {
		
		String productId = "";
		String paystr = "";
		String price = "";
		// Layout of value: [0] the point, [1] the pay string, and the subscription flag last. A
		// null array does nothing, not even a callback.
		if (value != null) {
			int mPoint = Integer.parseInt(String.valueOf(value[0]));
			
			try {
				// An unknown point leaves productId and price empty.
				for (int i = 0; i < productList.size(); i++) {
					if (mPoint == Integer.parseInt(productList.get(i).point)) {
						productId = productList.get(i).productId;
						price = productList.get(i).price;
						
						break;
					}
				}
				
				 paystr = String.valueOf(value[1]);
				
				boolean subs = false;
				String payPosition = "";
				// With "03" the flag is second-to-last and the pay position is last.
				// PayManager.pay sends (point, PayStr, isSingle), so under "06" subs equals
				// isSingle.
				if("03".equals(PayManager.channelCode)){
					subs = (Boolean) value[value.length - 2];
					payPosition = String.valueOf(value[value.length - 1]);
				}else{
					subs = (Boolean) value[value.length - 1];
				}
				
                if (chargeInProgress )  {

                    if (UnityPayAbsent.getPaymentCb() != null) {
						UnityPayAbsent.getPaymentCb().onResult(
								2,
								new String[] { String.valueOf(mPoint),
										paystr });
					}

                    return;
                }
                
                // Block repeated charge requests for two seconds
                this.chargeInProgress = true;

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            chargeInProgress = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
				
				// Records the request; the consume listener later reports the completed payment.
				PayReporter.getInstance(activity).reportPayment(1, mPoint, price, 0);
				
				// payLevel -1 selects the plain charge event; any other level sends the product,
				// position and level.
				if(UnityPayAbsent.payLevel == -1){
					FlurryApiAbsent.doCharge(mPoint, price, UnityPayAbsent.payPosition);
				}else{
					Log.i("PaymentGpPay", "Flurry支付请求");
					FlurryApiAbsent.chargeRep(UnityPayAbsent.payProductId, UnityPayAbsent.Payposition, UnityPayAbsent.payLevel);
				}
				FacebookAbsent.doCharge(mPoint, price, "0");
				
				Log.d("PaymentGpPay", "初始化" + productId + " " + paystr + " " + subs);
				SharedPreferences prefs = activity.getSharedPreferences("pay_file", Activity.MODE_PRIVATE);
				String productPayStr = prefs.getString(productId, "");
				// Stores the pay string only when it is non-empty and differs from the saved one.
				// With "abc" saved, "xyz" overwrites it, while "" keeps "abc".
				if ("".equals(productPayStr) || !paystr.equals(productPayStr)) {
					if(!"".equals(paystr)){						
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString(productId, paystr);
						edit.commit();
					}
				}				
				
				if (billingHelper != null && setupState == 2) {
					// The activity relies on this helper and callback, so they are set before it
					// starts.
					GpPayAbsentOnline.setup(billingHelper, UnityPayAbsent.getPaymentCb());
					startPolling();
					Intent i = new Intent(activity, GpPayAbsentOnline.class);
					if (subs) {
						i.putExtra("ItemType", "subs");
					} else {
						i.putExtra("ItemType", "inapp");
					}
					i.putExtra("point", mPoint);
					i.putExtra("productId", productId);
					i.putExtra("payStr", paystr);
					i.putExtra("price", price);
					i.putExtra("payPosition", payPosition);
					activity.startActivity(i);
					return;
				} 
				
				// Reached when the helper is missing or setup has not succeeded, so the request
				// fails with code 2.
				if (UnityPayAbsent.getPaymentCb() != null) {
					UnityPayAbsent.getPaymentCb().onResult(2, new String[] { String.valueOf(mPoint) , paystr});
				}
				return;
				
			} catch (Exception e) {
				e.printStackTrace();
				UnityPayAbsent.getPaymentCb().onResult(2, new String[] { String.valueOf(mPoint) , paystr});
			}
		}
		
	}

	// Starts a single background thread that re-queries the inventory every 20 seconds
	private synchronized void startPolling() {
		// Being synchronized and guarded by the static flag keeps this to one thread, which loops
		// forever sending message 1 every 20000 ms.
		if (!refreshScheduled) {
			refreshScheduled = true;
			new Thread() {
				@Override
				public void run() {
					while (true) {
						try {
							Thread.sleep(20000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(1);
					}

				}
			}.start();
		}
	}

	@Override
	public void receivedBroadcast() {
		try {
			if(billingHelper != null){
				billingHelper.queryInventoryAsync(inventoryListener);
			}			
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}

}
