/*
 * Adapter-side counterpart of TorvaNixInterstitialListener with the same eight events, each also
 * passing the CustomInterstitialAdapter that raised it, so the receiver can tell which network
 * answered and route the event to the app-facing listener.
 */
package com.torvanix.interstitial.unitgroup.api;

import com.torvanix.api.AdError;

/**
 * What an interstitial network adapter reports to the waterfall.
 */
public interface CustomInterstitialListener {
    void onInterstitialAdLoaded(CustomInterstitialAdapter adapter);

    void onInterstitialAdLoadFail(CustomInterstitialAdapter adapter, AdError adError);

    void onInterstitialAdVideoStart(CustomInterstitialAdapter adapter);

    void onInterstitialAdVideoEnd(CustomInterstitialAdapter adapter);

    void onInterstitialAdVideoError(CustomInterstitialAdapter adapter, AdError adError);

    void onInterstitialAdClose(CustomInterstitialAdapter adapter);

    void onInterstitialAdClicked(CustomInterstitialAdapter adapter);

    void onInterstitialAdShow(CustomInterstitialAdapter adapter);
}
