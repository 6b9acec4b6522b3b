/*
 * Wraps a JSONObject that the setters fill field by field, and TrackLoader sends it as the body of
 * a tracking request. Setters can be called in any order and any number of times; the last value
 * written to a key wins.
 */
package com.torvanix.core.track;

import org.json.JSONObject;

/**
 * One tracking record of a unit group's request, as TrackLoader sends it.
 */
public class TrackingInfo {
    /**
     * Filled in place and handed out by toJson.
     */
    private final JSONObject json = new JSONObject();

    /**
     * JSONException is caught and ignored, so setters never throw; with Android's org.json, a null
     * value removes the key instead of storing it.
     */
    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            // keys are never null
        }
    }

    public JSONObject toJson() {
        // Returns the live object, not a copy, so later setter calls change what callers already
        // hold.
        return json;
    }

    public void setPlacementId(String placementId) {
        put("placement_id", placementId);
    }

    public String getPlacementId() {
        // optString gives an empty string when the key was never set.
        return json.optString("placement_id");
    }

    public void setRequestId(String requestId) {
        put("request_id", requestId);
    }

    public void setGroupId(String groId) {
        // Written as gro_id, a different key from unit_group_id.
        put("gro_id", groId);
    }

    public void setUnitGroupId(String unitGroupId) {
        put("unit_group_id", unitGroupId);
    }

    public String getUnitGroupId() {
        return json.optString("unit_group_id");
    }

    public void setNetworkFirmId(int firmId) {
        put("nw_firm_id", firmId);
    }

    public void setFormat(String format) {
        put("format", format);
    }

    public void setAdType(String adType) {
        put("ad_type", adType);
    }

    public void setVideoFlag(String videoFlag) {
        put("is_video", videoFlag);
    }

    public void setRequestMode(String requestMode) {
        put("request_mode", requestMode);
    }

    /**
     * The result of the request (the network's own code and message) and the reward video's
     * user data, with the refresh flag.
     */
    public void setExtraInfo(String extra1, String extra2, String extra3, String platformCode, String platformMsg,
                             String userId, String customData, String refresh) {
        put("extra1", extra1);
        put("extra2", extra2);
        put("extra3", extra3);
        put("platform_code", platformCode);
        put("platform_msg", platformMsg);
        put("user_id", userId);
        put("custom_data", customData);
        // Writes the same refresh key as setRefresh, so whichever of the two is called last
        // decides the value.
        put("refresh", refresh);
    }

    public void setLevel(int level) {
        put("level", level);
    }

    public int getLevel() {
        // optInt gives 0 when the level was never set.
        return json.optInt("level");
    }

    public void setUnitGroupContent(String content) {
        put("content", content);
    }

    public void setPsid(String psid) {
        put("ps_id", psid);
    }

    public void setSessionId(String sessionId) {
        put("session_id", sessionId);
    }

    public void setHourShowCount(int count) {
        put("hour_show_count", count);
    }

    public void setDayShowCount(int count) {
        put("day_show_count", count);
    }

    public void setNetworkList(String networkList) {
        put("network_list", networkList);
    }

    public void setRequestNum(int requestNum) {
        put("request_num", requestNum);
    }

    public void setRefresh(String refresh) {
        put("refresh", refresh);
    }

    public String getRefresh() {
        return json.optString("refresh");
    }
}
