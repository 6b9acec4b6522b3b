/*
 * Static helpers that create a custom interstitial adapter from a unit group's adapter class and
 * start that adapter's load. loadAd turns the unit group's JSON content into a parameter map, then
 * calls the adapter on the main thread. Any Throwable the adapter throws there is turned into a
 * load-fail callback.
 */
package com.torvanix.interstitial.loader2;

import android.content.Context;

import com.torvanix.api.AdError;
import com.torvanix.api.ErrorCode;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.config.PlacementConfig;
import com.torvanix.core.common.SDKContext;
import com.torvanix.core.util.LogUtil;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialListener;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public final class CustomInterstitialLoader {
    private CustomInterstitialLoader() {
    }

    /**
     * Returns null when the factory throws, so callers must check the result before passing it to
     * loadAd.
     */
    public static CustomInterstitialAdapter createAdapter(PlacementConfig.UnitGroup unitGroup) {
        try {
            return AdapterFactory.create(unitGroup.adapterClass);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void loadAd(final Context context, final CustomInterstitialAdapter customInterstitialAdapter, PlacementConfig.UnitGroup unitGroup, final TorvaNixMediationSetting torvaNixMediationSetting, final CustomInterstitialListener customInterstitialListener) {
        final HashMap<String, Object> hashMap = new HashMap<>();
        LogUtil.debug("ug", "unitGroupInfo.content:" + unitGroup.content);
        try {
            // If the content is not a JSON object, this constructor throws. The exception is
            // dropped, and the adapter receives an empty map.
            JSONObject jsonObject = new JSONObject(unitGroup.content);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                hashMap.put(key, jsonObject.opt(key));
            }
        } catch (Exception e) {
        }
        // The adapter call is posted, so loadAd returns before the adapter starts loading.
        SDKContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    customInterstitialAdapter.loadInterstitialAd(context, hashMap, torvaNixMediationSetting, customInterstitialListener);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    // The throwable's message, which may be null, becomes the error description as
                    // it is.
                    AdError errorCode = ErrorCode.getErrorCode("2002", "", throwable.getMessage());
                    customInterstitialListener.onInterstitialAdLoadFail(customInterstitialAdapter, errorCode);
                }
            }
        });
    }
}
