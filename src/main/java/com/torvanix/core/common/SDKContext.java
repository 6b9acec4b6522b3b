/*
 * Keeps the app's context, id and key from TorvaNixSDK.init in one process-wide instance, and owns
 * the main-thread handler that other classes use to post work. refreshPsid fetches the app
 * strategy in the background and passes the psid to PlacementConfigManager and the status to
 * SDKStatusManager.
 */
package com.torvanix.core.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.a.a.a.a.l.HttpUtil;
import com.torvanix.config.PlacementConfigManager;
import com.torvanix.core.util.LogUtil;
import com.torvanix.core.util.task.TaskManager;

import org.json.JSONObject;

/**
 * What TorvaNixSDK.init was given (context, app id and key), and the main-thread handler that
 * the library posts to.
 */
public class SDKContext {
    /** The TorvaNix API. */
    public static final String API_URL = "http://api.torvanix.example";

    private static SDKContext instance = null;
    /**
     * Bound to the main looper when created, so the instance can first be obtained from any
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private String appId;
    private String appKey;

    public static synchronized SDKContext getInstance() {
        if (instance == null) {
            instance = new SDKContext();
        }
        return instance;
    }

    public void init(Context context, String appId, String appKey) {
        // Stores the application context, so later work never holds on to an activity.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Fetches the app strategy in the background: the psid with its lifetime, and the SDK's
     * status.
     */
    public static void refreshPsid(final Context context, final String appId, final String appKey) {
        TaskManager.getInstance().runDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject request = new JSONObject();
                    request.put("app_id", appId);
                    request.put("app_key", appKey);
                    // Throws on a network error or a non-JSON response; the catch below then logs
                    // it and changes nothing.
                    JSONObject strategy = new JSONObject(HttpUtil.post(API_URL + "/app/strategy", request.toString()));
                    // getString throws when ps_id is missing, so no psid is saved and the status
                    // below keeps its old value.
                    PlacementConfigManager.savePsid(strategy.getString("ps_id"), strategy.optLong("ps_id_timeout"));
                    // A response without status sets 1, and 2 switches the SDK off.
                    SDKStatusManager.getInstance(context).setStatus(strategy.optInt("status", 1));
                } catch (Exception e) {
                    LogUtil.i("SDKContext", "app strategy request failed: " + e);
                }
            }
        }, 0);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Drops only posts of this runnable that have not run yet; a run already under way finishes.
     */
    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /**
     * Queues the runnable on the main thread, also when called there.
     */
    public void runOnMainThread(Runnable runnable) {
        // Does the same as post; callers use it to make clear that the work must run on the main
        // thread.
        handler.post(runnable);
    }
}
