/*
 * Parses a JSON placement configuration string into an object whose top-level settings and list of
 * unit groups are filled in by fromJson through private setters. fromJson reads each key by the
 * names held in the nested ConfigKeys, stores a per-key default when the key is missing or JSON
 * null, and builds one UnitGroup per element of the ug_list array. UnitGroup keeps its content as
 * raw JSON text and decodes it again on each call to isVideo or getContentMap. toJson writes the
 * stored values back under the same key names. Apart from loadTime, code outside the class cannot
 * change a parsed config's scalar fields.
 */
package com.torvanix.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess"})
public final class PlacementConfig {

    // Every field below except loadTime is assigned only through a private setter called from
    // fromJson, so its value comes either from the JSON or from the default chosen there.
    private String sessionId;
    private String psId;
    private long psIdTimeout;
    private int adDeliverySwitch;
    private int reqUgNum;
    private long unitCapsD;
    private long unitCapsH;
    private long unitPacing;
    private int wifiAutoSwitch;
    private int showType;
    private int refresh;
    private String groId;
    // Null when ug_list is missing or JSON null, or when parsing threw before the list was stored;
    // otherwise holds one entry per array element, in array order.
    private List<UnitGroup> ugList;
    private int format;
    private int autoRefresh;
    private long autoRefreshTime;
    // Never read from or written to JSON; setLoadTime is the only way it gets a value.
    private long loadTime;

