/*
 * Turns a unit group's config into a working banner adapter and starts its load. createAdapter
 * builds the adapter by reflection from the adapter_class name. loadAd then posts the load to the
 * main thread, so the adapter reports through the listener later, never inside the call.
 */
package com.torvanix.banner.loader.helper;

import android.app.Activity;

import com.torvanix.api.ErrorCode;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.banner.api.TorvaNixBannerView;
import com.torvanix.banner.unitgroup.api.CustomBannerAdapter;
import com.torvanix.banner.unitgroup.api.CustomBannerListener;
import com.torvanix.config.PlacementConfig;
import com.torvanix.core.common.SDKContext;

import java.util.Map;

/**
 * Makes the banner adapter that a unit group's adapter_class names, and loads it on the main
 * thread with the unit group's content as a map.
 */
public final class BannerAdapterHelper {

    /**
     * Null when the class cannot be made.
     */
    public static CustomBannerAdapter createAdapter(PlacementConfig.UnitGroup unitGroup) {
        try {
            // Needs a public no-argument constructor; a missing class, a constructor that throws,
            // or a class that is not a CustomBannerAdapter all end up in the catch.
            return (CustomBannerAdapter) Class.forName(unitGroup.adapterClass).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void loadAd(TorvaNixBannerView view, final Activity activity, final CustomBannerAdapter adapter,
                              PlacementConfig.UnitGroup unitGroup, final TorvaNixMediationSetting setting,
                              final CustomBannerListener listener) {
        // Read on the caller's thread, before the post, so the map reflects the unit group as it
        // was at call time.
        final Map<String, Object> map = unitGroup.getContentMap();
        // Posted even when already on the main thread, so the load always runs in a later turn of
        // the loop.
        SDKContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adapter.loadBannerAd(activity, map, setting, listener);
                } catch (Throwable throwable) {
                    // Anything the adapter throws while loading becomes load failure 2002, with an
                    // empty network code and the exception's message.
                    listener.onBannerAdLoadFail(adapter, ErrorCode.getErrorCode("2002", "", throwable.getMessage()));
                }
            }
        });
    }
}
