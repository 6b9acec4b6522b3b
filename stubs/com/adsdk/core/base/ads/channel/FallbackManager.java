package com.adsdk.core.base.ads.channel;

/**
 * Stand-in for the networks without a manager of their own (applovin and later, and Null);
 * see StandInAdManager.
 */
public class FallbackManager extends StandInAdManager {
    private static FallbackManager instance = null;

    public static synchronized FallbackManager getInstance() {
        if (instance == null) {
            instance = new FallbackManager();
        }
        return instance;
    }

    @Override
    public AdNetwork getChannel() {
        return AdNetwork.Null;
    }
}
