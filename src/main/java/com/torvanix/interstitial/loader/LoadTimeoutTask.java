/*
 * Runs when a unit group's load timeout expires: holding the loader's lock, it checks whether that
 * group has already reported a result. If not, it reports a failure with code 2001 through the
 * loader's shared listener, which counts the failure toward the current batch.
 */
package com.torvanix.interstitial.loader;

import com.torvanix.api.ErrorCode;
import com.torvanix.config.PlacementConfig;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialAdapter;

final class LoadTimeoutTask implements Runnable {
    final InterstitialWaterfallLoader loader;
    final PlacementConfig.UnitGroup unitGroup;
    final CustomInterstitialAdapter adapter;

    LoadTimeoutTask(InterstitialWaterfallLoader loader, PlacementConfig.UnitGroup unitGroup, CustomInterstitialAdapter adapter) {
        this.loader = loader;
        this.unitGroup = unitGroup;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        synchronized (this.loader) {
            if (!loader.reportedGroups.get(unitGroup.ugId)) {
                loader.adapterListener.onInterstitialAdLoadFail(adapter, ErrorCode.getErrorCode("2001", "", ""));
            }
        }
    }
}
