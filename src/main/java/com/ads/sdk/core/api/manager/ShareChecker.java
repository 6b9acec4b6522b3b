/*
 * A lazily created singleton whose answer depends only on the static lastShareTime, which other
 * code sets in milliseconds.
 */
package com.ads.sdk.core.api.manager;

import java.util.Calendar;

/**
 * Keeps the last share time and says whether it falls today.
 */
public class ShareChecker {
    private static ShareChecker instance = null;

    public static long lastShareTime = 0;

    public static synchronized ShareChecker getInstance() {
        if (instance == null) {
            instance = new ShareChecker();
        }
        return instance;
    }

    public boolean isCompletedToday() {
        // Zero stands for no share recorded yet.
        if (lastShareTime == 0) {
            return false;
        }
        Calendar shared = Calendar.getInstance();
        shared.setTimeInMillis(lastShareTime);
        Calendar today = Calendar.getInstance();
        // Compares year and day of year in the default time zone, so a share one minute before
        // midnight no longer counts one minute after it.
        return shared.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && shared.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }
}
