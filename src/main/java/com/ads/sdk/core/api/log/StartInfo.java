/*
 * A mutable holder filled through its setters and turned into the JSON object that StartReporter
 * nests under start_log. Fields that are never set go out with their initial values.
 */
package com.ads.sdk.core.api.log;

import org.json.JSONObject;

/**
 * What the start report says: its type and when the game started.
 */
public class StartInfo {
    private int type;
    private String startTime = "";
    private long startTimeStamp;

    public void setType(int type) {
        this.type = type;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public JSONObject toJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("start_time", startTime);
        // The timestamp goes out as a number, while start_time is sent as the text it was given.
        json.put("start_timestamp", startTimeStamp);
        return json;
    }
}
