/*
 * A thin static wrapper over android.util.Log. log, logInfo and logMessage all write at info level
 * whatever the debug flag is, logError writes at error level and logException at warning level,
 * both with the stack trace. Only debug and logDebug depend on the flag that setup sets.
 */
package com.adsdk.core.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.adsdk.core.base.ads.AdsController;

/**
 * The ad SDK's log, under the tag "AdSdk"; debug lines only while AdsController.isDebug.
 */
public class AppLog {
    private static final String TAG = "AdSdk";

    /**
     * Turns debug lines on for a debuggable app.
     */
    public static void setup(Context context) {
        // The flag is true only when the manifest marks the app debuggable.
        AdsController.isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void debug(String msg) {
        if (AdsController.isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void logDebug(String msg) {
        debug(msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logMessage(String msg) {
        Log.i(TAG, msg);
    }

    public static void logError(Exception e) {
        Log.e(TAG, "error", e);
    }

    public static void logException(Exception e) {
        Log.w(TAG, "exception", e);
    }
}
