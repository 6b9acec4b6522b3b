package com.torvanix.core.common;

import com.torvanix.core.track.TrackingInfo;
import com.torvanix.core.util.LogUtil;

/**
 * What every network adapter carries for the waterfall: its unit group id, its tracking record
 * and whether it serves a refresh.
 */
public abstract class BaseAdAdapter {
    /**
     * Empty until the waterfall sets it, so earlier log lines show "[]".
     */
    private String groupId = "";
    /**
     * Null until set; notfiyShow does nothing while it is null.
     */
    private TrackingInfo trackingInfo;
    /**
     * Protected so subclasses can read it; written through setRefresh.
     */
    protected boolean refresh;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public TrackingInfo getTrackingInfo() {
        return trackingInfo;
    }

    public void setTrackingInfo(TrackingInfo trackingInfo) {
        this.trackingInfo = trackingInfo;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    /**
     * Logs one step of this adapter (action, result, message).
     */
    public void log(String action, String result, String msg) {
        LogUtil.i(getClass().getSimpleName(), "[" + groupId + "] " + action + " " + result + " " + msg);
    }
}
