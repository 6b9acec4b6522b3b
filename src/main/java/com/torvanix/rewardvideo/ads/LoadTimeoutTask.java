/*
 * Reports a load timeout for one unit group once its delay runs out: if the loader has not yet
 * recorded a result for the group, it sends failure code 2001 through the loader's adapter
 * listener.
 */
package com.torvanix.rewardvideo.ads;

import com.torvanix.api.ErrorCode;
import com.torvanix.config.PlacementConfig;
import com.torvanix.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;

final class LoadTimeoutTask implements Runnable {
	final PlacementConfig.UnitGroup group;
    
	final CustomRewardVideoAdapter adapter;
    
	final RewardVideoWaterfallLoader loader;

	LoadTimeoutTask(RewardVideoWaterfallLoader rewardedVideoLoader, PlacementConfig.UnitGroup adGroup, CustomRewardVideoAdapter mAdapter) {
		loader = rewardedVideoLoader;
		group = adGroup;
		adapter = mAdapter;
	}

	@Override
	public final void run() {
		synchronized (loader) {
			// The entry stays false until a load, failure or earlier timeout is recorded; once it
			// is true this task does nothing.
			if (!loader.groupLoadedMap.get(group.ugId)) {
				loader.adapterListener.onRewardedVideoAdFailed(adapter, ErrorCode.getErrorCode(
						"2001", "", ""));// time out, report error
			}
		}
	}
}
