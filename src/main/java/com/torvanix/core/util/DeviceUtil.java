package com.torvanix.core.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The device values that go into a request's signature.
 */
public class DeviceUtil {

    public static String getAndroidId(Context context) {
        // A null from the settings provider becomes "", so callers can add the id to a signature
        // without a null check.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The advertising id comes from Google Play services, which this library does not bring.
     */
    public static String getGoogleAdId() {
        return "";
    }
}