    // An instance made directly with this constructor keeps Java defaults (null strings, zero
    // numbers, null list), not the defaults fromJson applies.
    public PlacementConfig() {
    }
    public int getAutoRefresh() {
        return autoRefresh;
    }
    private void setAutoRefresh(int autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public long getAutoRefreshTime() {
        return autoRefreshTime;
    }

    private void setAutoRefreshTime(long autoRefreshTime) {
        this.autoRefreshTime = autoRefreshTime;
    }

    private int getFormat() {
        return format;
    }

    private void setFormat(int format) {
        this.format = format;
    }

    public String getSessionId() {
        return sessionId;
    }

    private void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getPsId() {
        return psId;
    }

    private void setPsId(String psId) {
        this.psId = psId;
    }

    public long getPsIdTimeout() {
        return psIdTimeout;
    }

    private void setPsIdTimeout(long psIdTimeout) {
        this.psIdTimeout = psIdTimeout;
    }

    private int getAdDeliverySwitch() {
        return adDeliverySwitch;
    }

    private void setAdDeliverySwitch(int adDeliverySwitch) {
        this.adDeliverySwitch = adDeliverySwitch;
    }

    public int getReqUgNum() {
        return reqUgNum;
    }

    private void setReqUgNum(int reqUgNum) {
        this.reqUgNum = reqUgNum;
    }

    public long getUnitCapsD() {
        return unitCapsD;
    }

    private void setUnitCapsD(long unitCapsD) {
        this.unitCapsD = unitCapsD;
    }

    public long getUnitCapsH() {
        return unitCapsH;
    }

    private void setUnitCapsH(long unitCapsH) {
        this.unitCapsH = unitCapsH;
    }

    public long getUnitPacing() {
        return unitPacing;
    }

    private void setUnitPacing(long unitPacing) {
        this.unitPacing = unitPacing;
    }

    public int getWifiAutoSwitch() {
        return wifiAutoSwitch;
    }

    private void setWifiAutoSwitch(int wifiAutoSwitch) {
        this.wifiAutoSwitch = wifiAutoSwitch;
    }

    public int getShowType() {
        return showType;
    }

    private void setShowType(int showType) {
        this.showType = showType;
    }

    public int getRefresh() {
        return refresh;
    }

    private void setRefresh(int refresh) {
        this.refresh = refresh;
    }

    public String getGroId() {
        return groId;
    }

    private void setGroId(String groId) {
        this.groId = groId;
    }

    // Returns the stored list itself, so changes a caller makes to the list or to a UnitGroup's
    // public fields are seen by every other holder of this config.
    public List<UnitGroup> getUgList() {
        return ugList;
    }

    private void setUgList(List<UnitGroup> ugList) {
        this.ugList = ugList;
    }


    private long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    // Returns null only for a null argument; any other input yields an instance. isNull is true
    // both for a missing key and for an explicit JSON null, and in that case a fixed default is
    // stored. Otherwise the opt accessor converts the value and gives 0 or "" when it cannot. For
    // example, {"req_ug_num":"x"} leaves reqUgNum at 0, while {} gives -1.
    public static PlacementConfig fromJson(String jsonString) {
        PlacementConfig placementConfig = null;
        if (jsonString != null) {
            placementConfig = new PlacementConfig();
            try {
                // If the text is not a JSON object, this constructor throws before any setter
                // runs. The returned instance then keeps Java defaults, including adDeliverySwitch
                // 0, so isAdDeliveryOn is false, whereas a valid object that merely lacks the key
                // would default to 1.
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.isNull(ConfigKeys.sessionIdKey)) {
                    placementConfig.setSessionId("");
                } else {
                    placementConfig.setSessionId(jsonObject.optString(ConfigKeys.sessionIdKey));
                }

                if (jsonObject.isNull(ConfigKeys.psIdKey)) {
                    placementConfig.setPsId("");
                } else {
                    placementConfig.setPsId(jsonObject.optString(ConfigKeys.psIdKey));
                }

                if (jsonObject.isNull(ConfigKeys.psIdTimeoutKey)) {
                    placementConfig.setPsIdTimeout(0);
                } else {
                    placementConfig.setPsIdTimeout(jsonObject.optLong(ConfigKeys.psIdTimeoutKey));
                }

                // Defaults to 1, so a config without this key reports isAdDeliveryOn as true.
                if (jsonObject.isNull(ConfigKeys.adDeliverySwitchKey)) {
                    placementConfig.setAdDeliverySwitch(1);
                } else {
                    placementConfig.setAdDeliverySwitch(jsonObject.optInt(ConfigKeys.adDeliverySwitchKey));
                }

                // This key and the three unit keys after it default to -1 rather than 0, so a
                // missing value can be told apart from an explicit 0, though not from an explicit
                // -1.
                if (jsonObject.isNull(ConfigKeys.reqUgNumKey)) {
                    placementConfig.setReqUgNum(-1);
                } else {
                    placementConfig.setReqUgNum(jsonObject.optInt(ConfigKeys.reqUgNumKey));
                }

                if (jsonObject.isNull(ConfigKeys.unitCapsDKey)) {
                    placementConfig.setUnitCapsD(-1);
                } else {
                    placementConfig.setUnitCapsD(jsonObject.optLong(ConfigKeys.unitCapsDKey));
                }

                if (jsonObject.isNull(ConfigKeys.unitCapsHKey)) {
                    placementConfig.setUnitCapsH(-1);
                } else {
                    placementConfig.setUnitCapsH(jsonObject.optLong(ConfigKeys.unitCapsHKey));
                }

                if (jsonObject.isNull(ConfigKeys.unitPacingKey)) {
                    placementConfig.setUnitPacing(-1);
                } else {
                    placementConfig.setUnitPacing(jsonObject.optLong(ConfigKeys.unitPacingKey));
                }

                if (jsonObject.isNull(ConfigKeys.wifiAutoSwitchKey)) {
                    placementConfig.setWifiAutoSwitch(0);
                } else {
                    placementConfig.setWifiAutoSwitch(jsonObject.optInt(ConfigKeys.wifiAutoSwitchKey));
                }

                if (jsonObject.isNull(ConfigKeys.showTypeKey)) {
                    placementConfig.setShowType(0);
                } else {
                    placementConfig.setShowType(jsonObject.optInt(ConfigKeys.showTypeKey));
                }

                if (jsonObject.isNull(ConfigKeys.refreshKey)) {
                    placementConfig.setRefresh(0);
                } else {
                    placementConfig.setRefresh(jsonObject.optInt(ConfigKeys.refreshKey));
                }

                if (jsonObject.isNull(ConfigKeys.groIdKey)) {
                    placementConfig.setGroId("");
                } else {
                    placementConfig.setGroId(jsonObject.optString(ConfigKeys.groIdKey));
                }

                if (jsonObject.isNull(ConfigKeys.formatKey)) {
                    placementConfig.setFormat(0);
                } else {
                    placementConfig.setFormat(jsonObject.optInt(ConfigKeys.formatKey));
                }

                if (jsonObject.isNull(ConfigKeys.autoRefreshKey)) {
                    placementConfig.setAutoRefresh(0);
                } else {
                    placementConfig.setAutoRefresh(jsonObject.optInt(ConfigKeys.autoRefreshKey));
                }

                if (jsonObject.isNull(ConfigKeys.autoRefreshTimeKey)) {
                    placementConfig.setAutoRefreshTime(0);
                } else {
                    placementConfig.setAutoRefreshTime(jsonObject.optLong(ConfigKeys.autoRefreshTimeKey));
                }

                // ug_list is parsed last, so an exception inside the loop leaves every scalar
                // field above already set. ugList itself stays null because setUgList runs only
                // after the whole loop has finished.
                if (jsonObject.isNull(ConfigKeys.ugListKey)) {
                    placementConfig.setUgList(null);
                } else {
                    List<UnitGroup> unitGroupList = new ArrayList<>();
                    JSONArray unitGroupArray = jsonObject.optJSONArray(ConfigKeys.ugListKey);
                    // Each element is read with getJSONObject, which throws for an element that is
                    // not a JSON object; that ends the parse and drops the groups built so far.
                    for (int i = 0; i < unitGroupArray.length(); i++) {
                        JSONObject ugJsonObj = unitGroupArray.getJSONObject(i);
                        if (ugJsonObj != null) {
                            UnitGroup unitGroup = new UnitGroup();

                            if (ugJsonObj.isNull(ConfigKeys.adapterClassKey)) {
                                unitGroup.adapterClass = "";
                            } else {
                                unitGroup.adapterClass = ugJsonObj.optString(ConfigKeys.adapterClassKey);
                            }
                            // The per-group numeric limits and pacing default to -1 like the
                            // top-level unit values, while cache time, timeout and request count
                            // default to 0.
                            if (ugJsonObj.isNull(ConfigKeys.capsDKey)) {
                                unitGroup.capsD = -1;
                            } else {
                                unitGroup.capsD = ugJsonObj.optInt(ConfigKeys.capsDKey);
                            }
                            if (ugJsonObj.isNull(ConfigKeys.capsHKey)) {
                                unitGroup.capsH = -1;
                            } else {
                                unitGroup.capsH = ugJsonObj.optInt(ConfigKeys.capsHKey);
                            }
                            // Kept as raw text; isVideo and getContentMap parse it again on every
                            // call.
                            if (ugJsonObj.isNull(ConfigKeys.contentKey)) {
                                unitGroup.content = "";
                            } else {
                                unitGroup.content = ugJsonObj.optString(ConfigKeys.contentKey);
                            }
                            if (ugJsonObj.isNull(ConfigKeys.nwFirmIdKey)) {
                                unitGroup.firmId = -1;
                            } else {
                                unitGroup.firmId = ugJsonObj.optInt(ConfigKeys.nwFirmIdKey);
                            }
                            if (ugJsonObj.isNull(ConfigKeys.ugIdKey)) {
                                // Unlike the other string fields, a missing ug_id is replaced by a
                                // fixed placeholder string instead of "".
                                unitGroup.ugId = "unkwon";
                            } else {
                                unitGroup.ugId = ugJsonObj.optString(ConfigKeys.ugIdKey);
                            }
                            if (ugJsonObj.isNull(ConfigKeys.nwCacheTimeKey)) {
                                unitGroup.setCacheTime(0);
                            } else {
                                unitGroup.setCacheTime(ugJsonObj.optInt(ConfigKeys.nwCacheTimeKey));
                            }
                            if (ugJsonObj.isNull(ConfigKeys.nwTimeoutKey)) {
                                unitGroup.setTimeout(0);
                            } else {
                                unitGroup.setTimeout(ugJsonObj.optInt(ConfigKeys.nwTimeoutKey));
                            }
                            if (ugJsonObj.isNull(ConfigKeys.nwReqNumKey)) {
                                unitGroup.setReqNum(0);
                            } else {
                                unitGroup.setReqNum(ugJsonObj.optInt(ConfigKeys.nwReqNumKey));
                            }
                            if (ugJsonObj.isNull(ConfigKeys.pacingKey)) {
                                unitGroup.setPacing(-1);
                            } else {
                                unitGroup.setPacing(ugJsonObj.optLong(ConfigKeys.pacingKey));
                            }
                            // The element's zero-based position in the ug_list array; for example,
                            // the third element gets 2.
                            unitGroup.index = i;
                            unitGroupList.add(unitGroup);
                        }
                    }
                    placementConfig.setUgList(unitGroupList);
                }
            } catch (Exception e) {
                // malformed input: keep whatever was parsed so far
            }
        }

        return placementConfig;
    }

