package com.a.a.a.a.d;

import android.app.Activity;

import com.adsdk.core.base.ads.AdsController;

/**
 * Starts the ad flow for an activity, and ends it before the app exits.
 */
public class SdkStarter {

	public static void start(Activity activity) {
		AdsController.startInit();
	}

	/**
	 * Call before the app exits so AdsController can finish its ads.
	 */
	public static void shutdown() {
		AdsController.finishAds();
	}
}
