package com.adsdk.core.base.ads.channel.sprinkle;

import com.adsdk.core.base.ads.channel.AdNetwork;
import com.adsdk.core.base.ads.channel.StandInAdManager;

/**
 * Stand-in for the Sprinkle ad network (its SDK is not rebuilt); see StandInAdManager.
 */
public class SprinkleManager extends StandInAdManager {
    private static SprinkleManager instance = null;

    public static synchronized SprinkleManager getInstance() {
        if (instance == null) {
            instance = new SprinkleManager();
        }
        return instance;
    }

    @Override
    public AdNetwork getChannel() {
        return AdNetwork.sprinkle;
    }
}
