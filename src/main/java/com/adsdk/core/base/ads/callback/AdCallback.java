package com.adsdk.core.base.ads.callback;

/**
 * Result of an ad request; each method gets the ad type's value (AdType.value).
 */
public interface AdCallback {
    void onSuccess(int index);

    void onFail(int index);

    void onNoData(int index);

    void onPlaying(int index);

    /**
     * Sent when every network of the queue is skipped or over its daily limit.
     */
    void onLimit(int type);
}
