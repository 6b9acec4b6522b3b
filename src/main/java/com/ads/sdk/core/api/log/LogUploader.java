/*
 * A singleton that remembers the last activity handed to getInstance and posts each log, with the
 * device fields added, on its own thread. The response is ignored.
 */
package com.ads.sdk.core.api.log;

import android.app.Activity;

import com.adsdk.core.base.AppLog;
import com.a.a.a.a.l.HttpUtil;
import com.a.a.a.a.l.RequestBuilder;

import org.json.JSONObject;

/**
 * Posts a game log to a URL in the background.
 */
public class LogUploader {
    private static LogUploader instance = null;
    private Activity activity;

    public static synchronized LogUploader getInstance(Activity activity) {
        if (instance == null) {
            instance = new LogUploader();
        }
        // The activity is replaced on every call, even when the instance already exists.
        instance.activity = activity;
        return instance;
    }

    public void upload(final String url, final JSONObject json) {
        // Captured now, so a later getInstance with another activity does not change what this
        // upload's thread uses.
        final Activity from = activity;
        new Thread() {
            public void run() {
                try {
                    HttpUtil.post(url, RequestBuilder.build(json, from));
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
        }.start();
    }
}
