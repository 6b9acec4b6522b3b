/*
 * A singleton that forwards each log to AdLogStore for the activity given through setActivity.
 */
package com.adsdk.core.base.ads.dispatch;

import android.app.Activity;

import com.a.a.a.a.d.AdLog;
import com.a.a.a.a.d.AdLogStore;

/**
 * Queues each ad event as an ad log for upload.
 */
public class AdReporter {
    private static AdReporter instance = null;
    private Activity activity;

    public static synchronized AdReporter getInstance() {
        if (instance == null) {
            instance = new AdReporter();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void dispatch(AdLog log) {
        // Before setActivity, or after a null activity is set, logs are dropped rather than kept
        // for later.
        if (activity != null) {
            AdLogStore.getInstance(activity).addLog(log);
        }
    }
}
