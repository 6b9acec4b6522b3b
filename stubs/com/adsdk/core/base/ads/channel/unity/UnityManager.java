package com.adsdk.core.base.ads.channel.unity;

import com.adsdk.core.base.ads.channel.AdNetwork;
import com.adsdk.core.base.ads.channel.StandInAdManager;

/**
 * Stand-in for the Unity ad network (its SDK is not rebuilt); see StandInAdManager.
 */
public class UnityManager extends StandInAdManager {
    private static UnityManager instance = null;

    public static synchronized UnityManager getInstance() {
        if (instance == null) {
            instance = new UnityManager();
        }
        return instance;
    }

    @Override
    public AdNetwork getChannel() {
        return AdNetwork.unity;
    }
}
