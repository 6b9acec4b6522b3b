package com.torvanix.core.common;

import android.content.Context;

/**
 * The SDK's status as the app strategy last gave it: 2 means switched off.
 */
public class SDKStatusManager {
    private static SDKStatusManager instance = null;
    /**
     * Stays 1 until an app strategy answer sets it.
     */
    private int status = 1;

    public static synchronized SDKStatusManager getInstance(Context context) {
        if (instance == null) {
            instance = new SDKStatusManager();
        }
        return instance;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Package-private, so only classes in this package, such as SDKContext, change it.
     */
    void setStatus(int status) {
        this.status = status;
    }
}
