/*
 * Abstract contract for custom interstitial adapters. Each one loads from a context, a parameter
 * map, mediation settings and a listener, then reports readiness, shows the ad, and handles pause,
 * resume and clean.
 */
package com.torvanix.interstitial.unitgroup.api;

import android.content.Context;

import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.core.common.BaseAdAdapter;

import java.util.Map;

public abstract class CustomInterstitialAdapter extends BaseAdAdapter {
    public abstract void clean();

    public abstract boolean isAdReady();

    public abstract void loadInterstitialAd(Context context, Map<String, Object> map, TorvaNixMediationSetting torvaNixMediationSetting, CustomInterstitialListener customInterstitialListener);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void show();
}
