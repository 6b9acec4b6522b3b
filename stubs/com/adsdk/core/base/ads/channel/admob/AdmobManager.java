package com.adsdk.core.base.ads.channel.admob;

import com.adsdk.core.base.ads.channel.AdNetwork;
import com.adsdk.core.base.ads.channel.StandInAdManager;

/**
 * Stand-in for the Admob ad network (its SDK is not rebuilt); see StandInAdManager.
 */
public class AdmobManager extends StandInAdManager {
    private static AdmobManager instance = null;

    public static synchronized AdmobManager getInstance() {
        if (instance == null) {
            instance = new AdmobManager();
        }
        return instance;
    }

    @Override
    public AdNetwork getChannel() {
        return AdNetwork.admob;
    }
}
