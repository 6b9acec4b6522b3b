/*
 * Static entry points for starting payments. onCreate stores the game activity and, on the first
 * call, takes PayManager's result callback and initialises PayManager on the UI thread; the charge
 * methods rely on both. The doCharge and offerCharge variants record PayStr and, in some variants,
 * the position or the product and level fields. Then, on the UI thread, they report code 2 when
 * there is no network, or they pass the point to PayManager. doChargeForString and newDoCharge
 * turn a product id into its index in the PayConfig product list.
 */
package pay.unity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import pay.sdk.core.PayCallback;
import pay.config.PayConfigHelper;
import pay.core.PayInitializer;
import pay.core.PayManager;
import pay.sdk.core.config.PayConfig;


public class UnityPayAbsent {

	/**
	 * Sent as payVersion in every PayReporter report.
	 */
	public static String cur_pay_version = "2.0.6";

	/**
	 * Set only inside onCreate's UI-thread runnable, so it stays null until that runs.
	 * doCharge(int) does nothing while it is null, but offerCharge dereferences it directly.
	 */
	private static Activity mGameActivity = null;
	private static PayCallback mResultCb;

	/**
	 * Returned as the second result string when the network check fails.
	 */
	public static String PayStr="";

	private  UnityPayAbsent() {

	}

	/**
	 * Runs PayInitializer first and defers the rest to the UI thread. Each call refreshes
	 * mGameActivity, but once mResultCb is set, later calls skip PayManager.init.
	 */
	public static void onCreate(final Activity activity) {

			   PayInitializer.initialize();
		       PayInitializer.prepare();
		       
		    Log.d("PaymentGpPay", "初始化init");   
		    activity.runOnUiThread(new Runnable() {
		        public void run() {
		        	mGameActivity = activity;
		        	
			        if (mResultCb == null) {
			        	mResultCb = PayManager.payResultCallback;
			        	PayManager.getInstance().init(activity);
			        }
		            }
		    });
	}

	

