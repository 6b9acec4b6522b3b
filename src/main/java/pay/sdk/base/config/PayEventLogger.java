/*
 * Logs each pay event under the PaymentGpPay tag, then appends it to a JSON array stored as the
 * events string in private pay_event_log preferences; PayInitializer.prepare creates the
 * singleton.
 */
package pay.sdk.base.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local record of each pay event: appended to the "events" list in the pay_event_log
 * preferences.
 */
public class PayEventLogger {
	private static PayEventLogger instance = null;

	public static synchronized PayEventLogger getInstance() {
		if (instance == null) {
			instance = new PayEventLogger();
		}
		return instance;
	}

	public synchronized void report(Context context, JSONObject event) {
		Log.i("PaymentGpPay", "pay event " + event);
		SharedPreferences prefs = context.getSharedPreferences("pay_event_log", Context.MODE_PRIVATE);
		try {
			// A missing key starts from an empty array; stored text that is not a JSON array
			// throws, and the catch then drops this event.
			JSONArray events = new JSONArray(prefs.getString("events", "[]"));
			events.put(event);
			prefs.edit().putString("events", events.toString()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
