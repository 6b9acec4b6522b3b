/*
 * Carries the loader, unit group and adapter needed to count a request that ran past its timeout
 * as a failure on the loader's internal listener.
 */
package com.torvanix.banner.loader;

import com.torvanix.api.ErrorCode;
import com.torvanix.banner.unitgroup.api.CustomBannerAdapter;
import com.torvanix.config.PlacementConfig;

// Reports a load failure if the unit group has not answered before its timeout
final class LoadTimeoutTask implements Runnable {
    final BannerWaterfallLoader loader;
    final PlacementConfig.UnitGroup unit;
    final CustomBannerAdapter adapter;

    LoadTimeoutTask(BannerWaterfallLoader loader, PlacementConfig.UnitGroup unit, CustomBannerAdapter adapter) {
        this.loader = loader;
        this.unit = unit;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        // Locks the loader, the same monitor as the failure handler. Passing the adapter makes
        // that group's own late failure count as already answered.
        synchronized (loader) {
            if (!loader.groupReported.get(unit.ugId)) {
                loader.internalListener.onBannerAdLoadFail(adapter, ErrorCode.getErrorCode("2001", "", ""));
            }
        }
    }
}