	/**
	 * point is an index into the configured product list, as doChargeForString shows; false is the
	 * flag that offerCharge passes as true.
	 */
	public static void doCharge(int point) {
		Log.d("PaymentGpPay", "费用"+point);
		if(mGameActivity!=null){
		mGameActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if(PayConfigHelper.isNetworkAvailable(mGameActivity) == false){
					Toast.makeText(mGameActivity, "请检查网络后重试！", Toast.LENGTH_SHORT).show();
					Log.e("PaymentGpPay", "doCharge:"+PayConfigHelper.isNetworkAvailable(mGameActivity));
					mResultCb.onResult(2, new String[]{String.valueOf(point), PayStr});
				} else {
					// Only channel code "03" uses payWithExtra, which also gets the last
					// payPosition stored.
					if("03".equals(PayManager.channelCode)){
						PayManager.getInstance().payWithExtra(mGameActivity, mResultCb, point, false,payPosition);
					}else{
						PayManager.getInstance().pay(mGameActivity, mResultCb, point, false);
					}
				}				
			}
		});
		}
	}

	public static String Paystr=null;
	public static Activity act=null;
	
	/**
	 * Stores PayStr and payPosition before delegating, so the position reaches payWithExtra.
	 */
	public static void doCharge(int point,String str,String position) {
		Log.d("PaymentGpPay", "费用"+point+str+position);
		PayStr=str;
		payPosition = position;
		doCharge(point);
	}
	
	public static void doCharge(int point,String str) {
		Log.d("PaymentGpPay", "费用"+point+str);
		PayStr=str;
		doCharge(point);
	}

	public static void doChargeForString(String product) {
		Log.d("PaymentGpPay", "费用"+product);
		// Linear search by trimmed product id; the first match is charged by its index, and an
		// unknown id does nothing. With products [a, b], " b " charges point 1.
		for (int i = 0; i < PayConfig.getInstance(mGameActivity).getProducts().size(); i++) {
			String id = PayConfig.getInstance(mGameActivity).getProducts()
					.get(i).productId;
			if (product.trim().equals(id)) {
				doCharge(i);
				break;
			}
		}
	}

	
	public static String payProductId="0";
	public static int Payposition=0;
	public static int payLevel=-1;
	/**
	 * Stores product, position and level for GpPayAbsentOnline's non -1 payLevel path. Nothing in
	 * these files resets them, so later charges take that path too. Unlike doChargeForString, the
	 * id is not trimmed.
	 */
	public static void newDoCharge(String product_id, int position,
			int level) {
		Log.d("PaymentGpPay", "费用"+product_id);
		payProductId=product_id;
		Payposition=position;
		payLevel = level;
		Log.d("PaymentGpPay", "level"+payLevel);
		for (int i = 0; i < PayConfig.getInstance(mGameActivity).getProducts().size(); i++) {
			String id = PayConfig.getInstance(mGameActivity).getProducts()
					.get(i).productId;
			if (product_id.equals(id)) {
				doCharge(i);
				break;
			}
		}	

	}
		
	public static String payPosition="0";

	/**
	 * Same flow as doCharge(int) but passes true to PayManager and skips the null check on
	 * mGameActivity.
	 */
	public static void offerCharge(final int point,String str) {		
		 PayStr=str;
		 mGameActivity.runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					if(PayConfigHelper.isNetworkAvailable(mGameActivity) == false){
						Toast.makeText(mGameActivity, "请检查网络后重试！", Toast.LENGTH_SHORT).show();
						Log.e("PaymentGpPay", "doCharge:"+PayConfigHelper.isNetworkAvailable(mGameActivity));
						mResultCb.onResult(2, new String[]{String.valueOf(point), PayStr});
					} else {
						if("03".equals(PayManager.channelCode)){
							PayManager.getInstance().payWithExtra(mGameActivity, mResultCb, point, true,payPosition);
						}else{
							PayManager.getInstance().pay(mGameActivity, mResultCb, point, true);
						}
					}				
				}
			});		
	}
	
	
	public static PayCallback getPaymentCb() {
		return mResultCb;
	}

	/**
	 * An empty name is rejected with NullPointerException as well as a null one.
	 */
	public static void setHandleName(String str) {
		if (str == null || str.equals(""))
			throw new NullPointerException("handle name is null");
		PayManager.callbackObject = str;

	}

	private UnityPayAbsent(Context context) {

	}

	
	/**
	 * Same as onCreate(Activity) but without the PayInitializer calls; power is unused.
	 */
	public static void onCreate(final Activity activity,String power) {


		   
		    Log.d("PaymentGpPay", "初始化init");   
		    activity.runOnUiThread(new Runnable() {
		        public void run() {
		        	mGameActivity = activity;
		        	
			        if (mResultCb == null) {
			        	mResultCb = PayManager.payResultCallback;
			        	PayManager.getInstance().init(activity);
			        }
		            }
		    });
	}

	

	/**
	 * level is unused; this variant always calls PayManager.pay and never takes the "03"
	 * payWithExtra branch.
	 */
	public static void doCharge(int point,String str,int level) {
		Log.d("PaymentGpPay", "费用"+point);
		if(mGameActivity!=null){
		mGameActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if(PayConfigHelper.isNetworkAvailable(mGameActivity) == false){
					Toast.makeText(mGameActivity, "请检查网络后重试！", Toast.LENGTH_SHORT).show();
					Log.e("PaymentGpPay", "doCharge:"+PayConfigHelper.isNetworkAvailable(mGameActivity));
					mResultCb.onResult(2, new String[]{String.valueOf(point), PayStr});
				} else {
					PayManager.getInstance().pay(mGameActivity, mResultCb, point, false);
				}				
			}
		});
		}
	}
	

	/**
	 * level is unused; like doCharge with a level, it skips the "03" branch but passes true to
	 * PayManager.
	 */
	public static void offerCharge(final int point,String str,int level) {		
		 PayStr=str;
		 mGameActivity.runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					if(PayConfigHelper.isNetworkAvailable(mGameActivity) == false){
						Toast.makeText(mGameActivity, "请检查网络后重试！", Toast.LENGTH_SHORT).show();
						Log.e("PaymentGpPay", "doCharge:"+PayConfigHelper.isNetworkAvailable(mGameActivity));
						mResultCb.onResult(2, new String[]{String.valueOf(point), PayStr});
					} else {
						PayManager.getInstance().pay(mGameActivity, mResultCb, point, true);
					}				
				}
			});		
	}

	/**
	 * s is unused; otherwise this matches setHandleName(String).
	 */
	public static void setHandleName(String str,String s) {
		if (str == null || str.equals(""))
			throw new NullPointerException("handle name is null");
		PayManager.callbackObject = str;

	}

}
