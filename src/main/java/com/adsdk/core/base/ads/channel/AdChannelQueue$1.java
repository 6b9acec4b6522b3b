package com.adsdk.core.base.ads.channel;

import com.a.a.a.a.e.AdSlot.AdType;

/**
 * Starts the video queue, then the banner queue.
 */
final class AdChannelQueue$1 implements Runnable {
    AdChannelQueue$1() {
    }

    public void run() {
        AdChannelQueue.loadChannels(AdType.Video);
        AdChannelQueue.loadChannels(AdType.Banner);
    }
}
