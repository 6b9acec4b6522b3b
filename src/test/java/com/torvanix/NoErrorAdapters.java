/*
 * Supplies interstitial, banner and reward-video custom adapters whose loads all go through fail.
 * fail posts the listener's failure callback, with a null error, on SDKContext after the content's
 * delay. None of them is ever ready, shows anything or holds a view, so a unit group built on them
 * only ever produces that delayed failure.
 */
package com.torvanix;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.banner.unitgroup.api.CustomBannerAdapter;
import com.torvanix.banner.unitgroup.api.CustomBannerListener;
import com.torvanix.core.common.SDKContext;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialListener;
import com.torvanix.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.torvanix.rewardvideo.unitgroup.api.CustomRewardVideoListener;

import java.util.Map;

/**
 * Networks, named by the tests' unit groups, that fail every load without an error object,
 * after the "delay" (ms) of their content, so a late one answers after its unit group's timeout.
 */
public class NoErrorAdapters {

    static void fail(Map<String, Object> map, Runnable failed) {
        Object delay = map.get("delay");
        // A missing delay posts with 0. A present one may be any Number because longValue is used,
        // so an Integer 1500 becomes 1500 ms.
        SDKContext.getInstance().postDelayed(failed, delay == null ? 0 : ((Number) delay).longValue());
    }

    public static class Interstitial extends CustomInterstitialAdapter {
        public void loadInterstitialAd(Context c, Map<String, Object> map, TorvaNixMediationSetting s, final CustomInterstitialListener l) {
            // Inside the lambda, this is the adapter itself, so the listener learns which adapter
            // failed.
            fail(map, () -> l.onInterstitialAdLoadFail(this, null));
        }
        public void clean() { }
        public boolean isAdReady() { return false; }
        public void onPause() { }
        public void onResume() { }
        public void show() { }
    }

    public static class Banner extends CustomBannerAdapter {
        public void loadBannerAd(Activity a, Map<String, Object> map, TorvaNixMediationSetting s, final CustomBannerListener l) {
            fail(map, () -> l.onBannerAdLoadFail(this, null));
        }
        public void clean() { }
        /**
         * The banner never loads, so it has no view to give.
         */
        public View getBannerView() { return null; }
    }

    public static class RewardVideo extends CustomRewardVideoAdapter {
        public void loadRewardVideoAd(Activity a, Map<String, Object> map, TorvaNixMediationSetting s, final CustomRewardVideoListener l) {
            fail(map, () -> l.onRewardedVideoAdFailed(this, null));
        }
        public boolean isAdReady() { return false; }
        public void show() { }
        public void clean() { }
        public void onPause(Activity a) { }
        public void onResume(Activity a) { }
    }
}
