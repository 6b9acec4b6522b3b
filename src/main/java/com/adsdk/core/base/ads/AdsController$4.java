package com.adsdk.core.base.ads;

import com.adsdk.core.base.AppLog;

/**
 * Waits one second, then calls updateRemoveState(false).
 */
final class AdsController$4 extends Thread {
    AdsController$4() {
    }

    public void run() {
        try {
            Thread.sleep(1000L);
            AdsController.updateRemoveState(false);
        } catch (Exception e) {
            // If the sleep is interrupted, the exception is logged and no update runs.
            AppLog.logException(e);
        }

    }
}
