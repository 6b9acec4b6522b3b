/*
 * Holds the format, action and status names that are passed to TorvaNixSDK.apiLog.
 */
package com.torvanix.core.common;

public class SDKConstants {

    /**
     * Names used by TorvaNixSDK.apiLog.
     */
    public static class ApiLog {
        public static final String INTERSTITIAL = "interstitial";
        public static final String LOAD = "load";
        public static final String IS_READY = "isReady";
        public static final String SHOW = "show";
        public static final String STATUS_START = "start";
    }
}
