package com.torvanix.network;

import android.content.Context;

import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.core.common.SDKContext;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialListener;

import java.util.Map;

/**
 * Stand-in for an interstitial ad network (its SDK is not rebuilt), named by a unit group's
 * adapter_class. It loads unless the unit group's content says "result": "fail" (a load
 * failure) or "timeout" (no answer); show reports the show, then the close.
 */
public class StandInInterstitialAdapter extends CustomInterstitialAdapter {
    private CustomInterstitialListener listener;
    private boolean ready;

    @Override
    public void loadInterstitialAd(Context context, Map<String, Object> map, TorvaNixMediationSetting setting,
                                   final CustomInterstitialListener customInterstitialListener) {
        listener = customInterstitialListener;
        StandInLoad.answer(map, new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onInterstitialAdLoaded(StandInInterstitialAdapter.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdLoadFail(StandInInterstitialAdapter.this, StandInLoad.NO_FILL);
            }
        });
    }

    @Override
    public boolean isAdReady() {
        return ready;
    }

    @Override
    public void show() {
        ready = false;
        listener.onInterstitialAdShow(this);
        SDKContext.getInstance().post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdClose(StandInInterstitialAdapter.this);
            }
        });
    }

    @Override
    public void clean() {
        ready = false;
    }

    @Override
    public void onPause() {
        log("pause", "success", "");
    }

    @Override
    public void onResume() {
        log("resume", "success", "");
    }
}
