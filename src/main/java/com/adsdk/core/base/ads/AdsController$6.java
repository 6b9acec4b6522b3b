package com.adsdk.core.base.ads;

import com.adsdk.core.base.AppLog;

/**
 * Waits one second before calling updateDispatchState(false).
 */
final class AdsController$6 extends Thread {
    AdsController$6() {
    }

    public void run() {
        try {
            Thread.sleep(1000L);
            AdsController.updateDispatchState(false);
        } catch (Exception e) {
            // An interrupted sleep is logged, and the dispatch state stays unchanged.
            AppLog.logException(e);
        }

    }
}
