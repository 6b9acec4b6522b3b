package com.torvanix.api;

import android.content.Context;

import com.torvanix.core.common.SDKContext;
import com.torvanix.core.util.LogUtil;

/**
 * The library's start: a caller inits it once with its app id and key before loading ads.
 */
public class TorvaNixSDK {
    private static final String TAG = "TorvaNixSDK";

    public static void init(Context context, String appId, String appKey) {
        // The context and ids are stored before the strategy fetch starts. refreshPsid runs in the
        // background, so the psid and SDK status arrive after init returns.
        SDKContext.getInstance().init(context, appId, appKey);
        SDKContext.refreshPsid(context.getApplicationContext(), appId, appKey);
    }

    /**
     * Logs one call of the public API: unit id, format, action and status.
     */
    public static void apiLog(String unitId, String format, String action, String status, String msg) {
        // A null argument prints as "null" in the line.
        LogUtil.i(TAG, "api " + format + "." + action + " " + status + " unit:" + unitId + " " + msg);
    }
}
