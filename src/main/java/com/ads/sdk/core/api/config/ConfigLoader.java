/*
 * A lazily created singleton whose load posts the device request on a new thread and copies the
 * four delays from the answer into static fields of UnityApiAbsent. Readers of those fields see
 * the old values until that thread finishes, and there is no callback to wait on.
 */
package com.ads.sdk.core.api.config;

import android.app.Activity;

import com.adsdk.core.base.AppLog;
import com.a.a.a.a.l.HttpUtil;
import com.a.a.a.a.l.RequestBuilder;
import com.bradaNo.UnityApiAbsent;
import com.urlabsent.ConfigAbsent;

import org.json.JSONObject;

/**
 * Loads the remote config in the background and sets the delays (in seconds) that the ad flow
 * reads: ad_init_delay, video_init_delay, evaluate_delay and share_delay.
 */
public class ConfigLoader {
    private static ConfigLoader instance = null;

    public static synchronized ConfigLoader getInstance() {
        if (instance == null) {
            instance = new ConfigLoader();
        }
        return instance;
    }

    public void load(final Activity activity) {
        new Thread() {
            public void run() {
                try {
                    String result = HttpUtil.post(ConfigAbsent.getInstance().getURL_AD_CONFIG(),
                            RequestBuilder.build(new JSONObject(), activity));
                    // An empty answer from a failed post makes this throw, so the catch leaves all
                    // four delays unchanged.
                    JSONObject config = new JSONObject(result);
                    // A key missing from the answer keeps the field's current value, because that
                    // value is the optLong default.
                    UnityApiAbsent.ad_init_delay = config.optLong("ad_init_delay", UnityApiAbsent.ad_init_delay);
                    UnityApiAbsent.video_init_delay = config.optLong("video_init_delay", UnityApiAbsent.video_init_delay);
                    UnityApiAbsent.evaluate_Delays = config.optLong("evaluate_delay", UnityApiAbsent.evaluate_Delays);
                    UnityApiAbsent.shareDelays = config.optLong("share_delay", UnityApiAbsent.shareDelays);
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
        }.start();
    }
}
