package com.adsdk.core.base.ads;

import com.adsdk.core.base.ads.dispatch.AdDispatcher;
import com.a.a.a.a.e.AdRequest;

/**
 * Runnable that passes the one request it holds to the dispatcher for dispatch.
 */
final class AdsController$7 implements Runnable {
    final AdRequest request;

    AdsController$7(AdRequest request) {
        this.request = request;
    }

    public void run() {
        AdDispatcher.getInstance().dispatchRequest(this.request);
    }
}
