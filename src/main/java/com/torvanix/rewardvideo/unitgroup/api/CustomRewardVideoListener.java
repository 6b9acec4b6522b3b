/*
 * Adapter-side counterpart of TorvaNixRewardVideoListener: each of its seven events also passes
 * the CustomRewardVideoAdapter that raised it. RewardVideoAdapterManager.loadAd sends
 * onRewardedVideoAdFailed itself when an adapter's loadRewardVideoAd throws.
 */
package com.torvanix.rewardvideo.unitgroup.api;

import com.torvanix.api.AdError;

/**
 * What a reward video network adapter reports to the waterfall.
 */
public interface CustomRewardVideoListener {
    void onRewardedVideoAdLoaded(CustomRewardVideoAdapter adapter);

    void onRewardedVideoAdFailed(CustomRewardVideoAdapter adapter, AdError adError);

    void onRewardedVideoAdPlayStart(CustomRewardVideoAdapter adapter);

    void onRewardedVideoAdPlayEnd(CustomRewardVideoAdapter adapter);

    void onRewardedVideoAdPlayFailed(CustomRewardVideoAdapter adapter, AdError adError);

    void onRewardedVideoAdClosed(CustomRewardVideoAdapter adapter, boolean isCompleteView);

    void onRewardedVideoAdPlayClicked(CustomRewardVideoAdapter adapter);
}
