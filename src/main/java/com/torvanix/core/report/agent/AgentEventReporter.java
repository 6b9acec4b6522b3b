/*
 * Sends one agent event to the API: the JSON body is built on the caller's thread and the post
 * runs in the background. The call returns before anything is sent.
 */
package com.torvanix.core.report.agent;

import com.a.a.a.a.l.HttpUtil;
import com.torvanix.core.common.SDKContext;
import com.torvanix.core.util.task.TaskManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends one agent event (its id and data) to the TorvaNix API in the background.
 */
public class AgentEventReporter {

    public static void report(int eventId, Map<String, String> data) {
        final String body;
        try {
            // The map's values become string fields of a nested data object, next to the numeric
            // event_id.
            body = new JSONObject().put("event_id", eventId).put("data", new JSONObject(data)).toString();
        } catch (Exception e) {
            // An event whose body cannot be built is dropped without a log entry.
            return;
        }
        TaskManager.getInstance().runDelayed(new Runnable() {
            @Override
            public void run() {
                HttpUtil.post(SDKContext.API_URL + "/agent", body);
            }
        }, 0);
    }
}
