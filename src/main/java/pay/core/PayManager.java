/*
 * Keeps one PayManager that picks a payment channel from the config in init and then hands each
 * pay request to it. If no channel was chosen, or the channel throws, the caller's callback gets
 * code 2 with the point and the pay string. init must run before pay; otherwise every request
 * fails at once. payResultCallback joins a result into one comma-separated string and sends it to
 * Unity.
 */
package pay.core;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import pay.sdk.core.PayCallback;
import pay.sdk.core.base.PayChannel;
import pay.gp.GpPayChannel;
import pay.sdk.core.config.PayConfig;
import pay.config.PayConfigHelper;
import pay.unity.UnityPayAbsent;

public class PayManager{
	private static PayManager instance = null;

	/**
	 * Compared with "03" by GpPayChannel.pay, which then reads a pay position from the last
	 * argument.
	 */
	public static String channelCode = "06";
	
	public static String callbackObject = null;
	
	public static PayCallback payResultCallback = new PayCallback() {

		@Override
		public void onResult(int code, String[] msgs) {
			Log.e("PaymentGpPay", " unity payresult");
			String retStr = "" + code;

			if (msgs != null && msgs.length > 0) {
				for (int i = 0; i < msgs.length; i++) {
					retStr += ("," + msgs[i]);
				}
			}
			Log.i("PaymentGpPay", "result is " + retStr);
			// Nothing reaches Unity until callbackObject is set to a non-empty name; then both
			// that object and "JavaInterface" get the same string.
			if (callbackObject != null && !callbackObject.equals("")) {
				UnityPlayer.UnitySendMessage(callbackObject, "handleResult",
						retStr);
				UnityPlayer.UnitySendMessage("JavaInterface", "handleResult",
						retStr);
			}

		}
	};

	public static PayManager getInstance(){
		if(instance == null){
			instance = new PayManager();
		}
		return instance;
	}
	private PayManager(){
	}

	private static PayManager backupInstance = null;

	private PayChannel channel = null;
	private PayChannel pendingChannel = null;

	// Only logs the result; nothing is forwarded to Unity
	public static PayCallback silentPayCallback = new PayCallback() {

		@Override
		public void onResult(int code, String[] msgs) {
			Log.e("PaymentGpPay", " unity payresult");
			String retStr = "" + code;

			if (msgs != null && msgs.length > 0) {
				for (int i = 0; i < msgs.length; i++) {
					retStr += ("," + msgs[i]);
				}
			}
			Log.i("PaymentGpPay", "result is " + retStr);
			if (callbackObject != null && !callbackObject.equals("")) {
			}

		}
	};

	public void init(final Activity context) {

		Log.d("PaymentGpPay", "游戏界面初始化计费");
		try {
			String channelName = PayConfig.getInstance(context).getChannel();
			if (channelName != null && !"".equals(channelName)) {
				// Only "GP" selects a channel; any other name leaves channel null, so later
				// payments report code 2.
				if (channelName.equals("GP")) {
					channel = new GpPayChannel();
				}

				if (channel != null) {
					channel.init(context);
				}
			} else {
				PayConfigHelper.getInstance().showAlert(context,
						"请确认配置文件Channel值");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	

	public void pay(Activity activity, PayCallback payCallback, int payPoint, boolean isSingle) {
		try {
			if (channel != null) {
				// Arguments become GpPayChannel's value array: point, pay string, then the flag it
				// reads from the last element. payCallback is used only on the failure path below.
				channel.pay(activity, payPoint, UnityPayAbsent.PayStr, isSingle);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		payCallback.onResult(2, new String[] { String.valueOf(payPoint), UnityPayAbsent.PayStr });
	}
	
	
	public void payWithExtra(Activity activity, PayCallback payCallback, int payPoint, boolean isSingle, String param) {
		try {
			if (channel != null) {
				// param goes after isSingle as the last argument.
				channel.pay(activity, payPoint, UnityPayAbsent.PayStr, isSingle, param);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		payCallback.onResult(2, new String[] { String.valueOf(payPoint), UnityPayAbsent.PayStr });
	}

}
