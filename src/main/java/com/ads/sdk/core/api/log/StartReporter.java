/*
 * Runs everything on a new thread, so info.toJson is read when that thread runs, not when report
 * is called. The post result is ignored and any failure is only logged.
 */
package com.ads.sdk.core.api.log;

import android.app.Activity;

import com.adsdk.core.base.AppLog;
import com.a.a.a.a.l.HttpUtil;
import com.a.a.a.a.l.RequestBuilder;
import com.urlabsent.ConfigAbsent;

import org.json.JSONObject;

/**
 * Posts the start report to the game host in the background.
 */
public class StartReporter {

    public static void report(final Activity activity, final StartInfo info) {
        new Thread() {
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    // The start data is nested under start_log, beside the device fields that
                    // RequestBuilder adds at the top level.
                    json.put("start_log", info.toJson());
                    HttpUtil.post(ConfigAbsent.getInstance().getURL_START_REPORT(), RequestBuilder.build(json, activity));
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
        }.start();
    }
}