    // Writes the stored fields under the same ConfigKeys names that fromJson reads, and returns
    // "{}" for a null config. JSONObject.put with a null value removes the key, so a null string
    // such as sessionId after a failed parse is left out rather than written as JSON null.
    @SuppressWarnings("unused")
    private static String toJson(PlacementConfig placementConfig) {
        JSONObject realObj = new JSONObject();
        try {
            if (placementConfig == null) {
                return realObj.toString();
            }

            realObj.put(ConfigKeys.sessionIdKey, placementConfig.getSessionId());

            realObj.put(ConfigKeys.psIdKey, placementConfig.getPsId());

            realObj.put(ConfigKeys.psIdTimeoutKey, placementConfig.getPsIdTimeout());

            realObj.put(ConfigKeys.adDeliverySwitchKey, placementConfig.getAdDeliverySwitch());

            realObj.put(ConfigKeys.reqUgNumKey, placementConfig.getReqUgNum());

            realObj.put(ConfigKeys.unitCapsDKey, placementConfig.getUnitCapsD());

            realObj.put(ConfigKeys.unitCapsHKey, placementConfig.getUnitCapsH());

            realObj.put(ConfigKeys.unitPacingKey, placementConfig.getUnitPacing());

            realObj.put(ConfigKeys.wifiAutoSwitchKey, placementConfig.getWifiAutoSwitch());

            realObj.put(ConfigKeys.showTypeKey, placementConfig.getShowType());

            realObj.put(ConfigKeys.refreshKey, placementConfig.getRefresh());

            realObj.put(ConfigKeys.groIdKey, placementConfig.getGroId());

            realObj.put(ConfigKeys.formatKey, placementConfig.getFormat());

            realObj.put(ConfigKeys.autoRefreshKey, placementConfig.getAutoRefresh());

            realObj.put(ConfigKeys.autoRefreshTimeKey, placementConfig.getAutoRefreshTime());

            // An empty or null list writes no ug_list key, which fromJson later reads back as a
            // null ugList rather than an empty list.
            if (placementConfig.getUgList() != null && placementConfig.getUgList().size() > 0) {
                JSONArray ugArray = new JSONArray();
                for (UnitGroup unitGroup : placementConfig.getUgList()) {
                    JSONObject ugObj = new JSONObject();
                    ugObj.put(ConfigKeys.adapterClassKey, unitGroup.adapterClass);
                    ugObj.put(ConfigKeys.capsDKey, unitGroup.capsD);
                    ugObj.put(ConfigKeys.capsHKey, unitGroup.capsH);
                    ugObj.put(ConfigKeys.nwFirmIdKey, unitGroup.firmId);
                    ugObj.put(ConfigKeys.contentKey, unitGroup.content);
                    ugObj.put(ConfigKeys.ugIdKey, unitGroup.ugId);
                    ugObj.put(ConfigKeys.nwCacheTimeKey, unitGroup.getCacheTime());
                    ugObj.put(ConfigKeys.nwTimeoutKey, unitGroup.getTimeout());
                    ugObj.put(ConfigKeys.nwReqNumKey, unitGroup.getReqNum());
                    ugArray.put(ugObj);
                }
                realObj.put(ConfigKeys.ugListKey, ugArray);
            }
        } catch (Exception e) {
        }
        return realObj.toString();
    }

