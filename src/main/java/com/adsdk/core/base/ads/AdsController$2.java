package com.adsdk.core.base.ads;

import com.adsdk.core.base.AppLog;

/**
 * Waits one second, then calls updateAddState(false).
 */
final class AdsController$2 extends Thread {
    AdsController$2() {
    }

    public void run() {
        try {
            Thread.sleep(1000L);
            AdsController.updateAddState(false);
        } catch (Exception e) {
            // An interrupted sleep is logged, and the state update is then skipped.
            AppLog.logException(e);
        }

    }
}
