package com.adsdk.core.base.ads.channel.facebook;

import com.adsdk.core.base.ads.channel.AdNetwork;
import com.adsdk.core.base.ads.channel.StandInAdManager;

/**
 * Stand-in for the Facebook ad network (its SDK is not rebuilt); see StandInAdManager.
 */
public class FacebookManager extends StandInAdManager {
    private static FacebookManager instance = null;

    public static synchronized FacebookManager getInstance() {
        if (instance == null) {
            instance = new FacebookManager();
        }
        return instance;
    }

    @Override
    public AdNetwork getChannel() {
        return AdNetwork.facebook;
    }
}
