/*
 * Static pass-throughs to android.util.Log at debug and info level, with tag and message
 * unchanged.
 */
package com.torvanix.core.util;

import android.util.Log;

/**
 * The library's log.
 */
public class LogUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
