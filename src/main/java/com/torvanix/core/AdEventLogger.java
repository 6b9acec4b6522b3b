package com.torvanix.core;

import com.torvanix.core.track.TrackingInfo;
import com.torvanix.core.util.LogUtil;

/**
 * Logs each ad source event with its placement and unit group.
 */
public class AdEventLogger {

    /**
     * trackingInfo must not be null. A missing id prints as "", since optString returns "" for
     * absent keys.
     */
    public static void logAdSourceEvent(TrackingInfo trackingInfo, String action, String result, String msg) {
        LogUtil.i("AdEventLogger", action + " " + result + " placement:" + trackingInfo.getPlacementId()
                + " unitGroup:" + trackingInfo.getUnitGroupId() + " " + msg);
    }
}
