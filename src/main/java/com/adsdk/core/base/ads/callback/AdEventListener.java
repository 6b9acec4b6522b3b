/*
 * Callbacks a network's manager makes as one ad moves through loading, showing and closing. Each
 * names the network and ad type, and only onLoadFailed carries a failure message, so
 * implementations key their state on that pair.
 */
package com.adsdk.core.base.ads.callback;

import com.adsdk.core.base.ads.channel.AdNetwork;
import com.a.a.a.a.e.AdSlot.AdType;

/**
 * What a network's manager reports about its ads.
 */
public interface AdEventListener {
    void onStart(AdNetwork network, AdType type);

    void onLoaded(AdNetwork network, AdType type);

    void onLoadFailed(AdNetwork network, AdType type, String message);

    void onShown(AdNetwork network, AdType type);

    void onClicked(AdNetwork network, AdType type);

    void onReward(AdNetwork network, AdType type);

    void onFinished(AdNetwork network, AdType type);

    void onClosed(AdNetwork network, AdType type);
}
