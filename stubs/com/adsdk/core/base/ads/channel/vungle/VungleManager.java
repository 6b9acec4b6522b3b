package com.adsdk.core.base.ads.channel.vungle;

import com.adsdk.core.base.ads.channel.AdNetwork;
import com.adsdk.core.base.ads.channel.StandInAdManager;

/**
 * Stand-in for the Vungle ad network (its SDK is not rebuilt); see StandInAdManager.
 */
public class VungleManager extends StandInAdManager {
    private static VungleManager instance = null;

    public static synchronized VungleManager getInstance() {
        if (instance == null) {
            instance = new VungleManager();
        }
        return instance;
    }

    @Override
    public AdNetwork getChannel() {
        return AdNetwork.vungle;
    }
}
