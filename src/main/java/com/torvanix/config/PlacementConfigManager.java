/*
 * Requests a placement's config from the API in the background, caches it by app id and placement
 * id, and reports the result on the main thread. Each request sends the current psid. The psid and
 * its lifetime are stored by savePsid, which SDKContext.refreshPsid calls once the app strategy
 * arrives. The config cache is guarded by the instance lock; the psid fields are static and
 * guarded by the class lock.
 */
package com.torvanix.config;

import android.content.Context;

import com.a.a.a.a.l.HttpUtil;
import com.torvanix.api.AdError;
import com.torvanix.api.ErrorCode;
import com.torvanix.core.common.SDKContext;
import com.torvanix.core.util.task.TaskManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches each placement's config from the TorvaNix API and keeps it for later loads; keeps the
 * app strategy's psid and its lifetime.
 */
public class PlacementConfigManager {
    private static PlacementConfigManager instance = null;
    /**
     * Null until the app strategy arrives, so requests made before that send ps_id as null.
     */
    private static String psid = null;
    /**
     * The psid's lifetime in milliseconds, as the app strategy gave it.
     */
    private static long psidTimeout = 0;
    /**
     * When the psid was saved; its starting value of 0 makes isPsidExpired true before any save.
     */
    private static long psidTime = 0;

    private final HashMap<String, PlacementConfig> configs = new HashMap<String, PlacementConfig>();

    public interface Callback {
        void onSuccess(PlacementConfig placementConfig);

        void onFail(AdError adError);
    }

    /**
     * The context is not used; it only keeps the call in the same form as the other managers.
     */
    public static synchronized PlacementConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlacementConfigManager();
        }
        return instance;
    }

    public static synchronized void savePsid(String newPsid, long timeout) {
        psid = newPsid;
        psidTimeout = timeout;
        psidTime = System.currentTimeMillis();
    }

    public static synchronized String getPsid() {
        return psid;
    }

    public static synchronized boolean isPsidExpired() {
        // A missing ps_id_timeout is saved as 0, so such a psid counts as expired one millisecond
        // after it is saved.
        return System.currentTimeMillis() - psidTime > psidTimeout;
    }

    public synchronized PlacementConfig getPlacementConfig(String appId, String placeId) {
        // The key is the two ids joined directly, the same form requestPlacementConfig stores
        // with; null when no fetch has succeeded yet.
        return configs.get(appId + placeId);
    }

    /**
     * Fetches in the background; the callback, which may be null, hears on the main thread. An
     * answer without a session id is no placement config: 1001 with the answer as message.
     */
    public void requestPlacementConfig(final String appId, final String appKey, final String placeId,
                                       final Map<String, String> customParams, final Callback callback) {
        TaskManager.getInstance().runDelayed(new Runnable() {
            @Override
            public void run() {
                // Starts empty and ends up holding the response or the exception text, which
                // becomes the failure message.
                String answer = "";
                PlacementConfig config = null;
                try {
                    JSONObject request = new JSONObject();
                    request.put("app_id", appId);
                    request.put("app_key", appKey);
                    request.put("placement_id", placeId);
                    // Sent as JSON null when no psid has been saved yet.
                    request.put("ps_id", getPsid());
                    if (customParams != null) {
                        request.put("custom", new JSONObject(customParams));
                    }
                    answer = HttpUtil.post(SDKContext.API_URL + "/placement/" + placeId, request.toString());
                    // Only a response with session_id is parsed and cached; any other response
                    // stays in answer and is reported as failure 1001.
                    if (new JSONObject(answer).has("session_id")) {
                        config = PlacementConfig.fromJson(answer);
                        config.setLoadTime(System.currentTimeMillis());
                        // The fetch runs off the caller's thread, so the cache write takes the
                        // same lock as getPlacementConfig.
                        synchronized (PlacementConfigManager.this) {
                            configs.put(appId + placeId, config);
                        }
                    }
                } catch (Exception e) {
                    answer = e.toString();
                }
                final PlacementConfig result = config;
                // Built on every path but used only when result is null, so its message is the
                // response or the exception text.
                final AdError error = ErrorCode.getErrorCode("1001", "", answer);
                if (callback != null) {
                    // Delivered through the main-thread handler, so the callback runs on the main
                    // thread whichever thread did the fetch.
                    SDKContext.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null) {
                                callback.onSuccess(result);
                            } else {
                                callback.onFail(error);
                            }
                        }
                    });
                }
            }
        }, 0);
    }
}
