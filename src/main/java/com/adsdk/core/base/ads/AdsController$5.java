package com.adsdk.core.base.ads;

import com.adsdk.core.base.ads.dispatch.AdDispatcher;
import com.a.a.a.a.e.AdRequest;

/**
 * Runnable that asks the dispatcher to remove the one request it holds.
 */
final class AdsController$5 implements Runnable {
    final AdRequest request;

    AdsController$5(AdRequest request) {
        this.request = request;
    }

    public void run() {
        AdDispatcher.getInstance().removeRequest(this.request);
    }
}
