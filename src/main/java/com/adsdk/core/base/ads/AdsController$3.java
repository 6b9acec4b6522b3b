package com.adsdk.core.base.ads;

import com.adsdk.core.base.ads.dispatch.AdDispatcher;
import com.a.a.a.a.e.AdRequest;

/**
 * Runnable that hands one stored request to the dispatcher's add queue.
 */
final class AdsController$3 implements Runnable {
    final AdRequest request;

    AdsController$3(AdRequest request) {
        this.request = request;
    }

    public void run() {
        AdDispatcher.getInstance().addRequest(this.request);
    }
}
