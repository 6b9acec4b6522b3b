/*
 * App-facing reward video callbacks covering load, play start and end, click and close; the load
 * and play failures carry an AdError, and close passes the boolean isCompleteView.
 */
package com.torvanix.rewardvideo.api;

import com.torvanix.api.AdError;

/**
 * What a caller of RewardVideoLoader hears.
 */
public interface TorvaNixRewardVideoListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailed(AdError adError);

    void onRewardedVideoAdPlayStart();

    void onRewardedVideoAdPlayEnd();

    void onRewardedVideoAdPlayFailed(AdError adError);

    void onRewardedVideoAdClosed(boolean isCompleteView);

    void onRewardedVideoAdPlayClicked();
}
