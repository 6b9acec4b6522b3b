package com.torvanix.rewardvideo.ads.adapter;

import android.app.Activity;

import com.torvanix.api.ErrorCode;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.config.PlacementConfig;
import com.torvanix.core.common.SDKContext;
import com.torvanix.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.torvanix.rewardvideo.unitgroup.api.CustomRewardVideoListener;

import java.util.Map;

/**
 * Makes the reward video adapter that a unit group's adapter_class names, and loads it on the
 * main thread with the unit group's content as a map.
 */
public final class RewardVideoAdapterManager {

    /**
     * Null when the class cannot be made.
     */
    public static CustomRewardVideoAdapter createAdapter(PlacementConfig.UnitGroup unitGroup) {
        try {
            // Needs a public no-argument constructor. A missing class, a class that is not a
            // CustomRewardVideoAdapter, a null unitGroup or a constructor that throws all end in
            // the catch below.
            return (CustomRewardVideoAdapter) Class.forName(unitGroup.adapterClass).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void loadAd(final Activity activity, final CustomRewardVideoAdapter adapter,
                              PlacementConfig.UnitGroup unitGroup, final TorvaNixMediationSetting setting,
                              final CustomRewardVideoListener listener) {
        // The content map is read on the calling thread, before the post to the main thread.
        final Map<String, Object> map = unitGroup.getContentMap();
        SDKContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adapter.loadRewardVideoAd(activity, map, setting, listener);
                } catch (Throwable throwable) {
                    // Any throwable from the adapter's load becomes a failure with code 2002, so
                    // the listener still hears a result.
                    listener.onRewardedVideoAdFailed(adapter, ErrorCode.getErrorCode("2002", "", throwable.getMessage()));
                }
            }
        });
    }
}
