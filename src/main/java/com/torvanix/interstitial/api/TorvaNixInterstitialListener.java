/*
 * Callbacks an app implements to follow one interstitial from load through video playback, show,
 * click and close; both failure callbacks carry an AdError.
 */
package com.torvanix.interstitial.api;

import com.torvanix.api.AdError;

/**
 * What a caller of TorvaNixInterstitial hears.
 */
public interface TorvaNixInterstitialListener {
    void onInterstitialAdLoaded();

    void onInterstitialAdLoadFail(AdError adError);

    void onInterstitialAdVideoStart();

    void onInterstitialAdVideoEnd();

    void onInterstitialAdVideoError(AdError adError);

    void onInterstitialAdClose();

    void onInterstitialAdClicked();

    void onInterstitialAdShow();
}
