package com.adsdk.core.base.ads.channel;

import com.adsdk.core.base.ads.AdsController;
import com.adsdk.core.base.ads.dispatch.AdDispatcher;
import com.adsdk.core.base.ads.dispatch.AdReporter;

/**
 * Passes the controller's current activity, which may be null, to the dispatcher and the reporter.
 */
final class AdChannelQueue$2 implements Runnable {
    AdChannelQueue$2() {
    }

    public void run() {
        AdDispatcher.getInstance().setActivity(AdsController.getActivity());
        AdReporter.getInstance().setActivity(AdsController.getActivity());
    }
}
