package com.torvanix.core.net;

import android.content.Context;

import com.a.a.a.a.l.HttpUtil;
import com.torvanix.core.common.SDKContext;
import com.torvanix.core.track.TrackingInfo;
import com.torvanix.core.util.LogUtil;
import com.torvanix.core.util.task.TaskManager;

import org.json.JSONObject;

/**
 * Sends one tracking record of a type (1 request, 2 loaded, 3 load failed, 4 shown, 6 clicked,
 * 8 video start, 9 video end) to the TorvaNix API in the background.
 */
public class TrackLoader {
    private final TrackingInfo trackingInfo;
    private final int type;

    public TrackLoader(Context context, TrackingInfo trackingInfo, int type, int retry) {
        this.trackingInfo = trackingInfo;
        this.type = type;
    }

    /**
     * Sends after delayMillis; onDone, which may be null, runs once it is sent.
     */
    public void start(long delayMillis, final Runnable onDone) {
        final String body;
        try {
            // Works on a copy made through its string form, so adding "type" leaves the shared
            // TrackingInfo unchanged. If this fails, nothing is sent and onDone never runs.
            body = new JSONObject(trackingInfo.toJson().toString()).put("type", type).toString();
        } catch (Exception e) {
            LogUtil.i("TrackLoader", "tracking not sent: " + e);
            return;
        }
        TaskManager.getInstance().runDelayed(new Runnable() {
            @Override
            public void run() {
                // The result of the post is ignored; onDone runs once it returns.
                HttpUtil.post(SDKContext.API_URL + "/track", body);
                if (onDone != null) {
                    onDone.run();
                }
            }
        }, delayMillis);
    }
}
