package com.torvanix.banner.unitgroup.api;

import com.torvanix.api.AdError;

/**
 * What a banner network adapter reports to the waterfall, and the waterfall to its caller.
 */
public interface CustomBannerListener {
    /**
     * TorvaNixBannerView forwards these to its caller's listener, except show, which it sends
     * right after loaded.
     */
    void onBannerAdLoaded(CustomBannerAdapter adapter);

    void onBannerAdLoadFail(CustomBannerAdapter adapter, AdError adError);

    void onBannerAdClose(CustomBannerAdapter adapter);

    void onBannerAdShow(CustomBannerAdapter adapter);

    void onBannerAdClicked(CustomBannerAdapter adapter);
}
