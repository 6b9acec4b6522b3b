/*
 * Changes the given object in place, always adding the SDK version and channel code, and adding
 * package name, Android ID and split ids only when an activity is given, then serializes it.
 */
package com.a.a.a.a.l;

import android.app.Activity;
import android.provider.Settings;

import com.adsdk.core.base.ads.AdsController;
import com.a.a.a.a.d.AdLogStore;

import org.json.JSONObject;

/**
 * Adds the app's and device's fields to a request object and gives its text.
 */
public class RequestBuilder {

	public static String build(JSONObject json, Activity activity) throws Exception {
		json.put("adversion", AdsController.sdkVersion);
		json.put("channel", AdsController.channelCode);
		if (activity != null) {
			json.put("packageName", activity.getPackageName());
			json.put("androidId", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
			String cgId = AdLogStore.getCgId(activity);
			// The stored id needs an underscore: the part before the first one becomes channelId
			// and the part after it becomes gameId, so "7_12_3" gives "7" and "12".
			if (cgId != null && cgId.contains("_")) {
				json.put("channelId", cgId.split("_")[0]);
				json.put("gameId", cgId.split("_")[1]);
			}
		}
		return json.toString();
	}
}