    // True only for exactly 1; any other stored value, including the 0 left by a failed parse,
    // counts as off.
    public boolean isAdDeliveryOn() {
        return adDeliverySwitch == 1;
    }

    // One element of ug_list. fromJson writes most fields directly, but cache time, timeout,
    // request count and pacing go through setters.
    public static final class UnitGroup {
        public String adapterClass;
        public int capsD;
        public int capsH;
        public String content;
        public int firmId;
        public String ugId;
        public int index;
        public long pacing;
        private long cacheTime;
        private long timeout;
        private int reqNum;

        /**
         * Returns the is_video value from content, or 0 when content is not a JSON object, lacks
         * the key, or holds a value getInt cannot convert. For example, {"is_video":1} gives 1 and
         * "" gives 0.
         */
        public int isVideo() {
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.has("is_video")) {
                    return jsonObject.getInt("is_video");
                }
            } catch (JSONException e) {
            }
            return 0;
        }

        /**
         * content as a flat map for the network adapter; malformed content gives what was read.
         */
        public Map<String, Object> getContentMap() {
            // Only the top level is flattened: a nested object or array is stored as the
            // JSONObject or JSONArray itself, and a JSON null as JSONObject.NULL rather than Java
            // null.
            Map<String, Object> map = new HashMap<>();
            try {
                // Parsing fails here, before any entry is added, so unparseable content yields an
                // empty map rather than a partial one.
                JSONObject jsonObject = new JSONObject(content);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, jsonObject.opt(key));
                }
            } catch (Exception e) {
            }
            return map;
        }


        public long getCacheTime() {
            return cacheTime;
        }

        public void setCacheTime(long cacheTime) {
            this.cacheTime = cacheTime;
        }

        public long getTimeout() {
            return timeout;
        }

        public void setTimeout(long timeout) {
            this.timeout = timeout;
        }

        public int getReqNum() {
            return reqNum;
        }

        public void setReqNum(int reqNum) {
            this.reqNum = reqNum;
        }

        private long getPacing() {
            return pacing;
        }

        private void setPacing(long pacing) {
            this.pacing = pacing;
        }
    }

    // Key names shared by fromJson and toJson, so changing a value changes both the accepted input
    // and the produced output. The first group names keys at the top level of the config, and the
    // second names keys inside each ug_list element.
    static final class ConfigKeys {
        private static String sessionIdKey = "session_id";
        private static String psIdKey = "ps_id";
        private static String psIdTimeoutKey = "ps_id_timeout";
        private static String adDeliverySwitchKey = "ad_delivery_sw";
        private static String reqUgNumKey = "req_ug_num";
        private static String unitCapsDKey = "unit_caps_d";
        private static String unitCapsHKey = "unit_caps_h";
        private static String unitPacingKey = "unit_pacing";
        private static String wifiAutoSwitchKey = "wifi_auto_sw";
        private static String showTypeKey = "show_type";
        private static String refreshKey = "refresh";
        private static String ugListKey = "ug_list";
        private static String groIdKey = "gro_id";
        private static String formatKey = "format";
        private static String autoRefreshKey = "auto_refresh";
        private static String autoRefreshTimeKey = "auto_refresh_time";

        private static String nwTimeoutKey = "nw_timeout";
        private static String nwReqNumKey = "nw_req_num";
        private static String nwCacheTimeKey = "nw_cache_time";
        private static String nwFirmIdKey = "nw_firm_id";
        private static String capsDKey = "caps_d";
        private static String capsHKey = "caps_h";
        private static String contentKey = "content";
        private static String adapterClassKey = "adapter_class";
        private static String ugIdKey = "ug_id";
        private static String pacingKey = "pacing";
    }
}
